/*
 * Slides the menu by scrolling its own content rather than moving the children. Scroll 0 shows
 * child 0; a scroll equal to the menu's width shows child 1 beside the left strip of child 0.
 * whichScreen is the one state that layout, the snap methods and touch handling share, and settle
 * applies it by setting the scroll and the registered controls' clickability together. At least
 * two children are needed, because the menu width is read from child 1.
 */
package com.ci123.cidroid.mycustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Lays its two children out side by side, the main panel (the full width) and the menu to its
 * right, and slides between them: the main panel fills the screen, or the menu shows with the
 * main panel's edge beside it on the left.
 */
public class MySlidingMenuView extends ViewGroup {
	/** False while the main panel fills the screen, true while the menu is open. */
	public boolean whichScreen = false;
	/** The main panel's controls, which take no clicks while the menu is open. */
	private View[] controls = new View[5];
	private float downX, lastX;
	private long lastEventTime = -1;
	private int lastAction = -1;
	private boolean dragging;
	private final int touchSlop;

	public MySlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int menuWidth() {
		return getChildAt(1).getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child without a positive fixed width, such as match_parent or wrap_content, gets
			// the full width; on a 480 px view with a 400 px menu, the menu measures 400 and the
			// main panel 480.
			int childWidth = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : width;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (!dragging) {
			// Skipped during a drag, so a relayout does not pull the panels away from the finger;
			// otherwise it keeps the scroll in line with whichScreen after size changes.
			scrollTo(whichScreen ? menuWidth() : 0, 0);
		}
	}

	/** Slides to the other screen. */
	public void snapToScreen() {
		whichScreen = !whichScreen;
		settle();
	}

	/** 0 shows the main panel, anything else the menu. */
	public void setlSlidingMenuState(int state) {
		whichScreen = state != 0;
		settle();
	}

	private void settle() {
		scrollTo(whichScreen ? menuWidth() : 0, 0);
		for (View control : controls) {
			if (control != null) {
				// Controls stay clickable only while the main panel fills the screen.
				control.setClickable(!whichScreen);
			}
		}
	}

	public void SetButton(Button button) {
		controls[0] = button;
	}

	public void setBottomRelativeLayout(RelativeLayout layout) {
		controls[1] = layout;
	}

	public void setBarframeRelativeLayout(RelativeLayout layout) {
		controls[2] = layout;
	}

	public void setmyanswermyquestionRelativeLayout(RelativeLayout layout) {
		controls[3] = layout;
	}

	public void setmyanswermyanswerRelativeLayout(RelativeLayout layout) {
		controls[4] = layout;
	}

	/** While the menu is open, touches on the main panel's edge belong to the sliding, not to it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With width 480 and a 400 px menu, an open menu takes touches with x below 80, the
		// visible strip of the main panel; a closed menu intercepts nothing.
		return whichScreen && ev.getX() < getWidth() - menuWidth();
	}

	/**
	 * A horizontal drag moves the panels and on release snaps to the nearer screen; a tap on the
	 * main panel's edge closes the menu. CiMain hands events here itself, so one that comes back
	 * through the view tree is not taken twice.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An event with the same time and action as the last one handled is that event arriving a
		// second time, and it is consumed without moving anything.
		if (ev.getEventTime() == lastEventTime && ev.getActionMasked() == lastAction) {
			return true;
		}
		lastEventTime = ev.getEventTime();
		lastAction = ev.getActionMasked();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the distance independent of which view handed the event
			// in and of this view's own scrolling.
			downX = lastX = ev.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Moving the finger left raises the scroll and opens the menu; the result is clamped
			// to 0 through the menu's width, so the panels never overshoot.
			int x = getScrollX() + (int) (lastX - ev.getRawX());
			scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
			lastX = ev.getRawX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A movement below the touch slop is a tap, and a tap always closes the menu.
			if (Math.abs(ev.getRawX() - downX) < touchSlop) {
				whichScreen = false;
			} else {
				// Otherwise the nearer screen wins: with a 400 px menu, a scroll of 250 opens it
				// and 150 closes it.
				whichScreen = getScrollX() > menuWidth() / 2;
			}
			settle();
			break;
		}
		return true;
	}
}
