// Stand-in for AToolDb, the database helper of the renamed afinal library (net.zhulin.android.atools,
// afinal's FinalDb), which no registry serves. Only what the app calls: create(Context) and
// save(Object). save() writes the object's simple fields as one row of a SQLite table named after
// its class, creating the table when it is missing.
package net.zhulin.android.atools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AToolDb {
	private static final String DB_NAME = "atools.db";
	private final SQLiteOpenHelper helper;

	private AToolDb(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are made on first save of each class.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Each call builds a new helper on the same database file, unlike afinal's FinalDb.create,
	 * which hands back one cached instance per database name.
	 */
	public static AToolDb create(Context context) {
		return new AToolDb(context);
	}

	public synchronized void save(Object entity) {
		if (entity == null) {
			return;
		}
		String table = entity.getClass().getName().replace('.', '_').replace('$', '_');
		List<Field> fields = simpleFields(entity.getClass());
		StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
				.append(" (_rowid INTEGER PRIMARY KEY AUTOINCREMENT");
		ContentValues values = new ContentValues();
		for (Field f : fields) {
			create.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			Object v;
			try {
				v = f.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			put(values, f.getName(), v);
		}
		create.append(')');
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(create.toString());
		db.insertOrThrow(table, null, values);
	}

	/** Non-static, non-transient fields of a storable type, from the class and its superclasses. */
	private static List<Field> simpleFields(Class<?> type) {
		List<Field> out = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| sqlType(f.getType()) == null || hasName(out, f.getName())) {
					continue;
				}
				f.setAccessible(true);
				out.add(f);
			}
		}
		return out;
	}

	private static boolean hasName(List<Field> fields, String name) {
		for (Field f : fields) {
			if (f.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
				|| t == Boolean.class || Date.class.isAssignableFrom(t)) {
			return "INTEGER";
		}
		return null;
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Boolean) {
			values.put(key, ((Boolean) v).booleanValue() ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(key, ((Date) v).getTime());
		} else if (v instanceof Float || v instanceof Double) {
			values.put(key, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(key, ((Number) v).longValue());
		} else {
			values.put(key, v.toString());
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
