/*
 * Reports soft-keyboard changes by watching its own height: each resize after the first passes -3
 * for a shrink or -2 for growth to the single listener, if one is set.
 */
package com.ci123.cidroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard shows (-3: the layout's
 * height shrank) or hides (-2: it grew back).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	private IOnKeyboardStateChangedListener listener;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first layout (from no height) is no keyboard change
		if (listener != null && oldh != 0 && h != oldh) {
			// Only the direction counts: a shrink from 800 to 500 px gives -3, and any later rise
			// gives -2, whatever caused the resize.
			listener.onKeyboardStateChanged(h < oldh ? -3 : -2);
		}
	}
}
