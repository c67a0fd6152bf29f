// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider.modules;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** An MBTiles file, open read-only as an SQLite database. */
public class MBTilesFileArchive implements IArchiveFile {
	private final SQLiteDatabase mDatabase;

	private MBTilesFileArchive(SQLiteDatabase database) {
		mDatabase = database;
	}

	/** Fails with an SQLiteException when the file can't be opened, a missing one too. */
	public static MBTilesFileArchive getDatabaseFileArchive(File file) {
		return new MBTilesFileArchive(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY));
	}

	public void closeDatabase() {
		mDatabase.close();
	}
}
