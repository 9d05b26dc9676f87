package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker's WheelView, which no registry serves: it shows its adapter's
 * current item, a vertical drag moves the current item within the adapter's range (one item a
 * line of text; dragging up goes on to the next), and every change of the current item, by the
 * user or by setCurrentItem, tells each changing listener the old and new index.
 */
public class WheelView extends TextView {
	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		showCurrentItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrentItem();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void showCurrentItem() {
		if (adapter != null && adapter.getItemsCount() > 0) {
			adapter.configureTextView(this, Math.min(currentItem, adapter.getItemsCount() - 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastY - event.getY()) / getLineHeight());
			if (steps != 0) {
				lastY -= steps * getLineHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		return true;
	}
}
