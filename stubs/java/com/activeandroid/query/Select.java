// Stand-in for ActiveAndroid (no registry serves it): a small working replacement over
// android.database.sqlite with only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query for the rows of one model: new Select().from(X.class)... */
public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
