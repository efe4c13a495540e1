// Stand-in for the antistatic spinnerwheel library (not served here), written from its callers.
package antistatic.spinnerwheel;

/** Told each time the wheel's current item changes, one step at a time while it is dragged. */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
