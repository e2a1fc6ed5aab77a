/*
 * Maps objects to tables by reflection: columns lists the public, non-static, non-transient fields
 * whose type columnType knows, walking up the superclasses to Object, and every table also gets an
 * autoincrement id column. db opens the writable database and creates a class's table the first
 * time this instance uses that class, and every query, delete and insert goes through it. values
 * turns an object into a row, and read builds an object back from a cursor row using the class's
 * no-argument constructor. Failures reach the caller as DbException.
 */
package com.ixnezo.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps objects in SQLite: one table per class (its name with '_' for '.'), one column per
 * public instance field of a simple type, named as the field ("c_" before a name that SQL keeps
 * for itself, e.g. index gives c_index).
 */
public class DbUtils {
	/**
	 * Field names that match these, ignoring case, get the c_ prefix in every statement, so writes
	 * and reads use the same column.
	 */
	private static final Set<String> SQL_WORDS = new HashSet<String>(Arrays.asList(
			"index", "order", "group", "table", "select", "where", "from", "values", "default", "key", "check"));
	private final SQLiteOpenHelper helper;
	/**
	 * Classes whose CREATE TABLE IF NOT EXISTS has already run on this instance; the lock keeps
	 * two threads from both running it for one class.
	 */
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
		// onCreate does nothing because tables are made on demand; on a version change only the
		// listener runs, and it receives this DbUtils.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
				}
			}
		};
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		return new DbUtils(context, dbName, dbVersion, listener);
	}

	private static String tableName(Class<?> type) {
		// com.a.B becomes com_a_B; statements put the name in double quotes.
		return type.getName().replace('.', '_');
	}

	private static String columnName(Field f) {
		return SQL_WORDS.contains(f.getName().toLowerCase()) ? "c_" + f.getName() : f.getName();
	}

	/**
	 * Any other type gives null, which keeps that field out of the table.
	 */
	private static String columnType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		} else if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> ret = new ArrayList<Field>();
		// Fields of the subclass come before those of its superclasses.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& columnType(f.getType()) != null) {
					ret.add(f);
				}
			}
		}
		return ret;
	}

	private SQLiteDatabase db(Class<?> type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		synchronized (createdTables) {
			if (!createdTables.contains(type)) {
				// IF NOT EXISTS leaves a table that is already in the database unchanged.
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
						.append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : columns(type)) {
					sql.append(", \"").append(columnName(f)).append("\" ").append(columnType(f.getType()));
				}
				db.execSQL(sql.append(')').toString());
				createdTables.add(type);
			}
		}
		return db;
	}

	/**
	 * Booleans are stored as 1 or 0, floats and doubles as doubles, other numbers as longs, byte
	 * arrays as blobs and null as SQL NULL; any other value is written as its toString.
	 */
	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			Object v = f.get(entity);
			String col = columnName(f);
			if (v == null) {
				cv.putNull(col);
			} else if (v instanceof Boolean) {
				cv.put(col, (Boolean) v ? 1 : 0);
			} else if (v instanceof Number) {
				if (v instanceof Float || v instanceof Double) {
					cv.put(col, ((Number) v).doubleValue());
				} else {
					cv.put(col, ((Number) v).longValue());
				}
			} else if (v instanceof byte[]) {
				cv.put(col, (byte[]) v);
			} else {
				cv.put(col, v.toString());
			}
		}
		return cv;
	}

	/**
	 * Needs a no-argument constructor; a column that is missing from the result or NULL leaves the
	 * field at its constructed value. Booleans read back as non-zero, and bytes through an int
	 * cast.
	 */
	private static Object read(Cursor c, Class<?> type) throws Exception {
		Object entity = type.newInstance();
		for (Field f : columns(type)) {
			int i = c.getColumnIndex(columnName(f));
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, c.getLong(i));
			} else if (t == short.class || t == Short.class) {
				f.set(entity, c.getShort(i));
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) c.getInt(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, c.getInt(i) != 0);
			} else if (t == float.class || t == Float.class) {
				f.set(entity, c.getFloat(i));
			} else if (t == double.class || t == Double.class) {
				f.set(entity, c.getDouble(i));
			} else if (t == String.class) {
				f.set(entity, c.getString(i));
			} else if (t == byte[].class) {
				f.set(entity, c.getBlob(i));
			}
		}
		return entity;
	}

	/**
	 * Builds the SELECT from the selector: the where clause with its bind arguments, then ORDER BY
	 * and LIMIT as the text given. Any failure, table creation included, is rethrown as
	 * DbException, and the cursor is closed even if reading a row fails.
	 */
	public List<?> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(type)).append('"');
		WhereBuilder where = selector.getWhere();
		if (where != null) {
			sql.append(" WHERE ").append(where.getSql());
		}
		if (selector.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(selector.getOrderBy());
		}
		if (selector.getLimit() != null) {
			sql.append(" LIMIT ").append(selector.getLimit());
		}
		List<Object> ret = new ArrayList<Object>();
		try {
			Cursor c = db(type).rawQuery(sql.toString(), where == null ? null : where.getArgs());
			try {
				while (c.moveToNext()) {
					ret.add(read(c, type));
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		// Asks for one row through selector.limit(1); the result is cast to the caller's type
		// unchecked, so a wrong T fails where the value is used.
		List<?> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : (T) list.get(0);
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		try {
			// A null where deletes every row of the table.
			db(type).delete("\"" + tableName(type) + "\"", where == null ? null : where.getSql(),
					where == null ? null : where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Stores each object as a new row. */
	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		// SQLiteOpenHelper returns the same writable database for every class, so all inserts
		// share this transaction; each element's own class picks its table.
		SQLiteDatabase db = db(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object e : entities) {
				// insertOrThrow stops the loop at the first failed insert, and the transaction
				// then ends without being marked successful, so no row of the list is kept.
				db(e.getClass()).insertOrThrow("\"" + tableName(e.getClass()) + "\"", null, values(e));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}
}
