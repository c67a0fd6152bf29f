package gl.sermersooq.citymap_nuuk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part: the device's state, the launch, and waiting for the work the app started. */
class Host {
	static PausedExecutorService background;
	static ActivityController<MainActivity> controller;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void wifi(boolean connected) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
						connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Launches MainActivity with storage mounted, as a new process would find SimStim. */
	static MainActivity launch() {
		MainActivity activity = start();
		settle();
		return activity;
	}

	/** The same launch, leaving the work that it started undone. */
	static MainActivity start() {
		SimStim.sharedInstance()._language = null;
		SimStim.sharedInstance().searchString = null;
		if (SimStim.searchVisible()) {
			SimStim.toogleSearch();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Runs the main looper and the background tasks until neither has work left. */
	static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** A GPS fix at the point, as the device would report it. */
	static void fix(double latitude, double longitude) {
		android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/** Serves the folder on a free port of this machine and points the app's server settings at it. */
	static HttpServer serve(File folder) throws IOException {
		HttpServer server = FeedServer.start(0, folder);
		Bundle settings = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
		settings.putString("CITYMAP_SERVER_DOMAIN", "http://127.0.0.1:" + server.getAddress().getPort());
		settings.putString("CITYMAP_MEDIA_DOMAIN", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}
}
