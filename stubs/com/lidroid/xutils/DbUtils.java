// Stand-in for xUtils 2.x DbUtils (not served here): a small ORM over android.database.sqlite.
// One table per class (full class name, dots replaced by '_'), created when first saved to, with a
// column per plain non-static, non-transient field (String, numbers, boolean) of the class and
// its superclasses; other field types are not stored. A field named id (int or long) is the
// INTEGER PRIMARY KEY AUTOINCREMENT, filled in on save. A missing table reads as nothing found.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	// 每个数据库文件只有一个实例，按文件路径区分
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final Set<String> tables = new HashSet<String>();
	private boolean allowTransaction;

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private DbUtils(DaoConfig config) {
		database = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// A version change keeps every table here; the library drops all tables on a version
			// change when no upgrade listener is set.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DbUtils create(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		DbUtils db = instances.get(path);
		if (db == null) {
			db = new DbUtils(config);
			instances.put(path, db);
		}
		return db;
	}

	public static DbUtils create(Context context, String dbName) {
		DaoConfig config = new DaoConfig(context);
		config.setDbName(dbName);
		return create(config);
	}

	/** 为 true 时 saveAll 在一个事务里完成 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/**
	 * Goes through INSERT OR REPLACE, so an entity with a positive id overwrites that row, and the
	 * row id is written back into the id field; the library's save is a plain insert that writes
	 * the id back only in saveBindingId.
	 */
	public void save(Object entity) throws DbException {
		try {
			insert(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	public <T> T findFirst(Class<T> type) throws DbException {
		List<T> list = query(type, null, true);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return query(type, null, false);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getEntityType(), selector, false);
	}

	public void deleteAll(Class<?> type) throws DbException {
		String table = tableName(type);
		try {
			if (tableExists(table)) {
				database.execSQL("DELETE FROM \"" + table + "\"");
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	// ---------------- 内部实现 ----------------

	private void insert(Object entity) throws IllegalAccessException {
		Class<?> type = entity.getClass();
		List<Field> fields = columns(type);
		createTable(type, fields);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		Field idField = null;
		for (Field f : fields) {
			Object v = f.get(entity);
			if (isId(f)) {
				idField = f;
				if (v == null || ((Number) v).longValue() <= 0) {
					continue;// 新记录，由数据库生成 id
				}
			}
			names.append(names.length() == 0 ? "\"" : ",\"").append(f.getName()).append('"');
			marks.append(marks.length() == 0 ? "?" : ",?");
			values.add(v);
		}
		SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO \"" + tableName(type)
				+ "\" (" + names + ") VALUES (" + marks + ")");
		try {
			for (int i = 0; i < values.size(); i++) {
				Object v = values.get(i);
				if (v == null) {
					statement.bindNull(i + 1);
				} else if (v instanceof Boolean) {
					statement.bindLong(i + 1, (Boolean) v ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					statement.bindDouble(i + 1, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					statement.bindLong(i + 1, ((Number) v).longValue());
				} else {
					statement.bindString(i + 1, v.toString());
				}
			}
			long rowId = statement.executeInsert();
			if (idField != null) {
				if (idField.getType() == long.class || idField.getType() == Long.class) {
					idField.set(entity, rowId);
				} else {
					idField.set(entity, (int) rowId);
				}
			}
		} finally {
			statement.close();
		}
	}

	private <T> List<T> query(Class<T> type, Selector selector, boolean first) throws DbException {
		List<T> list = new ArrayList<T>();
		String table = tableName(type);
		List<Field> fields = columns(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
		String[] args = null;
		if (selector != null && selector.getColumn() != null) {
			String column = selector.getColumn();
			boolean known = false;
			for (Field f : fields) {
				known |= f.getName().equals(column);
			}
			if (!known) {
				throw new DbException("unknown column: " + column);
			}
			Object value = selector.getValue();
			sql.append(" WHERE \"").append(column).append("\" ").append(selector.getOp()).append(" ?");
			args = new String[] { value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value) };
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		Cursor cursor = null;
		try {
			// A missing table gives an empty list to both findAll calls, where the library returns
			// null; findFirst gives null either way.
			if (!tableExists(table)) {
				return list;
			}
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			cursor = database.rawQuery(sql.toString(), args);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(i);
		} else {
			return cursor.getFloat(i);
		}
	}

	private synchronized boolean tableExists(String table) {
		if (tables.contains(table)) {
			return true;
		}
		Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			if (cursor.moveToFirst()) {
				tables.add(table);
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	private synchronized void createTable(Class<?> type, List<Field> fields) {
		String table = tableName(type);
		if (tables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i == 0 ? "\"" : ", \"").append(f.getName()).append("\" ")
					.append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
		}
		database.execSQL(sql.append(")").toString());
		tables.add(table);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		return "id".equals(f.getName()) && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	/** 可存储的字段类型对应的列类型，其他类型返回 null（不存储） */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	/** 本类及父类中要存储的字段（子类的同名字段优先） */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null
						|| !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
