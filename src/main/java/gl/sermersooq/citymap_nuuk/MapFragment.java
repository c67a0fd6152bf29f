/*
 * Shows an offline tile map read from an MBTiles file in the app's external files directory, with
 * one pin per cached SimStim location, a search bar and an info box for the tapped pin.
 * onCreateView builds a new map each time the view is made, onDestroyView keeps zoom and center
 * for the next build, and update rebuilds the pin overlay. update runs on creation, on resume and
 * on each SimStim.INTENT_STRING broadcast received while the fragment is resumed. The _running
 * flag is set in onCreateView and cleared by stopRunning, and it gates both update and
 * toogleSearchDisplay.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapFragment extends SherlockFragment {
	/**
	 * Rebuilds the pins when a SimStim.INTENT_STRING broadcast arrives. The guard matters because
	 * the receiver can still fire after stopRunning, until the fragment is paused.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver () {
		 
        @Override
        public void onReceive(Context context, Intent intent){
        	if(!isDetached() && _running) {
        		Log.i("CITYMAP", "Map fragment attached.");
        		update();
        	}
        	else {
        		Log.i("CITYMAP", "Map fragment detached.");
        		return;
        	}
        }
    };
	
    IntentFilter mIntentFilter;
	
    MapView mapView = null;
    View view = null;
    /**
     * Zoom and center outlive the view: onDestroyView stores the current values and the next
     * onCreateView applies them to the new MapView.
     */
    int zoomLevel = 12;
    private boolean _running = false;
    private ItemizedOverlay<OverlayItem> overlayList;
    GeoPoint center = new GeoPoint(SimStim.getDefaultLat(), SimStim.getDefaultLon());
    /**
     * Id of the last tapped pin, read from its tag; stays -1 until a pin is tapped, and the info
     * box click passes it as location_id.
     */
    int current_id = -1;
    
    /**
     * Resource proxy given to each pin overlay built in update.
     */
    MapResourceProxyImpl resourceProxy;
    /**
     * Opened in every onCreateView and closed in onDestroyView, so each view has its own open
     * archive.
     */
    MBTilesFileArchive mapFile;


    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view is inflated only once. When it is created again, it is removed from its old
    	// parent, if it still has one, because a view with a parent cannot be added to another one.
    	if(view == null) {
	    	view = inflater.inflate(R.layout.map_fragment, container, false);
	
	    	resourceProxy = new MapResourceProxyImpl(this.getActivity().getApplicationContext());
	    	ImageButton searchButton = (ImageButton) view.findViewById(R.id.map_search_button);
	    	searchButton.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			EditText txt = (EditText) view.findViewById(R.id.map_search_edit);
	    			// The field is looked up at click time, so the text handed to SimStim is
	    			// whatever is typed at that moment.
	    			SimStim.searchFor(txt.getText().toString());
	    		}
	    	});
	    	
	    	View infoView = view.findViewById(R.id.map_info_box);
	    	infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(getActivity(), DetailsActivity.class);
					myIntent.addCategory(Intent.CATEGORY_INFO);
					myIntent.putExtra("location_id", current_id);
					startActivity(myIntent);
				}
	    	});
    	} else if (view.getParent() != null) {
    		((ViewGroup)view.getParent()).removeView(view);
    	}
    	
    	// Tiles come only from this file, since the provider array below holds only the archive
    	// module and the map's data connection is switched off.
    	File f = new File(this.getActivity().getExternalFilesDir(null), "citymap_installed.mbtiles");
		// Tile source for zoom levels 12 to 17 with 256-pixel PNG tiles; its base URL is never
		// used for downloads here.
		XYTileSource MBTILESRENDER = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode, 12, 17, 256, ".png", "http://localhost/");
		
        DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
        final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(getActivity());
        mapFile = MBTilesFileArchive.getDatabaseFileArchive(f);
        final IArchiveFile[] files = {mapFile};
        MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(simpleReceiver, MBTILESRENDER, files);
        final MapTileProviderArray mProvider = new MapTileProviderArray(MBTILESRENDER, null, new MapTileModuleProviderBase[] { moduleProvider });
        

		// A new MapView is built on every view creation, even when the inflated view is reused,
		// and is added at index 0 so it is drawn below any other children of the placeholder.
		mapView = new MapView(getActivity(), 256, mResourceProxy, mProvider);
		mapView.getController().setZoom(zoomLevel);
		mapView.getController().setCenter(center);
		mapView.setMultiTouchControls(true);
		mapView.setUseDataConnection(false);
		ViewGroup insertPoint = (ViewGroup) view.findViewById(R.id.map_placeholder);
		insertPoint.addView(mapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SimStim.INTENT_STRING);
        // _running must be true before toogleSearchDisplay and update, which both return early
        // otherwise.
        _running = true;
        toogleSearchDisplay();
        update();
        return view;
    } 
    
	@Override
	public void onDestroyView() {
		Log.i("CITYMAP", "Removed map");
		// Saving zoom and center here lets the next onCreateView restore the same map position.
		zoomLevel = mapView.getZoomLevel();
		center = (GeoPoint) mapView.getMapCenter();
		// Closes the archive opened in onCreateView; the next view opens a new one.
		this.mapFile.closeDatabase();
		((ViewGroup) view).removeView(mapView);
		super.onDestroyView();
	}
    
    
	public void update() {
		// Skips all work once detached or after stopRunning, since the receiver may still call in.
		if(isDetached() || !_running)
			return;
	
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    	// Each cache entry is a type map whose locations list holds maps with name, icon, lat and
    	// lon as Float, and id keys.
    	for (Map<String, Object> type : SimStim.getCache()) {
    		@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> entries = (ArrayList<Map<String, Object>>) type.get("locations");
    		
    		for (Map<String, Object> location : entries) {
    			String icon = (String) location.get("icon");
    			OverlayItem item = new OverlayItem(
    					(String) location.get("name"),
    					icon,
    					new GeoPoint((Float) location.get("lat"), (Float) location.get("lon")));
    			// The marker resource name is pin_m_ plus the icon with hyphens turned into
    			// underscores, so icon a-b maps to drawable pin_m_a_b; the icon also sits in the
    			// snippet so the tap handler can find its image.
    			item.setMarker(getResources().getDrawable(getActivity().getResources().getIdentifier("pin_m_" + icon.replace("-", "_"), "drawable", getActivity().getPackageName())));
    			item.setSelectedMarker(getResources().getDrawable(getActivity().getResources().getIdentifier("pin_m_active", "drawable", getActivity().getPackageName())));
    			item.setMarkerHotspot(OverlayItem.HotspotPlace.CITYMAP_SPECIAL);
    			// The id stored as tag is read back as an Integer when the pin is tapped.
    			item.setTag(location.get("id"));
    			items.add(item);
    		}
    		
    	}    	
    	// A new overlay replaces the old one on each call, so after update the map holds only this
    	// one overlay.
    	overlayList = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

			@Override
			public boolean onItemLongPress(int i, OverlayItem item) {
				// Long presses are left unhandled.
				return false;
			}

			@Override
			public boolean onItemSingleTapUp(int i, OverlayItem item) {
				// Focuses the tapped pin, fills the info box, and records its id for details.
				overlayList.setFocus(item);
				mapView.invalidate();
				
				TextView name = (TextView) view.findViewById(R.id.list_location_name_text);
				name.setText(item.getTitle());
				
				ImageView image = (ImageView) view.findViewById(R.id.list_location_image);
			    // Each color channel becomes alpha minus the channel plus 1, clamped to 0..255,
			    // while alpha is kept: an opaque white pixel turns to 1 and an opaque black one to
			    // 256, clamped to 255, so opaque icons appear inverted.
			    float[] colorTransform = {
			            -1,  0,  0, 1, 1,
			             0, -1,  0, 1, 1,
			             0,  0, -1, 1, 1,
			             0,  0,  0, 1, 0};
			    ColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(colorTransform));
			    image.setColorFilter(colorFilter);
			    // The image resource name is the snippet, the icon string, with hyphens turned
			    // into underscores and without the pin_m_ prefix used for markers.
			    image.setImageResource(getActivity().getResources().getIdentifier(item.getSnippet().replace("-", "_"), "drawable", getActivity().getPackageName()));
				
				
				current_id = (Integer) item.getTag();
				View infoView = view.findViewById(R.id.map_info_box);
				// The info box becomes visible only once a tap has filled it, so its click handler
				// always has a pin id to pass on.
				infoView.setVisibility(View.VISIBLE);
				return false;
			}
    		
    	}, resourceProxy);
    	mapView.getOverlays().clear();
    	mapView.getOverlays().add(overlayList);
    	mapView.invalidate();
	}


	public void stopRunning() {
		// Only clears the flag; the receiver stays registered until onPause, but update and
		// toogleSearchDisplay then return at once.
		this._running = false;
	}


	public void toogleSearchDisplay() {
		if(isDetached() || !_running)
			return;
		
		View searchView = view.findViewById(R.id.map_search_view);
		// When the bar is shown, its field is refilled from SimStim's shared search string, or
		// emptied when that is null.
		if(SimStim.searchVisible()) {
			
			EditText txt = (EditText) view.findViewById(R.id.map_search_edit);
			if(SimStim.sharedInstance().searchString != null) {
				txt.setText(SimStim.sharedInstance().searchString, TextView.BufferType.EDITABLE);
			} else {
				txt.setText("", TextView.BufferType.EDITABLE);
			}
			
			searchView.setVisibility(View.VISIBLE);
		} else
			searchView.setVisibility(View.GONE);
		
	}
    
	@Override
	public void onResume() {
		super.onResume();
        // Registered on the application context while the fragment is resumed. Broadcasts missed
        // while it was paused are made up for by one delivered here.
        getActivity().getApplicationContext().registerReceiver(mIntentReceiver, mIntentFilter);
        mIntentReceiver.onReceive(getActivity(), new Intent(SimStim.INTENT_STRING));
	}

	@Override
	public void onPause() {
		// Matches the registration in onResume; unregistering a receiver that is not registered
		// throws.
		getActivity().getApplicationContext().unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	
}
