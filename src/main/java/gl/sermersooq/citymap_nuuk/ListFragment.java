/*
 * Fragment showing the sectioned location list, with a search bar that can be shown or hidden. The
 * view hierarchy is inflated once and kept across onCreateView calls. Tapping a location row
 * starts DetailsActivity with that row's "id" as location_id. While the fragment is resumed, a
 * receiver for SimStim.INTENT_STRING re-reads the cache into the adapter and redraws the rows. The
 * _running flag and isDetached() guard both the receiver and toogleSearchDisplay; stopRunning
 * clears the flag.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Map;

public class ListFragment extends SherlockFragment {
	
	ListView list;
	/**
	 * Kept in a field so later onCreateView calls hand back the same hierarchy, adapter and list
	 * state.
	 */
	View view = null;
	
	IntentFilter mIntentFilter;
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (ListFragment.this.isDetached() || !ListFragment.this._running) {
				return;
			}
			((ListBaseAdapter)list.getAdapter()).update();
			list.invalidateViews();
		}
	};
	
	/**
	 * Set true in onCreateView; only stopRunning sets it back to false.
	 */
	private boolean _running = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Later calls detach the kept view from its old parent, if it still has one, before returning
		// it, because a view can have only one parent. onResume then refreshes its adapter.
		if (view == null) {
			view = inflater.inflate(R.layout.list_fragment, container, false);
			
			list = (ListView) view.findViewById(R.id.location_list_view);
			// A transparent background and cache colour hint let whatever lies behind the list
			// show through, including while it scrolls.
			list.setBackgroundColor(Color.TRANSPARENT);
			list.setCacheColorHint(Color.TRANSPARENT);

			
			list.setDividerHeight(0);
			list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
					// Taps on header rows are ignored.
					if (((ListBaseAdapter)list.getAdapter()).getType(position) == ListBaseAdapter.ITEM_LOCATION) {
						Intent myIntent = new Intent(getActivity(), DetailsActivity.class);
						myIntent.addCategory(Intent.CATEGORY_INFO);
						// The row's "id" is cast to Integer. DetailsActivity reads it back with
						// getInt and matches it against server_id.
						myIntent.putExtra("location_id", (Integer)((Map<String,Object>)((ListBaseAdapter)list.getAdapter()).getItem(position)).get("id"));
						ListFragment.this.startActivity(myIntent);
					}
				}
			});
		
	  	    ListBaseAdapter baseAdapter = new ListBaseAdapter(getActivity());
			list.setAdapter(baseAdapter);

		
			ImageButton b = (ImageButton)view.findViewById(R.id.list_search_button);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText txt = (EditText)view.findViewById(R.id.list_search_edit);					
					SimStim.searchFor(txt.getText().toString());
				}
			});

			Log.i( "CITYMAP", "Loaded list fragment");
		} else if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		
		// The filter is rebuilt on every onCreateView. onResume registers the receiver with it,
		// which relies on onCreateView having run first.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(SimStim.INTENT_STRING);		
		
		_running = true;
		toogleSearchDisplay();
		
		return view;
    }
	

	public void stopRunning() {
		_running = false;
	}
	
	
	/**
	 * Shows the search bar, filled with SimStim's stored search string, when searchVisible() is
	 * true. Otherwise it sets GONE so the bar takes no space.
	 */
	public void toogleSearchDisplay() {
		if (this.isDetached() || !this._running) {
			return;
		}
		View searchView = view.findViewById(R.id.list_search_view);
		
		if (SimStim.searchVisible()) {
			EditText txt = (EditText)view.findViewById(R.id.list_search_edit);					
			// A null search string leaves the field empty.
			if (SimStim.sharedInstance().searchString != null) {
				txt.setText(SimStim.sharedInstance().searchString, TextView.BufferType.EDITABLE);
			} else {
				txt.setText("", TextView.BufferType.EDITABLE);
			}
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}
	 
	@Override
	public void onResume() {
		super.onResume();		
		// Registered on the application context while the fragment is resumed. Broadcasts missed
		// while it was paused are made up for by one delivered here.
		getActivity().getApplicationContext().registerReceiver(mIntentReceiver, mIntentFilter);
		// Calls the handler directly with a new intent, so the list refreshes at once through the
		// same guards.
		mIntentReceiver.onReceive(getActivity(), new Intent(SimStim.INTENT_STRING));
    }

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, on the same application context.
		getActivity().getApplicationContext().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
}
