// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCCallFunc (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls the target's public method by name when reached; an exception of the callback is rethrown. */
public class CCCallFunc extends CCInstantAction {
	protected Object targetCallback;
	protected Method invocation;

	protected CCCallFunc(Object t, String selector, Class<?>[] paramTypes) {
		targetCallback = t;
		try {
			invocation = t.getClass().getMethod(selector, paramTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public method " + selector + " in " + t.getClass().getName(), e);
		}
		invocation.setAccessible(true);
	}

	/** Calls public void selector() of t. */
	public static CCCallFunc action(Object t, String selector) {
		return new CCCallFunc(t, selector, new Class<?>[0]);
	}

	@Override
	public void update(float t) {
		execute();
	}

	public void execute() {
		call();
	}

	void call(Object... args) {
		try {
			// A failing callback stops the tick here, unlike cocos2d-android, which catches the
			// exception, prints its stack trace and goes on.
			invocation.invoke(targetCallback, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException)
				throw (RuntimeException) c;
			if (c instanceof Error)
				throw (Error) c;
			throw new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
