/*
 * Base wheel adapter that shows each item as a plain TextView with text from the subclass. It
 * keeps the observers that register with it.
 */
package com.rz.life.wheel.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows each item as a text view. Subclasses give the text and the count.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	/**
	 * Registering the same observer twice stores it twice, and one unregister removes only one of
	 * the copies.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused. Any other view type is replaced with a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// The empty item has no text, and a given view is reused as it is.
		return convertView != null ? convertView : new TextView(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
