/*
 * Supplies a wheel with the numbers from min to max as text, each index counting up from min, and
 * colours the item whose index equals current.
 */
package com.ci123.cidroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items from min to max; the item at current (the stored value) is drawn in another colour.
 */
public class DateNumericAdapter extends AbstractWheelTextAdapter {
	int minValue, maxValue, currentItem;

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentItem = current;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1 to 12 gives 12 items, and index 0 is "1".
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public void configureTextView(TextView view, int index) {
		super.configureTextView(view, index);
		// current is compared as an index, not as a value, so with min 1990 a current of 5 marks
		// "1995".
		view.setTextColor(index == currentItem ? Color.rgb(0xD0, 0x40, 0x70) : Color.BLACK);
	}
}
