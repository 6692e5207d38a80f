package com.rz.life.wheel.widget.adapter;

import android.content.Context;

/**
 * The simple wheel adapter class. Uses objects to show in wheel view <br>
 */
public class WheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the array of source items
	 */
	public WheelAdapter(Context context, T[] items) {
		super(context);

		this.items = items;
	}

	/**
	 * Gets source items
	 * 
	 * @return the array of source items
	 */
	public T[] getData() {
		return items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes return null instead of throwing. CharSequence items are returned as
		// they are, so their formatting is kept. Other items go through toString().
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
