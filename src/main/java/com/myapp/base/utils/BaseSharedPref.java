/*
 * Base for preference wrappers; subclasses must set oMySharedPreferences before clear() is called.
 */
package com.myapp.base.utils;

import android.content.Context;

public abstract class BaseSharedPref {

	public Context mContext = null;
	protected MySharedPreferences oMySharedPreferences;

	public BaseSharedPref(Context Context) {
		this.mContext = Context;
	}

	public void clear() {
		oMySharedPreferences.clearPreference();
	}
}
