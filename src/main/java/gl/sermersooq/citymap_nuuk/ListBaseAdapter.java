/*
 * Turns SimStim's cached list of type maps into one flat sectioned list. Each type gives a header
 * row with its "name", followed by one row per entry in its "locations" list. update() takes a
 * snapshot of the section sizes, which getCount, getItem and getType walk to map a flat position
 * to a section. update must run again after the cache changes, and ListFragment calls it on each
 * broadcast. getView always inflates header rows fresh and reuses location rows, using view tags 1
 * and 2 to tell the two kinds apart.
 */
package gl.sermersooq.citymap_nuuk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class ListBaseAdapter extends BaseAdapter {
	/**
	 * Values returned by getType; -1 means the position lies past every section.
	 */
	public static int ITEM_HEADER = 0;
	public static int ITEM_LOCATION = 1;
	
	/**
	 * sectionCounts[i] is the number of locations under cache entry i. With typeCount and
	 * locationCount it reflects the cache only as of the last update().
	 */
	private int sectionCounts[];
	private int typeCount;
	private int locationCount;
	
	private Context _context;
	
	public ListBaseAdapter(Context c) {
		super();
		_context = c;
		update();
	}

	public void update() {
		this.locationCount = 0;
		this.typeCount = SimStim.getCache().size();
		this.sectionCounts = new int[this.typeCount];
		
		int i = 0;
		for (Map<String,Object> type : SimStim.getCache()) {
			this.sectionCounts[i] = ((ArrayList<Map<String,Object>>)type.get("locations")).size();
			this.locationCount += this.sectionCounts[i];
			i++;
		}
	}
	
	@Override 
	public int getCount() {
		Log.i("CITYMAP", "List count: " + (this.typeCount + this.locationCount));
		// Headers plus locations: sections of 3 and 2 give 2 + 5 = 7 rows.
		return this.typeCount + this.locationCount;
	}

	@Override
	public Object getItem(int position) {
		// Trace with sectionCounts {3,2}: position 0 gives header 0, and 1–3 give locations 0–2.
		// Position 4 (sum 4) gives header 1, 5–6 give locations 0–1, and 7 falls through to
		// "ERROR".
		int i = 0;
		int sum = 0;
		
		for (int c : this.sectionCounts) {
			int nPosition = position - sum;
			if (nPosition == 0) {
				return SimStim.getCache().get(i).get("name");
			} else if (nPosition <= c) {
				return ((ArrayList<Map<String,Object>>)SimStim.getCache().get(i).get("locations")).get(nPosition - 1);
			} else {
				i++;
				sum = sum + c + 1;
			}
		}
		
		return "ERROR";
	}
	
	/**
	 * Walks the sections the same way as getItem but returns only the row kind.
	 */
	public int getType(int position) {
		int sum = 0;
		
		for (int c : this.sectionCounts) {
			int nPosition = position - sum;
			if (nPosition == 0) {
				return ITEM_HEADER;
			} else if (nPosition <= c) {
				return ITEM_LOCATION;
			} else {
				sum = sum + c + 1;
			}
		}
		
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the flat position, so it changes whenever rows move.
		return position;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = null;
		
		if (this.getType(position) == ITEM_HEADER) {
			rowView = getHeaderView((String)this.getItem(position), convertView);
		} else if (this.getType(position) == ITEM_LOCATION) {
			Map<String,Object> obj = (Map<String,Object>)this.getItem(position);
			// Distance is in kilometres; any value at or below -1 leaves the text empty. 0.35
			// shows "350 m", 2.5 shows "2.50 km" and 12.3 shows "12 km". Formatting uses the
			// default locale, so the decimal separator can be a comma.
			Float distance = (Float)obj.get("distance");
			String distanceString = "";
			if (distance > -1.0f) { 
				if (distance < 1.0f) {
					distanceString = String.format("%.0f m", distance*1000.0f);
				} else if (distance < 10.0f) {
					distanceString = String.format("%.2f km", distance);
				} else {
					distanceString = String.format("%.0f km", distance);
				}
			}
			rowView = getLocationView( (String)obj.get("name"), distanceString, (String)obj.get("icon"), convertView);			
		}
		
		return rowView;
	}
	
	private View getHeaderView( String headerText, View v) 
	{
		// convertView is ignored, so header rows are always inflated new. Tag 1 stops
		// getLocationView from reusing them.
		LayoutInflater inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflator.inflate(R.layout.list_menu_header, null);

		TextView txtView = (TextView) rowView.findViewById(R.id.list_menu_header_text);
		txtView.setText(headerText);
		
		rowView.setTag(1);
		return rowView;
	}
	
	private View getLocationView(String name, String info, String icon, View v) 
	{
		View rowView = v;
		ImageView imageView;
		
		// Header rows (tag 1) cannot be reused as location rows
		if (rowView == null || rowView.getTag().equals(1)) {
			LayoutInflater inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.list_location, null);
			// Tag 2 marks a row as a reusable location row.
			rowView.setTag(2);
			imageView = (ImageView) rowView.findViewById(R.id.list_location_image);
			// The matrix inverts RGB and keeps alpha: each channel becomes 256 minus its value,
			// clamped to 255. Black icons turn white. The filter is set only on newly inflated
			// rows and stays with them when they are reused.
			imageView.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
			        -1,0,0,1,1,
			        0,-1,0,1,1,
			        0,0,-1,1,1,
			        0,0,0,1,0
			})));
		} else {
			imageView = (ImageView) rowView.findViewById(R.id.list_location_image);
		}

		TextView txtView = (TextView) rowView.findViewById(R.id.list_location_name_text);
		
		
		txtView.setText(name);
		
		// Both branches set text, height and padding on both views, so a reused row keeps nothing
		// from its last use. Without info, the info line shrinks to 1 px. With info, it is 20 px
		// high.
		if (info.equals("")) {
			txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), txtView.getPaddingRight(), txtView.getPaddingTop());
			txtView = (TextView) rowView.findViewById(R.id.list_location_info_text);
			txtView.setText("");
			txtView.setHeight(1);
			txtView.setPadding(0, 0, 0, 0);
		} else {
			txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), txtView.getPaddingRight(), 1);
			txtView = (TextView) rowView.findViewById(R.id.list_location_info_text);
			txtView.setText(info);
			txtView.setHeight(20);
			txtView.setPadding(1, 0, 8, 0);
		}
		
		// The icon is resolved by name with hyphens turned into underscores, without the "pin_m_"
		// prefix used for map markers.
		imageView.setImageResource(_context.getResources().getIdentifier(icon.replace("-", "_"), "drawable", _context.getPackageName()));
		
		return rowView;
	}

}
