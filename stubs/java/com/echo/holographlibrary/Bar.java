// Stand-in for the HoloGraphLibrary (not served here), written from its callers.
package com.echo.holographlibrary;

/** One bar: a colour, a name shown under it, a value, and the value it animates to. */
public class Bar {
    int color = 0xFF33B5E5;
    String name = "";
    float value;
    float goalValue;
    float startValue;

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }
}
