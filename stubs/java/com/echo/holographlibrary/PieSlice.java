// Stand-in for the HoloGraphLibrary (not served here), written from its callers.
package com.echo.holographlibrary;

/** One slice: a colour and a value, and the value it animates to. */
public class PieSlice {
    int color = 0xFF33B5E5;
    float value;
    float goalValue;
    float startValue;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }
}
