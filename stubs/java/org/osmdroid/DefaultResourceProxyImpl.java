// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Texts are the enum names; there are no images of its own. */
public class DefaultResourceProxyImpl implements ResourceProxy {
	public DefaultResourceProxyImpl(Context pContext) {
	}

	public String getString(string pResId) {
		return pResId.name();
	}

	public Bitmap getBitmap(bitmap pResId) {
		return null;
	}

	public Drawable getDrawable(bitmap pResId) {
		return null;
	}
}
