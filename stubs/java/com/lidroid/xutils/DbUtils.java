package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's DbUtils: keeps entities in the SQLite file dir/dbName. An entity class
 * maps to the table named after its full class name ('.' as '_'), one column per non-static,
 * non-transient field of a simple type (String, char, boolean, byte, short, int, long, float,
 * double and their boxes), named like the field. An int (or long) field "id" is the
 * INTEGER PRIMARY KEY AUTOINCREMENT; save sets it to the new row's id when it was 0.
 */
public class DbUtils {

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dir, String dbName) {
		File folder = new File(dir);
		folder.mkdirs();
		// Opens a new database on each call, whereas xUtils 2 returns one cached DbUtils per
		// database name.
		return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(folder, dbName), null));
	}

	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			List<Field> fields = columns(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(type))).append(" (");
			ContentValues values = new ContentValues();
			Field key = null;
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ');
				if (isKey(f)) {
					key = f;
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
					if (((Number) f.get(entity)).longValue() == 0) {
						continue;
					}
				} else {
					sql.append(sqlType(f.getType()));
				}
				put(values, quote(f.getName()), f.get(entity));
			}
			db.execSQL(sql.append(')').toString());
			long rowId = db.insertOrThrow(quote(table(type)), key == null ? null : quote(key.getName()), values);
			// Writes the new row id back into the entity, which xUtils 2 does in saveBindingId but
			// not in save.
			if (key != null) {
				if (key.getType() == int.class) {
					key.setInt(entity, (int) rowId);
				} else {
					key.setLong(entity, rowId);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** All rows of the entity's table, in row order; an empty list when the table does not exist. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		// An empty list is returned for a missing table, where xUtils 2 returns null.
		List<T> list = new ArrayList<T>();
		try {
			if (!tableExists(entityType)) {
				return list;
			}
			List<Field> fields = columns(entityType);
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = db.query(quote(table(entityType)), null, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Field f : fields) {
						int index = cursor.getColumnIndex(f.getName());
						if (index >= 0 && !cursor.isNull(index)) {
							f.set(entity, read(cursor, index, f.getType()));
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			if (tableExists(entityType)) {
				db.delete(quote(table(entityType)), null, null);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(type) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static boolean isKey(Field f) {
		// Only a field named id becomes the key here; xUtils 2 also takes a field named _id or one
		// marked with @Id.
		return f.getName().equals("id") && (f.getType() == int.class || f.getType() == long.class);
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Boolean) {
			values.put(name, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(name, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(name, ((Number) v).longValue());
		} else {
			values.put(name, v.toString());
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			return s.isEmpty() ? '\0' : s.charAt(0);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getLong(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		return c.getInt(i);
	}
}
