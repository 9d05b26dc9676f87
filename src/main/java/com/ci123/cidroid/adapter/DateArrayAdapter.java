/*
 * Supplies a wheel with fixed text items: the wheel asks for the count and each item's text, and
 * configureTextView colours the item whose index equals current.
 */
package com.ci123.cidroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items from an array; the item at current (the stored value) is drawn in another colour.
 */
public class DateArrayAdapter extends AbstractWheelTextAdapter {
	String[] items;
	int currentItem;

	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context);
		this.items = items;
		this.currentItem = current;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index];
	}

	@Override
	public void configureTextView(TextView view, int index) {
		super.configureTextView(view, index);
		// Applied after the superclass styling, so this colour wins; current is an index into
		// items, and one outside 0 to length - 1 highlights nothing.
		view.setTextColor(index == currentItem ? Color.rgb(0xD0, 0x40, 0x70) : Color.BLACK);
	}
}
