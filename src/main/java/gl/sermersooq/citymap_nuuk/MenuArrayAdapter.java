/*
 * String array adapter whose constructor only passes the context and text view resource id on.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MenuArrayAdapter extends ArrayAdapter<String> {
	
	public MenuArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	
}
