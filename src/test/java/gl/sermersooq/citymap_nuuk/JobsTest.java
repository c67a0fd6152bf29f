/*
 * Drives MainActivity through Host as a user would and checks the database, the views and the
 * started intents. Each test begins with Host.launch, which runs the activity's looper and
 * background work until both are idle, so the bundled feed is already in the database. The helpers
 * read the map's pin overlay, switch the navigation and settle, tap the map's centre, read a text
 * or image from a view, build a list row and take the next started intent. Tests that use the feed
 * server keep it in server so that the After method can stop it.
 */
package gl.sermersooq.citymap_nuuk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One test a job of shared/JOBS.md, run from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * A relative path, read from the working directory; FeedServer serves its feed.json as the
	 * feed and its sound folder as the sounds.
	 */
	static final File SAMPLE = new File("stubs/feed-server/sample");
	HttpServer server;

	/**
	 * Runs after every test, including a failed one; stop(0) closes the server at once, without
	 * waiting for open exchanges.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The tests treat the map view's first overlay as the pin layer, so its size is the number of
	 * pins shown.
	 */
	static ItemizedOverlay<?> pins(MainActivity activity) {
		return activity.mapFragment.mapView.getOverlays().get(0);
	}

	/**
	 * Selecting through the action bar reaches MainActivity.onNavigationItemSelected, and settling
	 * lets the fragment replacement finish before the caller reads any view.
	 */
	static void show(MainActivity activity, int item) {
		activity.getSupportActionBar().setSelectedNavigationItem(item);
		Host.settle();
	}

	/** Taps just above the point, where its pin stands, with the map centred on it. */
	static void tapPin(MapView map, float latitude, float longitude) {
		// Centring first puts the point under the middle of the view, so the tap coordinates do
		// not depend on where the map was.
		map.getController().setCenter(new GeoPoint(latitude, longitude));
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Down and up come at the same coordinates with zero times, so no movement lies
			// between them.
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f - 4, 0));
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int image(View view, int id) {
		// The shadow reports the resource id that the drawable was created from, which the tests
		// compare with R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so a row can be read whether or
		// not the ListView has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	static Intent started(android.app.Activity activity) {
		// Removes the intent from the shadow's queue, so each call returns the next one, or null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startImportsTheBundledFeedOnceAndShowsTheMapInTheDeviceLanguage() {
		MainActivity activity = Host.launch();
		assertEquals(5, new Select().from(Location.class).execute().size());
		assertEquals("Map", activity.navigation.getItem(0));
		assertEquals("List", activity.navigation.getItem(1));
		assertTrue(activity.mapFragment.isVisible());
		// With location 5 gone and the Museums type left without a name, a second launch keeps 4
		// locations, so the feed is not imported again; the two museums are expected to drop off
		// the map, leaving 2 pins.
		new Delete().from(Location.class).where("server_id = ?", 5).execute();
		new Delete().from(I18nLocationType.class).where("name = ?", "Museums").execute();
		activity = Host.launch();
		assertEquals(4, new Select().from(Location.class).execute().size());
		assertEquals(2, pins(activity).size());
	}

	@Test
	public void mapShowsAPinPerLocationAndATappedPinOpensItsDetails() {
		MainActivity activity = Host.launch();
		MapView map = activity.mapFragment.mapView;
		assertEquals(5, pins(activity).size());
		assertEquals(12, map.getZoomLevel());
		assertEquals(64.18, map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(-51.69, map.getMapCenter().getLongitude(), 1e-4);
		// These are the coordinates of Nuuk Art Museum, location 4, which is why the info box
		// opens details with location_id 4.
		tapPin(map, 64.1743f, -51.7199f);
		View box = activity.findViewById(R.id.map_info_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("Nuuk Art Museum", text(box, R.id.list_location_name_text));
		assertEquals(R.drawable.museum, image(box, R.id.list_location_image));
		box.performClick();
		assertEquals(4, started(activity).getIntExtra("location_id", -1));
		// MainActivity keeps a single MapFragment, so after going to the list and back, this zoom
		// and the centre that tapPin set must still be there.
		map.getController().setZoom(15);
		show(activity, 1);
		show(activity, 0);
		assertEquals(15, activity.mapFragment.mapView.getZoomLevel());
		assertEquals(64.1743, activity.mapFragment.mapView.getMapCenter().getLatitude(), 1e-4);
	}

	@Test
	public void listGroupsLocationsUnderTheirTypesAndATappedRowOpensItsDetails() {
		MainActivity activity = Host.launch();
		show(activity, 1);
		ListView list = (ListView) activity.findViewById(R.id.location_list_view);
		// 8 rows: the Sights header at 0 with two locations, Museums at 3 with two, and Culture
		// houses at 6 with one.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Sights", list.getAdapter().getItem(0));
		assertEquals("Museums", list.getAdapter().getItem(3));
		assertEquals("Culture houses", list.getAdapter().getItem(6));
		assertEquals("Greenland National Museum", text(row(list, 4), R.id.list_location_name_text));
		assertEquals("", text(row(list, 4), R.id.list_location_info_text));
		// Position 3 is a header, so tapping it starts nothing; position 5 is the second museum,
		// location 4.
		list.performItemClick(null, 3, 3);
		assertNull(started(activity));
		list.performItemClick(null, 5, 5);
		assertEquals(4, started(activity).getIntExtra("location_id", -1));
		// A fix at Nuuk Art Museum moves it to the first museum row at 0 m, so once a position is
		// known, rows within a type follow distance.
		Host.fix(64.1743, -51.7199);
		assertEquals("Nuuk Art Museum", text(row(list, 4), R.id.list_location_name_text));
		assertEquals("0 m", text(row(list, 4), R.id.list_location_info_text));
		show(activity, 0);
		// Menu row 1 is the first type, Sights; unticking it leaves the Museums and Culture houses
		// headers with their three locations, 5 children in all.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		((ListView) activity.findViewById(R.id.menu_list_view)).performItemClick(null, 1, 1);
		show(activity, 1);
		assertEquals(5, list.getChildCount());
		assertEquals("Museums", text(list.getChildAt(0), R.id.list_menu_header_text));
		// The cache then holds only the types still shown, so its entry 1 is Culture houses, and
		// that entry's first location is child 4.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> houses = (List<Map<String, Object>>) SimStim.getCache().get(1).get("locations");
		assertEquals(houses.get(0).get("name"), text(list.getChildAt(4), R.id.list_location_name_text));
	}

	@Test
	public void searchNarrowsMapAndListAndClosingTheBarResetsIt() {
		MainActivity activity = Host.launch();
		View mapBar = activity.findViewById(R.id.map_search_view);
		assertEquals(View.GONE, mapBar.getVisibility());
		shadowOf(activity).clickMenuItem(MainActivity.SEARCH_ITEM);
		assertEquals(View.VISIBLE, mapBar.getVisibility());
		((EditText) activity.findViewById(R.id.map_search_edit)).setText("MUSEUM");
		activity.findViewById(R.id.map_search_button).performClick();
		Host.settle();
		// The capitalised "MUSEUM" still matches both museums, so matching is expected to ignore
		// case.
		assertEquals(2, pins(activity).size());
		show(activity, 1);
		ListView list = (ListView) activity.findViewById(R.id.location_list_view);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_search_view).getVisibility());
		// The list applies the map's search string: the Museums header and its two rows.
		assertEquals(3, list.getAdapter().getCount());
		((EditText) activity.findViewById(R.id.list_search_edit)).setText("katuaq");
		activity.findViewById(R.id.list_search_button).performClick();
		Host.settle();
		assertEquals("Culture houses", list.getAdapter().getItem(0));
		assertEquals(2, list.getAdapter().getCount());
		// Closing the bar makes toogleSearch return false, so MainActivity resets the search and
		// all 8 rows return.
		shadowOf(activity).clickMenuItem(MainActivity.SEARCH_ITEM);
		Host.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.list_search_view).getVisibility());
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void sideMenuHidesTypesAndSwitchesTheLanguageForGood() {
		MainActivity activity = Host.launch();
		View pane = activity.findViewById(R.id.main_menu);
		assertEquals(View.GONE, pane.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, pane.getVisibility());
		ListView menu = (ListView) activity.findViewById(R.id.menu_list_view);
		// Rows are header 0, types 1 to 3, header 4, languages 5 and 6, header 7 and the about
		// text at 8; radio1 marks English as the current language.
		assertEquals("Types", text(row(menu, 0), R.id.list_menu_header_text));
		assertEquals(R.drawable.box1, image(row(menu, 1), R.id.list_menu_type_image));
		assertEquals(R.drawable.radio0, image(row(menu, 5), R.id.list_menu_language_image));
		assertEquals(R.drawable.radio1, image(row(menu, 6), R.id.list_menu_language_image));
		assertTrue(text(row(menu, 8), R.id.list_menu_about_text).endsWith("Map data © OpenStreetMap contributors."));
		// Unticking Sights hides 2 of the 5 pins, and its box image turns from box1 to box0.
		menu.performItemClick(null, 1, 1);
		Host.settle();
		assertEquals(3, pins(activity).size());
		assertEquals(R.drawable.box0, image(row(menu, 1), R.id.list_menu_type_image));
		menu.performItemClick(null, 5, 5);
		Host.settle();
		assertEquals("Kort", activity.navigation.getItem(0));
		assertEquals("Typer", text(row(menu, 0), R.id.list_menu_header_text));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, pane.getVisibility());
		// Host.start clears the cached language, so the new launch reads Danish and the unticked
		// type from the database.
		activity = Host.launch();
		assertEquals("Kort", activity.navigation.getItem(0));
		assertEquals(3, pins(activity).size());
	}

	@Test
	public void detailsShowTheLocationAndRouteToItFromThePosition() {
		MainActivity activity = Host.launch();
		show(activity, 1);
		((ListView) activity.findViewById(R.id.location_list_view)).performItemClick(null, 2, 2);
		// Position 2 is the second Sights row, Nuuk Cathedral; its intent builds DetailsActivity
		// as the system would.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started(activity)).setup().get();
		View screen = details.getWindow().getDecorView();
		assertEquals("Nuuk Cathedral", text(screen, R.id.details_title));
		assertEquals("Sights", text(screen, R.id.details_info));
		assertEquals("The red cathedral from 1849.", text(screen, R.id.details_description));
		// The detail map is centred 0.011 degrees south of the cathedral at 64.1762.
		assertEquals(64.1762 - 0.011, details.mapView.getMapCenter().getLatitude(), 1e-4);
		assertEquals(1, details.mapView.getOverlays().get(0).size());
		shadowOf(details).clickMenuItem(1);
		assertEquals("http://maps.google.com/maps?f=d&saddr=&daddr=64.1762,-51.737", started(details).getDataString());
		Host.fix(64.18, -51.7);
		shadowOf(details).clickMenuItem(1);
		assertEquals("http://maps.google.com/maps?f=d&saddr=64.18,-51.7&daddr=64.1762,-51.737", started(details).getDataString());
	}

	@Test
	public void positionIsFollowedWhileTheAppIsInFront() {
		Host.launch();
		Host.fix(64.1743, -51.7199);
		@SuppressWarnings("unchecked")
		Map<String, Object> nearest = ((List<Map<String, Object>>) SimStim.getCache().get(0).get("locations")).get(0);
		// Distances are kept in kilometres, as RulesTest shows 0.25 as 250 m, so the nearest
		// Sights location is about 858 m away.
		assertEquals(0.858f, (Float) nearest.get("distance"), 0.01f);
		// onPause stops tracking, so a fix while paused leaves the old position; once resumed, the
		// next fix is taken.
		Host.controller.pause();
		Host.fix(64.0, -51.0);
		assertEquals(64.1743, LocationController.sharedInstance().currentLocation.getLatitude(), 1e-6);
		Host.controller.resume();
		Host.fix(64.0, -51.0);
		assertEquals(64.0, LocationController.sharedInstance().currentLocation.getLatitude(), 1e-6);
	}

	@Test
	public void feedSyncOnWifiReplacesTheDataAndRefreshesTheScreens() throws Exception {
		Host.launch();
		// The first launch imports the bundled feed; the activity is then destroyed so that the
		// next start is a fresh launch with the server and Wi-Fi ready.
		Host.controller.pause().stop().destroy();
		server = Host.serve(SAMPLE);
		Host.wifi(true);
		MainActivity activity = Host.start();
		// The sync's work runs while the activity is paused, yet after resuming, the map must show
		// all 6 locations of the sample feed.
		Host.controller.pause();
		Host.settle();
		Host.controller.resume();
		assertEquals(6, new Select().from(Location.class).execute().size());
		assertNotNull(new Select().from(I18nLocation.class).where("name = ?", "Katuaq Culture House").executeSingle());
		assertEquals(6, pins(activity).size());
	}

	@Test
	public void soundSyncDeletesUnusedFilesAndFetchesTheFirstMissingSound() throws Exception {
		server = Host.serve(SAMPLE);
		Host.wifi(true);
		File sounds = new File(Host.app().getExternalFilesDir(null), "sound_files");
		sounds.mkdirs();
		File unused = new File(sounds, "unused.mp3");
		// No location names this file, and it is created before the launch so that the launch's
		// sound sync finds it.
		assertTrue(unused.createNewFile());
		Host.launch();
		assertFalse(unused.exists());
		assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "sound/hans_egede.mp3").toPath()),
				Files.readAllBytes(new File(sounds, "hans_egede.mp3").toPath()));
		// Only hans_egede is fetched; cathedral, also missing, is left for a later sync.
		assertFalse(new File(sounds, "cathedral.mp3").exists());
	}
}
