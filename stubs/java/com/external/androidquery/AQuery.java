/*
 * Thin stand-in layer over the served android-query 0.25.9 (com.androidquery): the app was built
 * against a repackaged copy under com.external.androidquery, which can't be had here. This class only
 * gives the real AbstractAQuery an external type; all work is done by the library.
 */
package com.external.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	/** Public: AbstractAQuery.create(View) finds this constructor by reflection. */
	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}
}
