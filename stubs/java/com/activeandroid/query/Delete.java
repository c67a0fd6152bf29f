// Stand-in for ActiveAndroid (no registry serves it): a small working replacement over
// android.database.sqlite with only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Deletes the rows of one model: new Delete().from(X.class).execute(). */
public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
