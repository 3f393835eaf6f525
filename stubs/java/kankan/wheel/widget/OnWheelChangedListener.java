/*
 * Stand-in for the wheel picker library's OnWheelChangedListener (kankan.wheel.widget), which no
 * registry serves. Written for this app: told each time the current item of a WheelView changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/**
	 * @param wheel    the wheel whose item changed
	 * @param oldValue the index of the item before the change
	 * @param newValue the index of the item now current
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
