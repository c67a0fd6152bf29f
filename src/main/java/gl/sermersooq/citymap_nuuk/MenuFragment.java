/*
 * Shows the side menu list backed by MenuBaseAdapter and turns row clicks into SimStim changes: a
 * type row toggles that type's selection and a language row sets the language, each followed by
 * SimStim.announceUpdate. While resumed, the fragment listens for SimStim.INTENT_STRING and then
 * reloads the adapter's counts and redraws the rows.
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

public class MenuFragment extends SherlockFragment {

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver () {

        @Override
        public void onReceive(Context context, Intent intent){
        	((MenuBaseAdapter) list.getAdapter()).update();
        	list.invalidateViews();
        }
    };

    IntentFilter mIntentFilter;
	ListView list;
	
	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.menu_fragment, container, false);
	        
		Log.i("CITYMAP", "Created menu!");
        
        
        list  = (ListView) view.findViewById(R.id.menu_list_view);
        // Transparent background and cache hint let whatever is behind the list show through, also
        // while scrolling.
        list.setBackgroundColor(Color.TRANSPARENT);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDividerHeight(0);
        
        // Listener (for items)
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Header and about rows have other kinds, so clicking them does nothing.
        		if(((MenuBaseAdapter) list.getAdapter()).getType(position) == MenuBaseAdapter.ITEM_TYPE) {
        			I18nLocationType i18n = ((I18nLocationType) list.getAdapter().getItem(position));
        			SimStim.toogleSelectedType(i18n.location_type_id);
        			SimStim.announceUpdate();
	        	} else if(((MenuBaseAdapter) list.getAdapter()).getType(position) == MenuBaseAdapter.ITEM_LANGUAGE) {
	        		Language lang = (Language) list.getAdapter().getItem(position);
	        		SimStim.setLanguage(lang.server_id);
	        		SimStim.announceUpdate();
	        	}
        	}
        });
        
		
        MenuBaseAdapter adapter = new MenuBaseAdapter(this.getActivity());
        
        list.setAdapter(adapter);
        
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SimStim.INTENT_STRING);
	    
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Registered on the application context while the fragment is resumed. Broadcasts missed
        // while it was paused are made up for by one delivered here.
        getActivity().getApplicationContext().registerReceiver(mIntentReceiver, mIntentFilter);
        // The adapter is set in onCreateView, which runs before onResume, so the list and its
        // adapter are ready for this call.
        mIntentReceiver.onReceive(getActivity(), new Intent(SimStim.INTENT_STRING));
	}

	@Override
	public void onPause() {
		getActivity().getApplicationContext().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

}
