package com.cynebex.icomfort.utils;

import com.cynebex.icomfort.model.Alert;

import java.util.Comparator;

/**
 * Orders alerts by the time they were set, newest first.
 */
public class DateComparator implements Comparator<Alert> {

	@Override
	public int compare(Alert first, Alert second) {
		return Long.compare(second.dateTimeSet, first.dateTimeSet);
	}
}
