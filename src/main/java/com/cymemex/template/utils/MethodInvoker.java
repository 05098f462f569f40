/*
 * Looks up a public method by name on the target's class once, at construction, and calls it
 * reflectively when execute runs. With a zero delay the call happens at once on the caller's
 * thread; otherwise it happens later on a Timer thread. The lookup only matches methods whose
 * parameters are all declared as Object, one per argument. Lookup and call failures are printed,
 * not thrown.
 */
package com.cymemex.template.utils;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class MethodInvoker {
	
	private Method method;
	
	private Object target;
	
	private Object[] args;
	
	private long delay;
	
	/**
	 * The delay is in milliseconds, as Timer.schedule expects.
	 */
	public MethodInvoker(Object target, String selector, long delay, Object... args) {
		this.target = target;
		this.delay = delay;
		this.args = args;
		method = createInvocation(target, selector, args);
	}
	
	public MethodInvoker(Object target, String selector) {
		// Passing null as the varargs array leaves args null, so the lookup asks for a method with
		// no parameters.
		this(target, selector, 0L, null);
	}
	
	public MethodInvoker(Object target) {
		this(target, null);
	}
	
	public void execute() {
		
		if(delay == 0L) {
			invoke();
		} else {
			// Each delayed call gets its own Timer, so the method runs on that timer's thread, not
			// on the caller's; the timer ends after the call.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					invoke();
					t.cancel();
				}
			}, delay);
		}
	}
	
	private void invoke() {
		assert(method != null);
		try {
			// A method with no parameters is called without arguments; otherwise the stored args
			// array supplies its parameters.
			if(method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
				method.invoke(target);
			} else {
				method.invoke(target, args);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	private Method createInvocation(Object target, String selector, Object... args) {
		Method invocation = null;
		Class<?> c = target.getClass();
		try {
			if(args == null || args.length == 0) {
				invocation = c.getMethod(selector);
			} else {
				// With two arguments this asks for selector(Object, Object), so a method declared
				// as selector(String, int) is not found.
				Class<?>[] partypes = new Class<?>[args.length];
				for (int i = 0; i < partypes.length;i++) {
					partypes[i] = Object.class;
				}
				invocation = c.getMethod(selector, partypes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return invocation;
	}
	
	/**
	 * This only affects later execute calls: zero runs the method at once, anything else schedules
	 * it.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}
	
	/**
	 * Returns true only if getMethod finds a public method, inherited ones included, with this
	 * name and argsLength Object parameters; any failure gives false.
	 */
	public static boolean respondsToMethod(Object target, String selector, int argsLength) {
		boolean response = false;
		Class<?> targetClass = target.getClass();
		try {
			if(argsLength == 0) {
				targetClass.getMethod(selector);
			} else {
				Class<?>[] partypes = new Class<?>[argsLength];
				for (int i = 0; i < partypes.length;i++) {
					partypes[i] = Object.class;
				}
				targetClass.getMethod(selector, partypes);
			}
			response = true;
		} catch (Exception ignore) {}
		
		return response;
	}
}
