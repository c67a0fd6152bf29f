/*
 * Lays out the side menu as one flat list: a header, the location types, a language header, the
 * languages, an about header and the about text. update reads the row counts from the database,
 * and getItem, getType and getView each map a position to its section by arithmetic on typeCount
 * and languageCount, so the three must agree. Type and language rows are fetched one at a time by
 * offset, so update has to run after the tables change and before the list is redrawn.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

public class MenuBaseAdapter extends BaseAdapter {

	private Context _context;
	/**
	 * Cached row counts; they go stale until update runs again.
	 */
	private int typeCount, languageCount;

	/**
	 * Row kinds returned by getType; MenuFragment compares against ITEM_TYPE and ITEM_LANGUAGE to
	 * route clicks.
	 */
	public static int
			ITEM_HEADER = 0,
			ITEM_TYPE = 1,
			ITEM_LANGUAGE = 2,
			ITEM_INFO = 3;
	
	public MenuBaseAdapter(Context context) {
		_context = context;
		update();
	}

	public void update() {
		typeCount = new Select().from(LocationType.class).execute().size();
		languageCount = new Select().from(Language.class).execute().size();
	}

	@Override
	public int getCount() {
		// Four fixed rows plus types and languages: with 3 types and 2 languages there are 9 rows,
		// 0 the type header, 1 to 3 types, 4 the language header, 5 and 6 languages, 7 the about
		// header and 8 the about text.
		return 1 + typeCount + 1 + languageCount + 1 + 1;
	}

	@Override
	public Object getItem(int position) {
		Object item;
		if(position == 0)
			item = SimStim.translate("str_types"); // Type header
		else if(position == typeCount+1)
			item = SimStim.translate("str_language"); // Language header
		else if(position == typeCount+1+languageCount+1)
			item = SimStim.translate("str_about"); // About header
		else if(position == typeCount+1+languageCount+1+1)
			item = SimStim.translate("str_about_text"); // About text
		else if(position > 0 && position < typeCount+1) {
			// The type at position p is the (p-1)th by priority, and the row's item is its
			// translation for the current language, not the LocationType itself.
			LocationType type = new Select()
			.from(LocationType.class)
			.limit("1")
			.offset(String.valueOf(position-1))
			.orderBy("priority")
			.executeSingle();
			item = new Select()
			.from(I18nLocationType.class)
			.where("location_type_id=? AND language_id=?", type.server_id, SimStim.getLanguage().server_id)
			.executeSingle();
		} else if (position > typeCount+1 && position < typeCount+1+languageCount+1) {
			// Languages are taken in name order at offset position minus typeCount+2, so with 3
			// types position 5 is the first language.
			item = new Select().from(Language.class).limit("1").offset(String.valueOf(position-(typeCount+2))).orderBy("name").executeSingle();
		} else {
			// Positions past the about text give null.
			item = null;
		}
		return item;
	}
	
	public int getType(int position) {
		// Uses the same section arithmetic as getItem; a position outside the list gives -1, which
		// matches no row kind.
		return (position == 0 ? ITEM_HEADER :
				position == typeCount + 1 ? ITEM_HEADER :
				position == typeCount+1+languageCount+1 ? ITEM_HEADER :
				position == typeCount+1+languageCount+1+1 ? ITEM_INFO :
				position > 0 && position < typeCount+1 ? ITEM_TYPE :
				position > typeCount+1 && position < typeCount+1+languageCount+1 ? ITEM_LANGUAGE :
				-1);
	}
	
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		if(position == 0) {
			rowView = getHeaderView((String) getItem(position), convertView);
		} else if(position == typeCount+1) {
			rowView = getHeaderView((String) getItem(position), convertView);
		} else if(position == typeCount+1+languageCount+1) {
			rowView = getHeaderView((String) getItem(position), convertView);
		} else if(position == typeCount+1+languageCount+1+1) {
			rowView = getAboutView((String) getItem(position), convertView);
		} else if(position > 0 && position < typeCount+1) {
			I18nLocationType type = (I18nLocationType) getItem(position);
			// The check box shows as ticked when SimStim reports this row's type id as selected.
			rowView = getTypeView(type.name, SimStim.isSelectedType(type.location_type_id), convertView);
		} else if(position > typeCount+1 && position < typeCount+1+languageCount+1) {
			Language lang = (Language) getItem(position);
			// The radio is on for the language whose server id equals the current language's.
			rowView = getLanguageView(lang.name, SimStim.getLanguage().server_id == lang.server_id, convertView);
		} else {
			rowView = null;
		}
		
		return rowView;
	}
	
	private View getHeaderView(String title, View convertView) {
		View rowView = convertView;

		// Tags 1 to 4 mark which layout a row holds; a recycled row is reused only when its tag
		// matches, otherwise the right layout is inflated anew.
		if (rowView == null || ! rowView.getTag().equals(1)) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_menu_header, null, true);
			rowView.setTag(1);
		}
		
		TextView textView = (TextView) rowView.findViewById(R.id.list_menu_header_text);
		textView.setText(title);

		return rowView;
	}

	private View getTypeView(String title, boolean selected, View convertView) {
		View rowView = convertView;

		if (rowView == null || ! rowView.getTag().equals(2)) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_menu_type, null, true);
			rowView.setTag(2);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.list_menu_type_text);
		textView.setText(title);

		ImageView imgView = (ImageView) rowView.findViewById(R.id.list_menu_type_image);
		imgView.setImageResource(selected ? R.drawable.box1 : R.drawable.box0);

		return rowView;
	}
	
	private View getLanguageView(String title, boolean selected, View convertView) {
		View rowView = convertView;

		if (rowView == null || ! rowView.getTag().equals(3)) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_menu_language, null, true);
			rowView.setTag(3);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.list_menu_language_text);
		textView.setText(title);
		
		ImageView imgView = (ImageView) rowView.findViewById(R.id.list_menu_language_image);
		imgView.setImageResource(selected ? R.drawable.radio1 : R.drawable.radio0);

		return rowView;
	}	
	
	
	private View getAboutView(String text, View convertView) {
		View rowView = convertView;

		if (rowView == null || ! rowView.getTag().equals(4)) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_menu_about, null, true);
			rowView.setTag(4);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.list_menu_about_text);
		// The OpenStreetMap attribution is appended after whatever translated about text is shown.
		textView.setText(text + "\n\nMap data © OpenStreetMap contributors.");
		
		return rowView;
	}
	
}
