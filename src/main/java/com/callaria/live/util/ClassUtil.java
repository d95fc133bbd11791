/*
 * Offers two unrelated static helpers, a reflective deep copy and a package class scan. deepClone
 * passes one identity map through its recursion and registers each copy before filling it, so
 * cycles resolve to the copy in progress. Arrays, collections and maps are rebuilt element by
 * element, JDK objects go through serialization, and other objects are built and filled field by
 * field. getClasses turns a package name into a resource path, lists class files in file URLs and
 * loads each through addClass.
 */
package com.callaria.live.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类工具：对象深度克隆（按属性逐个克隆，对象不必可序列化）与按包名扫描类。
 */
public class ClassUtil {

	private static final Log logger = LogFactory.getLog(ClassUtil.class);

	/**
	 * Copies the whole object graph field by field, superclass fields included. Shared and cyclic
	 * references stay shared in the copy; immutable values (strings, boxed primitives, enums,
	 * classes) are kept as they are. Objects are created through their no-argument constructor;
	 * JDK types that are not collections, maps or arrays are copied by serialization.
	 */
	public static Object deepClone(Object obj) throws Exception {
		// IdentityHashMap compares keys by reference, so two equal but distinct objects still get
		// two distinct copies.
		return deepClone(obj, new IdentityHashMap<Object, Object>());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object deepClone(Object obj, Map<Object, Object> cloned) throws Exception {
		if (obj == null || isImmutable(obj))
			return obj;
		// A hit means the object is already copied, or is being copied higher up the recursion;
		// returning that copy is what stops infinite recursion on cycles.
		Object copy = cloned.get(obj);
		if (copy != null)
			return copy;
		Class<?> clazz = obj.getClass();
		if (clazz.isArray()) {
			int length = Array.getLength(obj);
			// The copy keeps the runtime component type, so a String[] stays a String[]; for
			// primitive arrays Array.set unwraps the boxed value Array.get returned.
			copy = Array.newInstance(clazz.getComponentType(), length);
			cloned.put(obj, copy);
			for (int i = 0; i < length; i++)
				Array.set(copy, i, deepClone(Array.get(obj, i), cloned));
			return copy;
		}
		if (obj instanceof Collection) {
			Collection collection = newCollection((Collection) obj);
			cloned.put(obj, collection);
			for (Object element : (Collection) obj)
				collection.add(deepClone(element, cloned));
			return collection;
		}
		if (obj instanceof Map) {
			Map map = newMap((Map) obj);
			cloned.put(obj, map);
			for (Object o : ((Map) obj).entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				map.put(deepClone(entry.getKey(), cloned), deepClone(entry.getValue(), cloned));
			}
			return map;
		}
		// Tested after the collection and map branches, so a JDK ArrayList or HashMap is rebuilt
		// element by element rather than serialized; a JDK object that is not Serializable is
		// shared, not copied.
		if (isJdkClass(clazz)) {
			copy = obj instanceof Serializable ? serialClone(obj) : obj;
			cloned.put(obj, copy);
			return copy;
		}
		Constructor<?> constructor;
		try {
			// Finds private and protected no-argument constructors too; setAccessible below lets
			// them be called.
			constructor = clazz.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			if (obj instanceof Serializable) {
				copy = serialClone(obj);
				cloned.put(obj, copy);
				return copy;
			}
			throw new InstantiationException("无法克隆" + clazz.getName() + "：没有无参构造方法，也不可序列化。");
		}
		constructor.setAccessible(true);
		copy = constructor.newInstance();
		cloned.put(obj, copy);
		// Walks from the concrete class up to, but excluding, Object, so inherited private fields
		// are copied; same-named fields in a class and its superclass are each copied at their own
		// level.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				field.set(copy, deepClone(field.get(obj), cloned));
			}
		}
		return copy;
	}

	private static boolean isImmutable(Object obj) {
		return obj instanceof String || obj instanceof Boolean || obj instanceof Character
				|| obj instanceof Byte || obj instanceof Short || obj instanceof Integer || obj instanceof Long
				|| obj instanceof Float || obj instanceof Double || obj instanceof BigInteger
				|| obj instanceof BigDecimal || obj instanceof Enum || obj instanceof Class;
	}

	private static boolean isJdkClass(Class<?> clazz) {
		// Decides by name prefix only: java.util.Date matches and is copied by serialization,
		// while a package named javaext does not, because the dot is part of the prefix.
		String name = clazz.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.")
				|| name.startsWith("jdk.");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Collection newCollection(Collection source) {
		// Reuses the source comparator; a null comparator means natural order in the new TreeSet.
		if (source instanceof SortedSet)
			return new TreeSet(((SortedSet) source).comparator());
		try {
			// Only a public no-argument constructor is used; a copy made by the fallback has a
			// different class from its source, for example an unmodifiable list becomes a
			// modifiable ArrayList.
			return source.getClass().getConstructor().newInstance();
		} catch (Exception e) {
			// Unmodifiable or fixed-size views have no public no-argument constructor.
			return source instanceof Set ? new LinkedHashSet() : new ArrayList();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map newMap(Map source) {
		if (source instanceof SortedMap)
			return new TreeMap(((SortedMap) source).comparator());
		try {
			return source.getClass().getConstructor().newInstance();
		} catch (Exception e) {
			return new LinkedHashMap();
		}
	}

	private static Object serialClone(Object obj) throws IOException, ClassNotFoundException {
		// Every object reachable from obj must be Serializable, or writeObject throws
		// NotSerializableException; objects inside this copy are not entered in the identity map,
		// so they are not shared with the rest of the copied graph.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Lists the top-level classes of a package (not its sub-packages), from class folders on the
	 * class path. Classes that cannot be loaded are logged and skipped.
	 */
	public static List<Class<?>> getClasses(String packageName) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = ClassUtil.class.getClassLoader();
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// The URL path is percent-encoded, so a folder named "my dir" arrives as
					// my%20dir and must be decoded; listFiles gives null when the path is not a
					// readable directory.
					File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
					if (files == null)
						continue;
					for (File file : files) {
						String name = file.getName();
						// Names containing '$' are nested or anonymous classes and are left out;
						// cutting the last 6 characters removes ".class", so Foo.class becomes
						// packageName.Foo.
						if (file.isFile() && name.endsWith(".class") && name.indexOf('$') < 0)
							addClass(classes, packageName + "." + name.substring(0, name.length() - 6), loader);
					}
				}
			}
		} catch (IOException e) {
			logger.warn("扫描包" + packageName + "中的类出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return classes;
	}

	private static void addClass(List<Class<?>> classes, String className, ClassLoader loader) {
		try {
			classes.add(Class.forName(className, false, loader));
		} catch (Throwable e) {
			logger.warn("加载类" + className + "失败。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}
}
