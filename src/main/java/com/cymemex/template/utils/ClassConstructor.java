/*
 * Creates objects by class name through reflection, returning null and printing the exception on
 * any failure.
 */
package com.cymemex.template.utils;

import java.lang.reflect.Constructor;

public class ClassConstructor {

	@SuppressWarnings("unchecked")
	public static Object create(String className, Object ...params) {
		Object res = null;
		try {
			Class cls = Class.forName(className);
			// Types come from the arguments' runtime classes, so a public constructor must declare
			// exactly those: an int parameter won't match an Integer argument, and a null argument
			// gives null.
			Class[] partypes = new Class[params.length];
			for (int i=0; i<partypes.length; i++) {
				partypes[i] = params[i].getClass();
			}
			Constructor ct = cls.getConstructor(partypes);
			res = ct.newInstance(params);
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	public static Object create(String className) {
		Object res = null;
		try {
			Class cls = Class.forName(className);
			Constructor ct = cls.getConstructor();
			res = ct.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

}
