/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal, served by no registry): a real SQLite store through
 * android.database.sqlite. One table per entity class, one column per field of a plain type (text,
 * numbers, booleans); the key is the field marked @Id, else the field named "id". A numeric key left
 * at 0 is given by SQLite on save and written back to the object; any other key is kept as given.
 * Where and order clauses are used as the app writes them. Only the members the app calls.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;

public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.getApplicationContext(), "afinal.db");
	}

	public void save(Object entity) {
		Field key = table(entity.getClass());
		ContentValues values = values(entity);
		if (isNumeric(key) && ((Number) get(key, entity)).longValue() == 0) {
			values.remove(key.getName());
			// afinal's own save leaves the object's key unset, and only its saveBindId writes the
			// generated key back. Here save always writes it back.
			long row = db.insertOrThrow(name(entity.getClass()), null, values);
			set(key, entity, row);
		} else {
			db.insertOrThrow(name(entity.getClass()), null, values);
		}
	}

	public void update(Object entity) {
		Field key = table(entity.getClass());
		db.update(name(entity.getClass()), values(entity), key.getName() + "=?",
				new String[] { String.valueOf(get(key, entity)) });
	}

	public void delete(Object entity) {
		Field key = table(entity.getClass());
		db.delete(name(entity.getClass()), key.getName() + "=?", new String[] { String.valueOf(get(key, entity)) });
	}

	public void deleteAll(Class<?> clazz) {
		table(clazz);
		db.delete(name(clazz), null, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return find(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return find(clazz, strWhere, null);
	}

	private <T> List<T> find(Class<T> clazz, String where, String orderBy) {
		table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(name(clazz), null, where, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T entity = newInstance(clazz);
				for (Field field : columns(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					Object value;
					if (type == String.class) {
						value = cursor.getString(index);
					} else if (type == boolean.class || type == Boolean.class) {
						value = cursor.getInt(index) != 0;
					} else if (type == double.class || type == Double.class) {
						value = cursor.getDouble(index);
					} else if (type == float.class || type == Float.class) {
						value = cursor.getFloat(index);
					} else {
						value = cursor.getLong(index);
					}
					set(field, entity, value);
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Creates the class's table once and returns its key field. */
	private Field table(Class<?> clazz) {
		Field key = key(clazz);
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(clazz)).append(" (");
			for (Field field : columns(clazz)) {
				sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
				if (field.equals(key)) {
					sql.append(isNumeric(key) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sql.append(", ");
			}
			sql.setLength(sql.length() - 2);
			db.execSQL(sql.append(')').toString());
		}
		return key;
	}

	private static String name(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static Field key(Class<?> clazz) {
		Field named = null;
		for (Field field : columns(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
			if (field.getName().equals("id") || field.getName().equals("_id")) {
				named = field;
			}
		}
		if (named == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id field and no field named id");
		}
		return named;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Fields of any other type get no column and are neither saved nor loaded,
				// including afinal's @ManyToOne and @OneToMany relations, whereas afinal stores a
				// many-to-one link as the other entity's key.
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
						&& sqlType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type.isPrimitive() && type != char.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static boolean isNumeric(Field key) {
		Class<?> type = key.getType();
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = get(field, entity);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Boolean) {
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(field.getName(), ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(field.getName(), ((Number) value).longValue());
			} else {
				values.put(field.getName(), value.toString());
			}
		}
		return values;
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets a value read back from SQLite, narrowed to the field's numeric type. */
	private static void set(Field field, Object entity, Object value) {
		Class<?> type = field.getType();
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == int.class || type == Integer.class) {
				value = n.intValue();
			} else if (type == short.class || type == Short.class) {
				value = n.shortValue();
			} else if (type == byte.class || type == Byte.class) {
				value = n.byteValue();
			} else if (type == float.class || type == Float.class) {
				value = n.floatValue();
			} else if (type == double.class || type == Double.class) {
				value = n.doubleValue();
			} else if (type == long.class || type == Long.class) {
				value = n.longValue();
			}
		}
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
		}
	}
}
