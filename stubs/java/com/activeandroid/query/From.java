// Stand-in for ActiveAndroid (no registry serves it): a small working replacement over
// android.database.sqlite with only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;

/** The rest of a Select or Delete. The clauses go into the SQL as given, the values as parameters. */
public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private Object[] mArguments = new Object[0];
	private String mOrderBy;
	private String mLimit;
	private String mOffset;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArguments = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(String limit) {
		mLimit = limit;
		return this;
	}

	public From offset(String offset) {
		mOffset = offset;
		return this;
	}

	/** The matching rows, or null for a Delete, which removes them. */
	@SuppressWarnings("unchecked")
	public <T extends Model> ArrayList<T> execute() {
		String sql = (mDelete ? "DELETE FROM " : "SELECT * FROM ") + Model.table(mType)
				+ (mWhere == null ? "" : " WHERE " + mWhere)
				+ (mOrderBy == null ? "" : " ORDER BY " + mOrderBy)
				+ (mLimit == null ? "" : " LIMIT " + mLimit)
				+ (mOffset == null ? "" : " OFFSET " + mOffset);
		String[] args = new String[mArguments.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(mArguments[i]);
		}
		if (mDelete) {
			ActiveAndroid.getDatabase().execSQL(sql, args);
			return null;
		}
		ArrayList<T> rows = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T row = (T) mType.getDeclaredConstructor().newInstance();
				row.loadFromCursor(cursor);
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** The first matching row, or null. */
	public <T extends Model> T executeSingle() {
		ArrayList<T> rows = execute();
		return rows.isEmpty() ? null : rows.get(0);
	}
}
