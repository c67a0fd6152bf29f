/*
 * Checks the rules beneath the jobs directly on SimStim, the adapters and the database, after
 * Host.launch has imported the bundled feed. The helpers clear the cached language so it is
 * resolved again, flip a language's default flag, count a table, print the cache as one line of
 * names, count SimStim.INTENT_STRING broadcasts and build cache rows by hand. Tests that use the
 * feed server keep it in server for the After method to stop.
 */
package gl.sermersooq.citymap_nuuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Left empty, so a server on it answers the feed with 404.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	static String resolve() {
		// Clearing the cached language makes getLanguage resolve it again from the saved setting,
		// the locale and the defaults.
		SimStim.sharedInstance()._language = null;
		return SimStim.getLanguage().name;
	}

	static void setDefault(String abbr, boolean isDefault) {
		Language language = new Select().from(Language.class).where("abbr = ?", abbr).executeSingle();
		language.is_default = isDefault;
		language.save();
	}

	static int count(Class<? extends com.activeandroid.Model> table) {
		return new Select().from(table).execute().size();
	}

	@SuppressWarnings("unchecked")
	static String cache() {
		StringBuilder text = new StringBuilder();
		// Each type becomes "name: location location; ", so one string shows both the order and
		// the contents.
		for (Map<String, Object> type : SimStim.getCache()) {
			text.append(type.get("name")).append(':');
			for (Map<String, Object> location : (List<Map<String, Object>>) type.get("locations")) {
				text.append(' ').append(location.get("name"));
			}
			text.append("; ");
		}
		return text.toString();
	}

	static int announcements() {
		int count = 0;
		// Robolectric records every broadcast the application sent during the test, so callers
		// compare counts from before and after.
		for (Intent intent : shadowOf((android.app.Application) Host.app()).getBroadcastIntents()) {
			count += SimStim.INTENT_STRING.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	static Map<String, Object> row(String name, float distance) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		// A negative distance is expected to show an empty info text, as the list test's distances
		// array shows.
		row.put("distance", distance);
		row.put("icon", "sight");
		return row;
	}

	static Map<String, Object> type(String name, Map<String, Object>... rows) {
		Map<String, Object> type = new HashMap<String, Object>();
		type.put("name", name);
		type.put("locations", new ArrayList<Map<String, Object>>(Arrays.asList(rows)));
		return type;
	}

	@Test
	public void languageIsTheSavedOneElseTheDevicesElseTheDefaultElseTheFirstByName() {
		Host.launch();
		assertEquals("ERROR", SimStim.translate("str_unknown"));
		SimStim.setLanguage(1);
		// setLanguage(1) saves Dansk as the user's choice, which wins over the locale and the
		// defaults.
		assertEquals("Dansk", resolve());
		// German matches neither language, so once the saved setting is deleted the default flag
		// decides; with no default, the first by name wins, Dansk before English.
		Locale.setDefault(Locale.GERMAN);
		setDefault("da", false);
		setDefault("en", true);
		new Delete().from(Setting.class).execute();
		assertEquals("English", resolve());
		setDefault("en", false);
		new Delete().from(Setting.class).execute();
		assertEquals("Dansk", resolve());
		Locale.setDefault(Locale.ENGLISH);
		new Delete().from(Language.class).where("server_id = ?", 1).execute();
		assertEquals("English", resolve());
	}

	@Test
	public void importTakesSectionsInAnyOrderKeepsTheOldRowsOnAFaultAndKeepsTheChoices() throws Exception {
		Host.launch();
		SimStim.setLanguage(1);
		SimStim.toogleSelectedType(1);
		byte[] feed = Host.app().getAssets().open("default.mp3").readAllBytes();
		// Half of the feed is invalid JSON, so the import fails and the 5 locations and 10
		// translations stay.
		SimStim.importData(new ByteArrayInputStream(Arrays.copyOf(feed, feed.length / 2)));
		assertEquals(5, count(Location.class));
		assertEquals(10, count(I18nLocation.class));
		// The feed's top-level keys are rebuilt in reverse order, so the import cannot depend on
		// section order.
		JSONObject sections = new JSONObject(new String(feed, StandardCharsets.UTF_8));
		List<String> names = new ArrayList<String>();
		sections.keys().forEachRemaining(names::add);
		Collections.reverse(names);
		JSONObject reversed = new JSONObject();
		for (String name : names) {
			reversed.put(name, sections.get(name));
		}
		new Delete().from(Location.class).execute();
		SimStim.importData(new ByteArrayInputStream(reversed.toString().getBytes(StandardCharsets.UTF_8)));
		assertEquals(5, count(Location.class));
		assertEquals(2, count(Language.class));
		assertEquals(6, count(I18nLocationType.class));
		// The unticked type 1 and Dansk survive the reimport.
		assertFalse(SimStim.isSelectedType(1));
		assertEquals("Dansk", resolve());
	}

	@Test
	public void cacheLeavesOutUntranslatedLocationsAndEmptyTypesAndSortsByNameOrDistance() {
		Host.launch();
		I18nLocation statue = new Select().from(I18nLocation.class).where("name = ?", "Hans Egede statue").executeSingle();
		statue.name = "Statue of Hans Egede";
		statue.save();
		// Location 4 loses its language 2 text and location 5 all of its texts, so Nuuk Art Museum
		// and the emptied Culture houses type drop out.
		new Delete().from(I18nLocation.class).where("location_id = ? AND language_id = ?", 4, 2).execute();
		new Delete().from(I18nLocation.class).where("location_id = ?", 5).execute();
		SimStim.updateCache();
		assertEquals("Sights: Nuuk Cathedral Statue of Hans Egede; Museums: Greenland National Museum; ", cache());
		// The fix lies nearer the statue, so the name order, Nuuk before Statue, becomes distance
		// order.
		Host.fix(64.1758, -51.7390);
		assertEquals("Sights: Statue of Hans Egede Nuuk Cathedral; Museums: Greenland National Museum; ", cache());
		assertTrue(SimStim.isSelectedType(7));
		SimStim.toogleSelectedType(7);
		SimStim.toogleSelectedType(7);
		// Ticking twice leaves exactly one SelectedType row, not a duplicate.
		assertEquals(1, new Select().from(SelectedType.class).where("location_type_id = ?", 7).execute().size());
		assertTrue(SimStim.isSelectedType(7));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listRowsFollowTheSectionsAndShowDistancesInMetresOrKilometres() {
		MainActivity activity = Host.launch();
		SimStim.sharedInstance().cacheList = new ArrayList<Map<String, Object>>(Arrays.asList(
				type("A", row("a0", -1f), row("a1", 0.25f), row("a2", 3.456f), row("a3", 12.4f)), type("B", row("b0", -1f))));
		ListBaseAdapter rows = new ListBaseAdapter(activity);
		assertEquals(7, rows.getCount());
		assertEquals("A", rows.getItem(0));
		assertEquals("B", rows.getItem(5));
		assertEquals("b0", ((Map<String, Object>) rows.getItem(6)).get("name"));
		assertEquals(ListBaseAdapter.ITEM_LOCATION, rows.getType(6));
		assertEquals("ERROR", rows.getItem(7));
		assertEquals(-1, rows.getType(7));
		// -1 shows nothing, 0.25 km shows as 250 m, 3.456 km rounds to 3.46 km and 12.4 km to 12
		// km.
		String[] distances = {"", "250 m", "3.46 km", "12 km"};
		for (int i = 0; i < distances.length; i++) {
			assertEquals(distances[i], JobsTest.text(rows.getView(i + 1, null, null), R.id.list_location_info_text));
		}
	}

	@Test
	public void menuRowsAreTypesThenLanguagesThenAbout() {
		MenuBaseAdapter menu = new MenuBaseAdapter(Host.launch());
		int h = MenuBaseAdapter.ITEM_HEADER;
		int t = MenuBaseAdapter.ITEM_TYPE;
		int l = MenuBaseAdapter.ITEM_LANGUAGE;
		int[] kinds = {-1, h, t, t, t, h, l, l, h, MenuBaseAdapter.ITEM_INFO, -1};
		// Positions run from -1 to 9 and kinds is offset by one; both ends lie outside the 10 rows
		// and give -1.
		for (int position = -1; position <= 9; position++) {
			assertEquals(kinds[position + 1], menu.getType(position));
		}
	}

	@Test
	public void aFixIsAnnouncedFirstAndAfterMovingOver2KmAndSoIsGpsSwitchedOff() {
		Host.launch();
		int before = announcements();
		Host.fix(64.0, -51.0);
		assertEquals(before + 1, announcements());
		// 0.0135 degrees of latitude is about 1.5 km, so nothing is announced; 64.0189 is about
		// 2.1 km from the first fix but only 0.6 km from the second, so distance counts from the
		// last announced fix.
		Host.fix(64.0135, -51.0);
		assertEquals(before + 1, announcements());
		Host.fix(64.0189, -51.0);
		assertEquals(before + 2, announcements());
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.settle();
		assertEquals(before + 3, announcements());
	}

	@Test
	public void aFeedAnsweredWithAnErrorChangesNothing() throws Exception {
		server = Host.serve(folder.getRoot());
		Host.launch();
		// The 404 makes performSync return false, and the 5 locations stay.
		assertFalse(SimStim.performSync(SimStim.toURL("/api/feed")));
		assertEquals(5, count(Location.class));
	}

	@Test
	public void soundSyncNeedsWifiKeepsToItsFolderSkipsEmptyNamesAndFetchesTheLowestIdFirst() throws Exception {
		server = Host.serve(JobsTest.SAMPLE);
		Host.launch();
		File sounds = new File(Host.app().getExternalFilesDir(null), "sound_files");
		File unused = new File(sounds, "unused.mp3");
		assertTrue(sounds.mkdirs() && unused.createNewFile());
		// Wi-Fi has not been connected, so this sync must leave the unused file alone.
		SimStim.syncSound();
		Host.settle();
		assertTrue(unused.exists());
		// "../x" would point outside sound_files; downloadMP3 refuses it and writes nothing beside
		// the folder.
		assertFalse(SimStim.downloadMP3(SimStim.toMediaURL("/sound/cathedral"), "../x"));
		assertFalse(new File(sounds.getParentFile(), "x.mp3").exists());
		// Id -1 has an empty sound name and is skipped; id 0 names cathedral, which is fetched
		// instead of hans_egede.
		for (int id = -1; id <= 0; id++) {
			I18nLocation location = new I18nLocation();
			location.server_id = id;
			location.sound_file = id < 0 ? "" : "cathedral";
			location.save();
		}
		Host.wifi(true);
		SimStim.syncSound();
		Host.settle();
		assertTrue(new File(sounds, "cathedral.mp3").exists());
		assertFalse(new File(sounds, "hans_egede.mp3").exists());
	}
}
