package cn.melvabex.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter for the filter lists: each row is the given layout with the item's text in the
 * given TextView.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * resource is the row layout, and textViewResourceId is the TextView inside it that shows each
	 * item.
	 */
	public CustomArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
