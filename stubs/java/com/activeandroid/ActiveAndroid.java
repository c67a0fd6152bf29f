// Stand-in for ActiveAndroid (no registry serves it): a small working replacement over
// android.database.sqlite with only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Holds the app's one database and its transactions. */
public final class ActiveAndroid {
	private static final String DATABASE_NAME = "Application.db";
	private static SQLiteDatabase sDatabase;

	/** Opens the app's database; a later call with the same database keeps the open one. */
	public static synchronized void initialize(Context context) {
		String path = context.getDatabasePath(DATABASE_NAME).getPath();
		if (sDatabase == null || !sDatabase.isOpen() || !sDatabase.getPath().equals(path)) {
			if (sDatabase != null) {
				sDatabase.close();
			}
			sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	public static void beginTransaction() {
		sDatabase.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDatabase.setTransactionSuccessful();
	}

	/** Commits when setTransactionSuccessful was called, else rolls back. */
	public static void endTransaction() {
		sDatabase.endTransaction();
	}
}
