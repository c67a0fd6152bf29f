// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Gives the map its texts and images. */
public interface ResourceProxy {
	enum string { offline_mode }

	enum bitmap { marker_default }

	String getString(string pResId);

	Bitmap getBitmap(bitmap pResId);

	Drawable getDrawable(bitmap pResId);
}
