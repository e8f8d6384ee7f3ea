package com.ixnodor.agent.app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * 反射工具类
 */
public class ReflectUtil {

	/**
	 * 缓存map大小上限，防止内存过大
	 */
	private static final int CLEAR_LIMIT = 50;
	
	/**
	 * 根据类对象，反射Field
	 * @param clazz 类对象
	 * @param fieldName Field字段名
	 * @return
	 */
	private static Field getDeclaredField(Class<?> clazz, String fieldName){
		// Returns null when the class has no such field, or when it cannot be made accessible.
		// Callers cannot tell these two cases apart.
		if(clazz == null || fieldName == null){
			return null;
		}
		Field field = null;
		try{
			field = clazz.getDeclaredField(fieldName);
			if(!field.isAccessible()){
				field.setAccessible(true);
			}
		}catch(Exception e){
			return null;
		}
		return field;
	}
	
	/**
	 * 获取field
	 * @param clazz 类对象
	 * @param fieldName Field字段名
	 * @return
	 */
	private static Field getField(Class<?> clazz, String fieldName){
		if(clazz == null || fieldName == null){
			return null;
		}
		Field field = null;
		try{
			// getField only finds public fields, including inherited ones. Non-public fields give
			// null here.
			field = clazz.getField(fieldName);
			if(!field.isAccessible()){
				field.setAccessible(true);
			}
		}catch(Exception e){
			return null;
		}
		return field;
	}
	
	
	/**
	 * 获取这个类的指定字段（不管是私有还是共有还是保护的，包括超类）
	 * @param clazz class 类对象
	 * @param fieldName 字段名
	 */
	private static Field getAnyField(Class<?> clazz, String fieldName){
		if(clazz == null || fieldName == null){
			return null;
		}
		
		try {
			Field field = clazz.getDeclaredField(fieldName);
			if(!field.isAccessible()){
				field.setAccessible(true);
			}
			return field;
		} catch (Exception e) {
			// The search goes up the superclass chain and stops before Object, so fields declared
			// on Object are never returned.
			if(clazz.getSuperclass() != Object.class && clazz.getSuperclass() != null){
				return getAnyField(clazz.getSuperclass(), fieldName);
			}
			return null;
		}
		
	}
	
	/**
	 * 根据类对象，反射Method
	 * @param clazz 类对象
	 * @param methodName Method名称
	 * @return
	 */
	private static Method getDeclaredMethod(Class<?> clazz, String methodName){
		// A null parameterTypes is treated by reflection as an empty list, so only the no-argument
		// overload is found.
		return getDeclaredMethod(clazz, methodName, null);
	}

	/**
	 * 根据类对象，反射Method
	 * @param clazz 类对象
	 * @param methodName Method名称
	 * @param parameterTypes 参数类型
	 * @return
	 */
	private static Method getDeclaredMethod(Class<?> clazz, String methodName,Class<?>[] parameterTypes){
		if(clazz == null || methodName == null){
			return null;
		}
		Method method = null;
		try{
			method = clazz.getDeclaredMethod(methodName,parameterTypes);
			if(!method.isAccessible()){
				method.setAccessible(true);
			}
		}catch(Exception e){
			return null;
		}
		return method;
	}
	
	/**
	 * 根据类对象，反射Method
	 * @param clazz 类对象
	 * @param methodName Method名称
	 */
	private static Method getMethod(Class<?> clazz, String methodName){
		return getMethod(clazz, methodName, null);
	}

	/**
	 * 根据类对象，反射Method
	 * @param clazz 类对象
	 * @param methodName Method名称
	 * @param parameterTypes 参数类型
	 */
	private static Method getMethod(Class<?> clazz, String methodName,Class<?>[] parameterTypes){
		if(clazz == null || methodName == null){
			return null;
		}
		Method method = null;
		try{
			method = clazz.getMethod(methodName,parameterTypes);
			if(!method.isAccessible()){
				method.setAccessible(true);
			}
		}catch(Exception e){
			return null;
		}
		
		return method;
	}
	
	/**
	 * 获取这个类的指定方法（不管是私有还是共有还是保护的，包括超类）
	 * @param clazz class 类对象
	 */
	private static Method getAnyMethod(Class<?> clazz, String methodName){
		return getAnyMethod(clazz, methodName, null);
	}
	
	/**
	 * 获取这个类的指定方法（不管是私有还是共有还是保护的，包括接口和超类）
	 * @param clazz class 类对象
	 * @param parameterTypes 参数类型
	 */
	private static Method getAnyMethod(Class<?> clazz, String methodName,Class<?>[] parameterTypes){
		if(clazz == null || methodName == null){
			return null;
		}
		
		// Search order is the declared methods of this class, then each interface recursively,
		// then the superclasses. The first match wins, so a declaration in an interface is
		// returned before one in a superclass.
		try {
			Method method = clazz.getDeclaredMethod(methodName,parameterTypes);
			if(!method.isAccessible()){
				method.setAccessible(true);
			}
			return method;
		} catch (Exception e) {
			//如果该类实现了接口，则从接口中获取方法
			Class<?>[] interfaces = clazz.getInterfaces();
			if(interfaces != null){
				for(Class<?> inter : interfaces){
					Method method = getAnyMethod(inter, methodName, parameterTypes);
					if(method != null){
						return method;
					}
				}
			}
			//递归，获取超类方法
			while(clazz.getSuperclass() != null){
				Method method = getAnyMethod(clazz.getSuperclass(), methodName, parameterTypes);
				if(method != null){
					return method;
				}
				clazz = clazz.getSuperclass();
			}
			return null;
		}
		
	}
	
	/**
	 * 该对象上field上的值
	 * @param invoker 目标对象
	 * @var field 字段
	 * @return 字段值
	 */
	public static Object getField(Object invoker, Field field){
		if(invoker == null || field == null){
			return null;
		}
		if(!field.isAccessible()){
			field.setAccessible(true);
		}
		
		try {
			return field.get(invoker);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 该对象上执行method
	 * @param invoker 目标对象
	 * @var method 方法
	 * @var args 方法参数
	 * @return 方法返回值
	 */
	public static Object invokeMethod(Object invoker, Method method, Object[] args){
		if(invoker == null || method == null){
			return null;
		}
		if(!method.isAccessible()){
			method.setAccessible(true);
		}
		
		try {
			if(args == null){
				return method.invoke(invoker);
			}else{
				return method.invoke(invoker, args);
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 该对象上获取Method对象
	 * @param cacheMap 缓存map
	 * @param invoker 目标对象
	 * @var methodName 方法名
	 * @return 方法对象
	 */
	public static Method getMethodFromCache(Map<String,Method> cacheMap, Object invoker,String methodName){
		return getMethodFromCache(cacheMap, invoker, methodName, null);
	}
	
	/**
	 * 该对象上获取Method对象
	 * @param cacheMap 缓存map
	 * @param invoker 目标对象
	 * @var methodName 方法名
	 * @var parameterTypes 参数类型
	 * @return 方法对象
	 */
	public static Method getMethodFromCache(Map<String,Method> cacheMap, Object invoker,String methodName,Class<?>[] parameterTypes){
		if(invoker == null){
			return null;
		}
		
		Class<?> clazz = invoker.getClass();
		String clazzName = clazz.getName();
		ClassLoader classLoader = clazz.getClassLoader();
		
		// The key is class name + member name + class loader hash. The same class name under
		// different loaders gets separate entries. Bootstrap classes have a null loader and get no
		// suffix. Given parameter types are part of the key, so each overload has its own entry.
		StringBuilder keyBuilder = new StringBuilder(clazzName).append(methodName);
		if(classLoader != null){
			keyBuilder.append(classLoader.hashCode());
		}
		if(parameterTypes != null){
			keyBuilder.append(Arrays.toString(parameterTypes));
		}
		String cacheKey = keyBuilder.toString();
		Method m = cacheMap.get(cacheKey);
		// Only successful lookups are cached. A missing member is searched again on every call.
		if(m == null){
			m = getAnyMethod(clazz, methodName, parameterTypes);
			if(m != null){
				// The whole map is dropped, not just one entry. With 51 entries, the next miss
				// clears the map and then stores its result, leaving 1 entry. So the map never
				// holds more than 51.
				if(cacheMap.size() > CLEAR_LIMIT){
					cacheMap.clear();
				}
				// The map is used unsynchronized here. If callers share it across threads, they
				// must pass a thread-safe Map.
				cacheMap.put(cacheKey, m);
			}
		}
		return m;
	}
	
	
	/**
	 * 该类上获取Method对象
	 * @param cacheMap 缓存map
	 * @param Clazz 类
	 * @var methodName 方法名
	 * @return 方法对象
	 */
	public static Method getMethodFromCache(Map<String,Method> cacheMap, Class<? extends Object> Clazz,String methodName){
		return getMethodFromCache(cacheMap, Clazz, methodName, null);
	}
	
	/**
	 * 该类上获取Method对象
	 * @param cacheMap 缓存map
	 * @param clazz 类
	 * @var methodName 方法名
	 * @var parameterTypes 参数类型
	 * @return 方法对象
	 */
	public static Method getMethodFromCache(Map<String,Method> cacheMap, Class<? extends Object> clazz,String methodName,Class<?>[] parameterTypes){
		if(clazz == null){
			return null;
		}
		
		String clazzName = clazz.getName();
		ClassLoader classLoader = clazz.getClassLoader();
		StringBuilder keyBuilder = new StringBuilder(clazzName).append(methodName);
		if(classLoader != null){
			keyBuilder.append(classLoader.hashCode());
		}
		if(parameterTypes != null){
			keyBuilder.append(Arrays.toString(parameterTypes));
		}
		String cacheKey = keyBuilder.toString();
		Method m = cacheMap.get(cacheKey);
		if(m == null){
			m = getAnyMethod(clazz, methodName, parameterTypes);
			if(m != null){
				if(cacheMap.size() > CLEAR_LIMIT){
					cacheMap.clear();
				}
				cacheMap.put(cacheKey, m);
			}
		}
		return m;
	}
	
	
	/**
	 * 从缓存中获取指定字段,包括父类的字段
	 * @param cacheMap 缓存map
	 * @param invoker 目标对象
	 * @var fieldName 字段名
	 * @return 字段对象
	 */
	public static Field getFieldFromCache(Map<String,Field> cacheMap, Object invoker,String fieldName){
		if(invoker == null){
			return null;
		}
		
		Class<?> clazz = invoker.getClass();
		String clazzName = clazz.getName();
		ClassLoader classLoader = clazz.getClassLoader();
		StringBuilder keyBuilder = new StringBuilder(clazzName).append(fieldName);
		if(classLoader != null){
			keyBuilder.append(classLoader.hashCode());
		}
		String cacheKey = keyBuilder.toString();
		Field field  = cacheMap.get(cacheKey);
		if(field == null){
			// The search starts from the runtime class of invoker, not from a declared type.
			// Subclass instances therefore get their own cache entries.
			field = getAnyField(invoker.getClass(), fieldName);
			if(field != null){
				if(cacheMap.size() > CLEAR_LIMIT){
					cacheMap.clear();
				}
				cacheMap.put(cacheKey, field);
			}
			
		}
		return field;
	}
	
	/**
	 * 从该类上获取指定字段,包括父类的字段
	 * @param cacheMap 缓存map
	 * @param Clazz 目标类
	 * @var fieldName 字段名
	 * @return 字段对象
	 */
	public static Field getFieldFromCache(Map<String,Field> cacheMap, Class<? extends Object> Clazz,String fieldName){
		if(Clazz == null){
			return null;
		}
		
		String clazzName = Clazz.getName();
		ClassLoader classLoader = Clazz.getClassLoader();
		StringBuilder keyBuilder = new StringBuilder(clazzName).append(fieldName);
		if(classLoader != null){
			keyBuilder.append(classLoader.hashCode());
		}
		String cacheKey = keyBuilder.toString();
		Field field  = cacheMap.get(cacheKey);
		if(field == null){
			field = getAnyField(Clazz, fieldName);
			if(field != null){
				if(cacheMap.size() > CLEAR_LIMIT){
					cacheMap.clear();
				}
				cacheMap.put(cacheKey, field);
			}
			
		}
		return field;
	}

	
}
