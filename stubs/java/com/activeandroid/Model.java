// Stand-in for ActiveAndroid (no registry serves it): a small working replacement over
// android.database.sqlite with only the members this app calls.
package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table named by the subclass's @Table, with a column per @Column field. Integer and
 * Boolean fields are stored as INTEGER (Boolean as 0 and 1), Float as REAL, String as TEXT. Each
 * table keeps its own row id in the column Id.
 */
public abstract class Model {
	private Long mId = null;

	/** Inserts the row the first time, and updates that same row afterwards. */
	public final void save() {
		String table = table(getClass());
		List<Field> fields = columns(getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field field : fields) {
			String separator = names.length() == 0 ? "" : ", ";
			String name = quote(field.getAnnotation(Column.class).name());
			names.append(separator).append(name).append(mId == null ? "" : " = ?");
			values.append(separator).append('?');
		}
		SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(mId == null
				? "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")"
				: "UPDATE " + table + " SET " + names + " WHERE Id = ?");
		try {
			for (int i = 0; i < fields.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, fields.get(i).get(this));
			}
			if (mId == null) {
				mId = statement.executeInsert();
			} else {
				statement.bindLong(fields.size() + 1, mId);
				statement.executeUpdateDelete();
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}

	/** Fills this model from the cursor's current row. */
	public final void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		try {
			for (Field field : columns(getClass())) {
				int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> type = field.getType();
				field.set(this, cursor.isNull(i) ? null
						: type == Integer.class ? (Object) cursor.getInt(i)
						: type == Float.class ? (Object) cursor.getFloat(i)
						: type == Boolean.class ? (Object) (cursor.getInt(i) != 0)
						: cursor.getString(i));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates the model's table when it is not there yet, and gives its quoted name. It runs before
	 * every statement, since a table created in a transaction that rolls back is gone again.
	 */
	public static String table(Class<? extends Model> type) {
		String table = quote(type.getAnnotation(Table.class).name());
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type)) {
			Class<?> fieldType = field.getType();
			sql.append(", ").append(quote(field.getAnnotation(Column.class).name()))
					.append(fieldType == Float.class ? " REAL" : fieldType == String.class ? " TEXT" : " INTEGER");
		}
		ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
		return table;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				fields.add(field);
			}
		}
		return fields;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
