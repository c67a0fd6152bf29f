/*
 * Shows the details screen for one location, found by the location_id extra from the launching
 * intent. ActiveAndroid queries load the Location and its LocationType, plus the localized texts
 * for both in the language SimStim.getLanguage() returns. It builds an offline osmdroid map from
 * an MBTiles file in the app's external files directory, shows one pin on it, and fills the title,
 * type and description views. The options menu has one item, which opens a directions URL. The lat
 * and lon fields carry the coordinates from onCreate to onOptionsItemSelected.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.osmdroid.views.overlay.OverlayItem;

public class DetailsActivity extends SherlockActivity {
	MapView mapView;
	GeoPoint center;
	/**
	 * Copies of the location's coordinates, so the menu handler can build the destination without
	 * querying the database again.
	 */
	float lat;
	float lon;
	  @Override
      public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);  
		  setTitle(SimStim.translate("str_details"));
		  // The extra holds a server id, not an ActiveAndroid row id, so every query below matches
		  // it against server_id or location_id columns.
		  int locationId = this.getIntent().getExtras().getInt("location_id");
		  Location location = new Select().from(Location.class).where("server_id=?", locationId).executeSingle();
		  // executeSingle returns the first row matching both the location and the current
		  // language's server_id.
		  I18nLocation i18nLocation = new Select().from(I18nLocation.class).where("location_id=? AND language_id=?", locationId, SimStim.getLanguage().server_id).executeSingle();
		  LocationType type = new Select().from(LocationType.class).where("server_id=?", location.location_type_id).executeSingle();
		  I18nLocationType i18nType = new Select().from(I18nLocationType.class).where("location_type_id=? AND language_id=?", type.server_id, SimStim.getLanguage().server_id).executeSingle();
		  setContentView(R.layout.activity_details);
		  File f = new File(this.getExternalFilesDir(null), "citymap_installed.mbtiles");
          // The tile source allows zoom levels 12 to 17, with 256-pixel tiles and a .png
          // extension.
          final XYTileSource MBTILESRENDER = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode, 12, 17, 256, ".png", "http://localhost/");      

          final ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());

          final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);
          final MBTilesFileArchive db = MBTilesFileArchive.getDatabaseFileArchive(f);


          // This is the only archive and the only module provider, so the map reads its tiles only
          // from the MBTiles file.
          final IArchiveFile[] files = { db };
          final MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(simpleReceiver, MBTILESRENDER, files);
          
          final MapTileProviderArray mProvider = new MapTileProviderArray(MBTILESRENDER, null, new MapTileModuleProviderBase[] { moduleProvider });
          
          mapView = new MapView(this, 256, mResourceProxy, mProvider);
          // Network tile fetching is off, so tiles missing from the archive are not downloaded.
          mapView.setUseDataConnection(false);

          
        
          // The centre is 0.011 degrees south of the location, so the pin is drawn above the
          // middle of the map. For example, latitude 64.18 centres at 64.169.
          center = new GeoPoint(location.lat - 0.011f, location.lon);
          lat = location.lat;
          lon = location.lon;
          // Zoom 14 lies within the source's 12–17 range.
          mapView.getController().setZoom(14);
          mapView.getController().setCenter(center);
          
          ViewGroup insertPoint = (ViewGroup) findViewById(R.id.details_map_placeholder);          
          // The map goes in at child index 0 of the placeholder and fills it in both directions.
          insertPoint.addView(mapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
          
          List<OverlayItem> items = new ArrayList<OverlayItem>();
          

          OverlayItem item = new OverlayItem(i18nLocation.name, type.icon, new GeoPoint(location.lat, location.lon));
          // The marker resource is found by name: "pin_m_" plus the type icon with hyphens turned
          // into underscores. For example, icon "bus-stop" resolves to drawable pin_m_bus_stop.
          item.setMarker(getResources().getDrawable(getResources().getIdentifier("pin_m_"+type.icon.replace("-", "_"), "drawable", getPackageName())));
          // Using the same drawable when selected keeps the pin's look unchanged when it is
          // tapped.
          item.setSelectedMarker(item.getDrawable());
          item.setMarkerHotspot(OverlayItem.HotspotPlace.CITYMAP_SPECIAL);
          items.add(item);
          
          // Both gesture handlers return false, so taps and long presses on the pin are not
          // consumed and do nothing here.
          ItemizedIconOverlay<OverlayItem> overlayList = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
          	@Override
          	public boolean onItemLongPress(int index, OverlayItem overlayItem) {
          		return false;					  				
          	}
          	
          	@Override
          	public boolean onItemSingleTapUp(int index, OverlayItem overlayItem) {
          		return false;
          	}
          }, new MapResourceProxyImpl(getApplicationContext()));

          mapView.getOverlays().add(overlayList);
          
          TextView titleView = (TextView) findViewById(R.id.details_title);
          titleView.setText(i18nLocation.name);
          
          TextView infoView = (TextView) findViewById(R.id.details_info);
          // The info line shows the localized name of the location's type.
          infoView.setText(i18nType.name);
          
          TextView descriptionView = (TextView) findViewById(R.id.details_description);
          descriptionView.setText(i18nLocation.desc);
      }

	  
	@Override
	protected void onResume() 
	{
	  super.onResume();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    	{
		// The menu is cleared on each prepare, so repeated calls never stack more than one "open
		// navigation" item, which has id 1.
		menu.clear();
		menu.add(1, 1, 1, SimStim.translate("str_open_navigation"));
		return super.onPrepareOptionsMenu(menu);
    	}
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // When a menu option is selected
	    switch (item.getItemId())
	    {
	    case 1:
	    	// Builds "lat,lon" from the stored floats, for example "64.18,-51.72".
	    	String destination = this.lat + "," + this.lon;
		    // When no fix is known, saddr stays empty in the URL. onLocationChanged sets
		    // currentLocation before usedLocation, so currentLocation is set whenever
		    // locationKnown() is true.
		    String yourLocation = "";
		    if (LocationController.sharedInstance().locationKnown()) {
		    	yourLocation = Double.toString(LocationController.sharedInstance().currentLocation.getLatitude()) + "," + Double.toString(LocationController.sharedInstance().currentLocation.getLongitude());
		    }
		    Intent intent = new Intent(Intent.ACTION_VIEW);

		    // Example: saddr=64.17,-51.7&daddr=64.18,-51.72. ACTION_VIEW lets the system choose an
		    // app to handle the URL.
		    Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + yourLocation + "&daddr=" + destination);
		    intent.setData(uri);
		    startActivity(intent);
	    }
	    // Reports every item as handled, including ids other than 1.
	    return true;
	  }
}
