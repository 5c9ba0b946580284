package com.welvaren.utils.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 *
 */
public class ReflectUtils {

	/**
	 * 设置一个静态变量的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param value 设置的值
	 */
	public static void setStaticField(String className,String fieldName,Object value) {
		// Empty names do nothing. Failures, including a non-static field, are printed and not
		// thrown.
		if(StringUtils.isEmpty(className) || StringUtils.isEmpty(fieldName)) {
			return;
		}
		try {
			Class<?> clazz = Class.forName(className);
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取一个静态Double变量的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return 类型Double值,没有或出错则为默认值
	 */
	public static double getStaticDoubleField(String className,String fieldName,double defValue) {
		try {
			// A field of another boxed type fails the cast and gives defValue. For example, an
			// Integer 3 returns defValue, not 3.0.
			return ((Double) getStaticField(className, fieldName, defValue)).doubleValue();
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * 获取一个静态Int变量的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return 类型Int值,没有或出错则为默认值
	 */
	public static int getStaticIntField(String className,String fieldName,int defValue) {
		try {
			return ((Integer) getStaticField(className, fieldName, defValue)).intValue();
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * 获取一个静态Boolean变量的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return 类型Boolean值,没有或出错则为默认值
	 */
	public static boolean getStaticBooleanField(String className,String fieldName,boolean defValue) {
		try {
			return ((Boolean) getStaticField(className, fieldName, defValue)).booleanValue();
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * 获取一个静态String变量的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return 类型String值,没有或出错则为默认值
	 */
	public static String getStaticStringField(String className,String fieldName,String defValue) {
		try {
			return (String) getStaticField(className, fieldName, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * 获取一个静态Field的值
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return Field值,没有或出错则为默认值
	 */
	public static Object getStaticField(String className,String fieldName,Object defValue) {
		// No loader, no constructor and a null receiver, so only static fields resolve.
		return getFieldValue(null, className, null, null, fieldName, true, defValue);
	}
	
	/**
	 * 获取一个Field的值
	 * @param loader ClassLoader类加载器
	 * @param className 类名
	 * @param fieldName Field名
	 * @param defValue 默认值
	 * @return Field值,没有或出错则为默认值
	 */
	public static Object getField(ClassLoader loader,String className,String fieldName,Object defValue) {
		// The field is read from an instance made by the no-argument constructor.
		return getFieldValue(loader, className, null, null, fieldName, false, defValue);
	}
	
	/**
	 * 获取字段值
	 * @param loader 类加载器
	 * @param className 类名
	 * @param paramClasses 类构造参数
	 * @param params 类构造参数默认值
	 * @param fieldName 字段名
	 * @param isStatic 是否是静态字段
	 * @param defValue 默认字段值
	 * @return 未找到或出现异常将返回默认值
	 */
	public static Object getFieldValue(ClassLoader loader, String className,Class<?>[] paramClasses, Object[] params,String fieldName, boolean isStatic, Object defValue) {
		Object ret = null;
		// When constructor types are given, params must match their count, or defValue is returned
		// without touching the class.
		boolean isCreateParamMatch =  paramClasses != null && paramClasses.length > 0 ? true : false;
		//校验输入
		if(!isCreateParamMatch || (params != null && params.length == paramClasses.length) || !isCreateParamMatch) {
			if(!StringUtils.isEmpty(className) && !StringUtils.isEmpty(fieldName)) {
				try {
					Class<?> clazz = null;
					if(loader != null) {
						// initialize is true, so the class's static initializers run on first
						// load.
						clazz =  Class.forName(className, true, loader);
					} else {
						clazz = Class.forName(className);
					}
					Object obj = null;
					// The constructor is looked up even for static reads, so a missing constructor
					// still yields defValue.
					if(paramClasses != null && paramClasses.length > 0) {
						Constructor<?> constructor = clazz.getConstructor(paramClasses);
						if(!isStatic) {
							obj = constructor.newInstance(params);
						}
					} else {
						if(!isStatic) {
							obj = clazz.newInstance();
						}
					}
					// Only fields declared on this class are found, not inherited ones, whatever
					// their access.
					Field field = clazz.getDeclaredField(fieldName);
					if(!field.isAccessible()) {
						field.setAccessible(true);
					}
					ret = field.get(obj);
				} catch (Exception e) {
				}
			}
		}
		// A field that holds null also returns defValue.
		return ret != null ? ret : defValue;
	}
	
	/**
	 * 调用一个未接收参数的静态方法
	 * @param className 类名
	 * @param methodName 方法名
	 * @param defValue 默认值
	 * @return 没有或出错则为默认值
	 */
	public static Object invokeStaticMethod(String className,String methodName,Object defValue) {
		// Empty type and argument arrays select the no-argument overload.
		return invokeMethodWithLoader(null, className, null, null, methodName, true, defValue, new Class[]{}, new Object[]{});
	}
	
	/**
	 * 调用一个接收参数的静态方法
	 * @param className 类名
	 * @param methodName 方法名
	 * @param defValue 默认值
	 */
	public static Object invokeStaticMethodWithArgs(String className,String methodName,Object defValue,Class<?>[] parameterTypes,Object... args) {
		return invokeMethodWithLoader(null, className, null, null, methodName, true, defValue, parameterTypes, args);
	}

	/**
	 * 调用方法链，返回未接收参数的方法返回值
	 * @param className 类名
	 * @param invoker 先调用的方法名，其返回值作为后一个方法的调用对象
	 * @param invokedMethodName 方法名
	 * @param defValue 默认值
	 * @return 出错则为默认值
	 */
	public static Object invokeMethodChain(String className,String invoker,String invokedMethodName,Object defValue) {
		// invoker runs on an instance from the no-argument constructor. The second method is
		// looked up on the class of invoker's result. Both must be public. A null result is
		// returned as null, not as defValue.
		Object result = null;
		try {
			Class<?> clazz = Class.forName(className);
			Object instanceObject = clazz.newInstance();
			Method invokerMethod = clazz.getMethod(invoker);
			Object invokeObject = invokerMethod.invoke(instanceObject);
			Method invokedMethod = invokeObject.getClass().getMethod(invokedMethodName);
			result = invokedMethod.invoke(invokeObject);
		} catch (Exception e) {
			return defValue;
		}
		return result;
	}
	
	/**
	 * 调用一个方法，接收参数.构造参数需按顺序赋值
	 * @param className 类名
	 * @param paramClass 构造函数参数类型数组
	 * @param params 构造函数参数数组
	 * @param methodName 调用方法名
	 * @param isStatic 是否是静态方法
	 * @param defValue 默认值
	 * @param parameterTypes 调用方法参数类型
	 * @param methodParams 调用方法参数值
	 * @return 将调用方法获取到的参数返回
	 */
	public static Object invokeMethod(String className,Class<?>[] paramClass,Object[] params,
			String methodName, boolean isStatic, Object defValue, Class<?>[] parameterTypes,Object... methodParams) {
		return invokeMethodWithLoader(null, className, paramClass, params, methodName, isStatic, defValue, parameterTypes, methodParams);
	}
	
	/**
	 * 调用一个方法，接收参数.构造参数需按顺序赋值
	 * @param loader 类加载器
	 * @param className 类名
	 * @param paramClass 构造函数参数类型数组
	 * @param params 构造函数参数数组
	 * @param methodName 调用方法名
	 * @param isStatic 是否是静态方法
	 * @param defValue 默认值
	 * @param parameterTypes 调用方法参数类型
	 * @param methodParams 调用方法参数值
	 * @return 将调用方法获取到的参数返回
	 */
	@SuppressWarnings("unchecked")
	public static Object invokeMethodWithLoader(ClassLoader loader, String className,Class<?>[] paramClass,
			Object[] params,String methodName, boolean isStatic, Object defValue, Class<?>[] parameterTypes,Object... methodParams) {
		Object ret = null;
		boolean isCreateParamMatch = paramClass != null && paramClass.length > 0 ? true : false;
		// Same constructor rule as getFieldValue: no types, or params of equal count.
		boolean isCreateMatched = !isCreateParamMatch || (params != null && params.length == paramClass.length) || !isCreateParamMatch;
		boolean isMethodParamMatch = parameterTypes != null && parameterTypes.length > 0 ? true : false;
		// Method arguments must equal parameterTypes in count, otherwise defValue is returned.
		boolean isMethodParamMatched = !isMethodParamMatch || (methodParams != null && methodParams.length == parameterTypes.length) || !isMethodParamMatch;
		//校验输入
		if(isCreateMatched && isMethodParamMatched) {
			if(!StringUtils.isEmpty(className) && !StringUtils.isEmpty(methodName)) {
				try {
					Class<?> clazz = null;
					if(loader != null) {
						clazz =  Class.forName(className, true, loader);
					} else {
						clazz = Class.forName(className);
					}
					Object obj = null;
					if(paramClass != null && paramClass.length > 0) {
						Constructor<?> constructor = clazz.getConstructor(paramClass);
						if(!isStatic) {
							obj = constructor.newInstance(params);
						}
					} else {
						if(!isStatic) {
							obj = clazz.newInstance();
						}
					}
					Method method = null;
					if(isMethodParamMatch) {
						// Only methods declared on this class are found, not inherited ones,
						// whatever their access.
						method = clazz.getDeclaredMethod(methodName, parameterTypes);
					} else {
						method = clazz.getDeclaredMethod(methodName);
					}
					if(!method.isAccessible()) {
						method.setAccessible(true);
					}
					// obj stays null when isStatic. Reflection ignores the receiver for static
					// methods, so clazz is passed only as a placeholder.
					if(obj != null) {
						if(isMethodParamMatch) {
							ret = method.invoke(obj, methodParams);
						} else {
							ret = method.invoke(obj);
						}
					} else {
						if(isMethodParamMatch) {
							ret = method.invoke(clazz, methodParams);
						} else {
							ret = method.invoke(clazz);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// A null return, including from a void method, gives defValue.
		return ret != null ? ret : defValue;
	}
}
