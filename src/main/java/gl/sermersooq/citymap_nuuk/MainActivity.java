package gl.sermersooq.citymap_nuuk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.ActiveAndroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start. Opens the database, creates SimStim and LocationController, and shows the map or the
 * list, chosen in the action bar's list navigation, beside the side menu that the home button
 * opens and closes.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	static final int SEARCH_ITEM = 1;

	MapFragment mapFragment;
	ListFragment listFragment;
	MenuArrayAdapter navigation;
	int shownItem = -1;

	/**
	 * The navigation titles follow a language change.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setNavigationTitles();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActiveAndroid.initialize(this);
		SimStim.initInstance(this);
		LocationController.initInstance(this);
		installTiles();
		setContentView(R.layout.activity_main);
		SimStim.updateCache();
		// MapFragment reads the default position from SimStim when it is created.
		mapFragment = new MapFragment();
		listFragment = new ListFragment();

		navigation = new MenuArrayAdapter(this, R.layout.sherlock_spinner_item);
		navigation.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		setNavigationTitles();
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setHomeButtonEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(navigation, this);
		getApplicationContext().registerReceiver(mIntentReceiver, new IntentFilter(SimStim.INTENT_STRING));

		SimStim.sync();
	}

	/**
	 * MapFragment and DetailsActivity read the tiles only from this file, so the bundled one is
	 * copied there on the first launch.
	 */
	private void installTiles() {
		File tiles = new File(getExternalFilesDir(null), "citymap_installed.mbtiles");
		if (tiles.exists()) {
			return;
		}
		try {
			InputStream input = getAssets().open("citymap_installed.mbtiles");
			OutputStream output = new FileOutputStream(tiles);
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			Log.e("CITYMAP", "Failed to install the map tiles: " + e);
		}
	}

	private void setNavigationTitles() {
		navigation.clear();
		navigation.add(SimStim.translate("str_map"));
		navigation.add(SimStim.translate("str_list"));
	}

	/**
	 * Item 0 shows the map and item 1 the list. The fragment being left stops reacting first. The
	 * navigation may report the shown item again, and replacing a fragment with itself would leave
	 * the content pane empty, so that is skipped.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition != shownItem) {
			shownItem = itemPosition;
			if (itemPosition == 0) {
				listFragment.stopRunning();
			} else {
				mapFragment.stopRunning();
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, itemPosition == 0 ? mapFragment : listFragment)
					.commit();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SEARCH_ITEM, 0, android.R.string.search_go)
				.setIcon(android.R.drawable.ic_menu_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * Home opens or closes the side menu. Search shows or hides the search bar of the shown
	 * fragment (the other one is not running), and closing it resets the search.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			View menu = findViewById(R.id.main_menu);
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (item.getItemId() == SEARCH_ITEM) {
			if (!SimStim.toogleSearch()) {
				SimStim.resetSearch();
			}
			mapFragment.toogleSearchDisplay();
			listFragment.toogleSearchDisplay();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationController.startTracking(this);
	}

	@Override
	protected void onPause() {
		LocationController.stopTracking();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}
}
