/*
 * Converts between Java values and the values held in JSON objects and arrays. toJSONObject and
 * toJSONArray marshal outgoing data: JSONable objects become their toJSON form, byte arrays become
 * arrays of Byte, and object arrays are converted recursively. fromJSONObject and fromJSONArray
 * rebuild JSONable objects from JSON objects, either for a given class or for the class named by a
 * javaClass member. The get helpers widen or narrow boxed numbers into one wrapper type and return
 * null for values they do not handle.
 */
package org.json;

import java.util.Vector;

public class JSONUtil {

	public static final byte[] JSONArray2bytes(JSONArray ja) {
		byte[] bytes;
		if (ja == null) {
			bytes = null;
		} else {
			// Each element must be a Byte, Short, Integer or Long, and only its low 8 bits are
			// kept, so 300 becomes 44.
			bytes = new byte[ja.length()];
			for (int i = 0; i < bytes.length; i++) {
				Object b = ja.opt(i);
				Integer value = getInteger(b);
				bytes[i] = value.byteValue();
			}
		}
		return bytes;
	}

	public static final JSONArray bytes2JSONArray(byte[] bs) {
		JSONArray ja;
		if (bs == null) {
			ja = null;
		} else {
			ja = new JSONArray();
			for (int i = 0; i < bs.length; i++) {
				// Bytes are stored boxed, so JSON output shows them as signed numbers from -128 to
				// 127.
				ja.put(new Byte(bs[i]));
			}
		}
		return ja;
	}

	public static final Boolean getBoolean(Object object) {
		if (object instanceof Boolean) {
			return ((Boolean) object);
		} else if (object instanceof String) {
			// Only the exact lowercase string true maps to TRUE; any other string gives FALSE, and
			// other types give null.
			return new Boolean("true".equals(object));
		}
		return null;
	}

	/**
	 * Standard Object (Byte, Short, Integer, Long) to
	 * java.lang.Integer object mapping function
	 * 
	 * @param object
	 * @return integer object
	 */
	public static final Integer getInteger(Object object) {
		Integer integer;
		if (object instanceof Byte) {
			Byte value = (Byte) object;
			integer = new Integer(value.byteValue());
		} else if (object instanceof Short) {
			Short value = (Short) object;
			integer = new Integer(value.shortValue());
		} else if (object instanceof Integer) {
			integer = (Integer) object;
		} else if (object instanceof Long) {
			Long value = (Long) object;
			// The long is cast to int, which keeps its low 32 bits, so 4294967297 becomes 1.
			integer = new Integer((int) value.longValue());
		} else {
			// Floating-point values, strings and all other objects give null.
			integer = null;
		}
		return integer;
	}

	public static final Long getLong(Object object) {
		Long l = null;
		if (object instanceof Byte) {
			Byte value = (Byte) object;
			l = new Long(value.byteValue());
		} else if (object instanceof Short) {
			Short value = (Short) object;
			l = new Long(value.shortValue());
		} else if (object instanceof Integer) {
			Integer value = (Integer) object;
			l = new Long(value.intValue());
		} else if (object instanceof Long) {
			l = (Long) object;
		}
		return l;
	}

	public static final Float getFloat(Object object) {
		Float f = null;
		if (object instanceof Float) {
			f = (Float) object;
		} else if (object instanceof Double) {
			Double d = (Double) object;
			f = new Float(d.floatValue());
		} else {
			// Integral boxes go through getLong, so an Integer 7 becomes 7.0f, while a long such
			// as 16777217 rounds to 16777216.0f.
			Long l = getLong(object);
			if (l != null) {
				f = new Float(l.floatValue());
			}
		}
		return f;
	}

	public static final Double getDouble(Object object) {
		Double d = null;
				
		// Unlike getFloat, this method checks every numeric box itself and returns null for
		// anything else.
		if (object instanceof Byte) {
			Byte value = (Byte) object;
			d = new Double(value.byteValue());
		} else if (object instanceof Short) {
			Short value = (Short) object;
			d = new Double(value.shortValue());
		} else if (object instanceof Integer) {
			Integer value = (Integer) object;
			d = new Double(value.intValue());
		} else if (object instanceof Long) {
			Long value = (Long) object;
			d = new Double(value.longValue());
		} else if (object instanceof Float) {
			Float value = (Float) object;
			d = new Double(value.floatValue());
		} else if (object instanceof Double) {
			d = (Double) object;
		}
		return d;
	}

	public static final String getString(Object object) {
		String s = null;
		if (object instanceof String) {
			s = (String) object;
		} else if (object == JSONObject.NULL) {
			s = null;
		}
		return s;
	}

	public static final JSONArray toJSONArray(Object[] args) throws JSONRpcException {
		JSONArray ja;
		if (args == null) {
			ja = null;
		} else {
			ja = new JSONArray();
			for (int i = 0; i < args.length; i++) {
				Object object = args[i];
				// Each element goes through toJSONObject, so nested arrays and JSONable objects
				// are converted too.
				ja.put(toJSONObject(object));
			}
		}
		return ja;
	}

	public static final JSONArray toJSONArray(Vector vector) throws JSONRpcException {
		JSONArray ja;
		if (vector == null) {
			ja = null;
		} else {
			ja = new JSONArray();
			for (int i = 0; i < vector.size(); i++) {
				Object object = vector.elementAt(i);
				ja.put(toJSONObject(object));
			}
		}
		return ja;
	}

	public static final Vector fromJSONArray(JSONArray ja, Class clazz) throws JSONRpcException {
		Vector vector;
		if (ja == null) {
			vector = null;
		} else {
			// Every element is decoded with the same class, and elements that are not JSON objects
			// pass through unchanged.
			vector = new Vector(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				vector.addElement(fromJSONObject(ja.opt(i), clazz));
			}
		}
		return vector;
	}

	public static final Object toJSONObject(Object object) throws JSONRpcException {
		Object value;
		if (object == null) {
			value = null;
		} else {
			try {
				// JSONable is tested first, so an object that is also an array uses its toJSON
				// form.
				if (object instanceof JSONable) {
					JSONable jsonable = (JSONable) object;
					value = jsonable.toJSON();
				} else if (object instanceof byte[]) {
					value = bytes2JSONArray((byte[]) object);
				} else if (object instanceof Object[]) {
					value = toJSONArray((Object[]) object);
				} else {
					// Strings, numbers, booleans, JSON values and all other objects are handed to
					// JSONArray or JSONObject unchanged.
					value = object;
				}
			} catch (JSONException e) {
				// Failures inside toJSON surface as CODE_ERR_MARSHALL.
				throw new JSONRpcException(JSONRpcException.CODE_ERR_MARSHALL, e.getMessage(), e);
			}
		}
		return value;
	}

	public static final Object fromJSONObject(Object object, Class clazz) throws JSONRpcException {
		Object value;
		// A null class gives null even for a non-null value.
		if (object == null || clazz == null) {
			value = null;
		} else {
			if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				// The target must implement JSONable and have an accessible no-argument
				// constructor, and the new instance is then filled by fromJSON.
				if (!JSONable.class.isAssignableFrom(clazz)) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, "not JSONable: " + clazz.getName(), null);
				}
				try {
					Object obj = clazz.newInstance();
					JSONable jsonable = (JSONable) obj;
					value = jsonable;
					jsonable.fromJSON(json);
				} catch (InstantiationException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				} catch (JSONException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				}
			} else {
				// Non-object values such as numbers, strings and arrays are returned without
				// conversion.
				value = object;
			}
		}
		return value;
	}

	/**
	 * JSONable object needs "javaClass" to identify its proper object
	 * 
	 * @param object
	 * @return
	 * @throws JSONRpcException
	 */
	public static final Object fromJSONObject(Object object) throws JSONRpcException {
		Object value;
		if (object == null) {
			value = null;
		} else {
			if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				try {
					String className = json.optString("javaClass");
					// Objects without a javaClass member are returned as plain JSONObjects.
					if (className != null && className.length() > 0) {
						// The named class is loaded without running its static initializer, using
						// the loader of JSONable, and must implement JSONable before it is
						// instantiated.
						Class javaClass = Class.forName(className, false, JSONable.class.getClassLoader());
						if (!JSONable.class.isAssignableFrom(javaClass)) {
							throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, "not JSONable: " + className, null);
						}
						Object obj = javaClass.newInstance();
						JSONable jsonable = (JSONable) obj;
						value = jsonable;
						jsonable.fromJSON(json);
					} else {
						value = object;
					}
				} catch (ClassNotFoundException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				} catch (InstantiationException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				} catch (JSONException e) {
					throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
				}
			} else {
				value = object;
			}
		}
		return value;
	}

}
