/*
 * Fills plain objects from org.json data by reflection. parseDataToEntity creates the instance,
 * then walks its class and superclasses and sets each field whose name is a key in the object.
 * convert picks the conversion from the field's declared type, and recurses into parseDataToEntity
 * for nested objects and into parseDataToCollection for arrays. The list methods run convert on
 * every element with the given class. Failures to create an instance, to convert a value or to
 * access a field are rethrown as JSONException.
 */
package cn.ixtato.icctv.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转实体：键名与字段名相同的字段取其值，嵌套的对象与列表按字段类型转换。
 * 非静态内部类（如 Uris.SubUrl）也可生成。
 */
public class ParseUtil {

	/** obj 中 key 对应的对象，没有时为 null */
	public static <T> T parseDataToEntity(JSONObject obj, String key, Class<T> clazz) throws JSONException {
		// optJSONObject gives null both for a missing key and for a value that is not an object.
		JSONObject data = obj.optJSONObject(key);
		return data == null ? null : parseDataToEntity(data, clazz);
	}

	public static <T> T parseDataToEntity(JSONObject obj, Class<T> clazz) throws JSONException {
		T entity = newInstance(clazz);
		// Walks up to, but not into, Object, so inherited fields are filled as well.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static, final and compiler-made fields (such as an inner class's link to its
				// outer instance) are skipped, as are absent keys and JSON nulls, so those fields
				// keep what the constructor gave them.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
						|| !obj.has(field.getName()) || obj.isNull(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				try {
					// The generic type goes along so that a List field knows its element class.
					field.set(entity, convert(obj.get(field.getName()), field.getType(), field.getGenericType()));
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
			}
		}
		return entity;
	}

	/** obj 中 key 对应的数组，没有时为 null */
	public static <T> ArrayList<T> parseDataToCollection(JSONObject obj, String key, Class<T> clazz)
			throws JSONException {
		// optJSONArray gives null both for a missing key and for a value that is not an array.
		JSONArray array = obj.optJSONArray(key);
		return array == null ? null : parseDataToCollection(array, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseDataToCollection(JSONArray array, Class<T> clazz) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// The class serves as its own generic type here; JSON null elements are added as null.
			list.add((T) convert(array.get(i), clazz, clazz));
		}
		return list;
	}

	private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		} else if (type == String.class) {
			// Order matters: a String target takes any value as text, so 12 becomes "12" and a
			// JSONObject becomes its JSON text.
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			// 12 and "12" both give 12; "1.9" gives 1, because intValue drops the fraction.
			return number(value).intValue();
		} else if (type == long.class || type == Long.class) {
			return number(value).longValue();
		} else if (type == double.class || type == Double.class) {
			return number(value).doubleValue();
		} else if (type == float.class || type == Float.class) {
			return number(value).floatValue();
		} else if (type == boolean.class || type == Boolean.class) {
			// true, "TRUE" and "1" give true; "yes", "0" and 2 give false.
			return value instanceof Boolean ? value : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
		} else if (type.isInstance(value)) {
			return value;
		} else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
			// A field declared List<Item> gives Item as the element class; a raw List, or an
			// element type that is not a plain class, falls back to Object, so its elements stay
			// raw JSON values.
			Type item = genericType instanceof ParameterizedType
					? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
			Class<?> itemClass = item instanceof Class ? (Class<?>) item : Object.class;
			return parseDataToCollection((JSONArray) value, itemClass);
		} else if (value instanceof JSONObject) {
			// Any other class is treated as a nested entity.
			return parseDataToEntity((JSONObject) value, type);
		}
		throw new JSONException("cannot convert " + value + " to " + type.getName());
	}

	private static Number number(Object value) throws JSONException {
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			String text = value.toString().trim();
			// Whole numbers parse as Long and all others as Double: "-7" gives a Long, while "2.5"
			// and "1e3" give a Double; "", "abc" or an integer too long for a long ends in the
			// JSONException below.
			return text.matches("-?\\d+") ? (Number) Long.valueOf(text) : (Number) Double.valueOf(text);
		} catch (NumberFormatException e) {
			throw new JSONException("not a number: " + value);
		}
	}

	/** 非静态内部类的外部实例为 null：实体只用自己的字段 */
	private static <T> T newInstance(Class<T> clazz) throws JSONException {
		try {
			// javac gives a non-static member class a constructor whose first parameter is the
			// outer instance; null is passed for it.
			boolean inner = clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
			Constructor<T> constructor = inner ? clazz.getDeclaredConstructor(clazz.getEnclosingClass())
					: clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return inner ? constructor.newInstance((Object) null) : constructor.newInstance();
		} catch (Exception e) {
			// Also reached when the class has no matching constructor taking no arguments.
			throw new JSONException("cannot create " + clazz.getName() + ": " + e);
		}
	}
}
