package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.HvacSystem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GetSystems. The "Systems" key is the one SystemsBuilder wraps stored lists in.
 */
public class JsonSystemsList {

	@SerializedName(value = "systems", alternate = {"Systems"})
	public List<HvacSystem> systems;
}
