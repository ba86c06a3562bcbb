package com.cynebex.icomfort.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilero.androidshared.utils.MMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the zone list on the device, as the Gson JSON of the list in a file of the app's files
 * directory, so the demo user's local edits last between screens and starts.
 */
public class ThermostatIO {

    private static final String FILE_NAME = "thermostats.json";

    /**
     * Replaces the stored list with the given one.
     */
    public void overwriteThermostatsList(Context context, List<Thermostat> thermostats) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)), "UTF-8");
            try {
                new Gson().toJson(thermostats, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            MMLogger.logError(null, "ThermostatIO", "Could not store the thermostats", e);
        }
    }

    /**
     * Returns a new mutable list read from the stored JSON; empty when nothing is stored.
     */
    public List<Thermostat> getThermostatsList(Context context) {
        List<Thermostat> thermostats = null;
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    thermostats = new Gson().fromJson(reader, new TypeToken<ArrayList<Thermostat>>() {
                    }.getType());
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                MMLogger.logError(null, "ThermostatIO", "Could not read the thermostats", e);
            }
        }
        return thermostats != null ? thermostats : new ArrayList<Thermostat>();
    }
}
