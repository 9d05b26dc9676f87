package kankan.wheel.widget;

/**
 * Stand-in for the wheel picker's change listener: told of every change of a wheel's current item.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
