package com.cynebex.icomfort.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynebex.icomfort.model.ThermostatDynamicTemp;
import com.cynebex.icomfort.view.customspinner.CustomSpinnerView;
import com.cynebex.icomfort.view.customspinner.OnCustomSpinnerScrollListener;

/**
 * Drives a zone page's heat and cool set-point wheels. Each wheel position is a temperature: the
 * range comes from ThermostatDynamicTemp, in steps of half a degree in Celsius (units "1") and of
 * one degree in Fahrenheit. Until a range is applied the wheels show "--" and read 0.
 */
public class CustomSpinnerHelper {

    /** Least gap, in degrees, kept between the cool and the heat set point. */
    public static final double TEMPERATURE_DIFFERENCE = 3;
    private static final String CELSIUS = "1";

    public CustomSpinnerView coolToSpinner;
    public CustomSpinnerView heatToSpinner;
    public TextView coolToText;
    public TextView heatToText;
    public String tempMode;
    public OnCustomSpinnerScrollListener customSpinnerScrollListener;
    public Context context;

    private double step = 1;
    private double heatMin, heatMax, coolMin, coolMax;
    private boolean hasRange = false;

    /**
     * Wires both wheels to the listener and shows them empty until the range arrives.
     */
    public void setUp() {
        coolToSpinner.setOnCustomSpinnerScrollListener(customSpinnerScrollListener);
        heatToSpinner.setOnCustomSpinnerScrollListener(customSpinnerScrollListener);
        setDisplayedValues(coolToSpinner, new String[]{"--"});
        setDisplayedValues(heatToSpinner, new String[]{"--"});
    }

    /**
     * Applies the range of dynamicTemp in the given units, sets both wheels to the set points
     * (clamped to the range) and shows the wheels the mode uses: none when offMode, else as
     * setVisibility (program mode counts as mode 3). The gateway, progress bar and zone are not
     * needed, since the range has already been fetched.
     */
    public void getSpinnerRange(String gatewaySN, String prefTempUnits, String programScheduleMode,
                                String operationMode, ProgressBar progress, double coolSetPoint,
                                double heatSetPoint, boolean offMode, boolean awayMode,
                                String zoneNumber, ThermostatDynamicTemp dynamicTemp) {
        tempMode = prefTempUnits;
        step = CELSIUS.equalsIgnoreCase(prefTempUnits) ? 0.5 : 1;
        heatMin = dynamicTemp.heatMin;
        heatMax = dynamicTemp.heatMax;
        coolMin = dynamicTemp.coolMin;
        coolMax = dynamicTemp.coolMax;
        hasRange = true;
        setDisplayedValues(heatToSpinner, getLabels(heatMin, heatMax));
        setDisplayedValues(coolToSpinner, getLabels(coolMin, coolMax));
        setHeatSpinnerValue(heatSetPoint, false);
        setCoolSpinnerValue(coolSetPoint, false);
        int mode = "1".equalsIgnoreCase(programScheduleMode) ? 3 : Integer.parseInt(operationMode);
        setVisibility(offMode ? 0 : mode, false, awayMode, "getSpinnerRange");
    }

    public double getHeatSpinnerValue() {
        return hasRange ? heatMin + heatToSpinner.getValue() * step : 0;
    }

    public double getCoolSpinnerValue() {
        return hasRange ? coolMin + coolToSpinner.getValue() * step : 0;
    }

    public double getHeatMinValue() {
        return heatMin;
    }

    public double getHeatMaxValue() {
        return heatMax;
    }

    public double getCoolMinValue() {
        return coolMin;
    }

    public double getCoolMaxValue() {
        return coolMax;
    }

    /**
     * Moves the wheel to the nearest step of value within the range; the listener is not told.
     */
    public void setHeatSpinnerValue(double value, boolean animated) {
        heatToSpinner.setValue(getPosition(value, heatMin));
    }

    public void setCoolSpinnerValue(double value, boolean animated) {
        coolToSpinner.setValue(getPosition(value, coolMin));
    }

    /**
     * Shows the wheels and their labels for the mode: 0 none, 1 and 4 heat, 2 cool, 3 both; any
     * other mode leaves them as they are. Both are hidden while the offline or away panel is up.
     */
    public void setVisibility(int mode, boolean isOffline, boolean isAwayPanelShown, String caller) {
        if (isOffline || isAwayPanelShown) {
            mode = 0;
        }
        switch (mode) {
            case 0:
                show(false, false);
                break;
            case 1:
            case 4:
                show(true, false);
                break;
            case 2:
                show(false, true);
                break;
            case 3:
                show(true, true);
                break;
            default:
                break;
        }
    }

    private void show(boolean heat, boolean cool) {
        heatToSpinner.setVisibility(heat ? View.VISIBLE : View.INVISIBLE);
        heatToText.setVisibility(heat ? View.VISIBLE : View.INVISIBLE);
        coolToSpinner.setVisibility(cool ? View.VISIBLE : View.INVISIBLE);
        coolToText.setVisibility(cool ? View.VISIBLE : View.INVISIBLE);
    }

    private int getPosition(double value, double min) {
        return (int) Math.round((value - min) / step);
    }

    /**
     * One label per step from min to max: "72°" in Fahrenheit, "22°" or "22.5°" in Celsius.
     */
    private String[] getLabels(double min, double max) {
        String[] labels = new String[Math.max(1, getPosition(max, min) + 1)];
        for (int i = 0; i < labels.length; i++) {
            double value = min + i * step;
            labels[i] = (value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value)) + (char) 0x00B0;
        }
        return labels;
    }

    /**
     * NumberPicker needs the labels cleared before its range shrinks or grows past them.
     */
    private static void setDisplayedValues(CustomSpinnerView spinner, String[] labels) {
        spinner.setDisplayedValues(null);
        spinner.setMinValue(0);
        spinner.setMaxValue(labels.length - 1);
        spinner.setDisplayedValues(labels);
        spinner.setWrapSelectorWheel(false);
    }
}
