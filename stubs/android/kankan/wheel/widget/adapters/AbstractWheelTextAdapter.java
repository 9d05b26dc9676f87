package kankan.wheel.widget.adapters;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the wheel picker's adapter type: a count of items and each item's text.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	/** Shows item index in the wheel's view; subclasses may restyle it. */
	public void configureTextView(TextView view, int index) {
		view.setText(getItemText(index));
	}
}
