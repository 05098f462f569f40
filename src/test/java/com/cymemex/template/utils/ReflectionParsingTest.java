/*
 * Checks MethodInvoker, ClassConstructor and PrimitiveParser, which find methods, classes and
 * conversions by name or by runtime type. Target records every call. answer also stores its thread
 * and counts down done, so a delayed call can be awaited and its thread checked.
 */
package com.cymemex.template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ReflectionParsingTest {
	public static class Target {
		public final List<Object> calls = new ArrayList<Object>();
		public final CountDownLatch done = new CountDownLatch(1);
		/**
		 * volatile because a delayed call writes it on another thread and the test thread reads
		 * it.
		 */
		public volatile Thread thread;

		public void ping() {
			calls.add("ping");
		}

		public void answer(Object o) {
			calls.add(o);
			thread = Thread.currentThread();
			done.countDown();
		}
	}

	@Test
	public void invokerCallsSelectorByNameNowOrLaterAndEndsItsTimer() throws Exception {
		Target t = new Target();
		// A missing delay, or a delay of 0, runs the method on the calling thread before execute
		// returns; an unknown method name is ignored without an exception.
		new MethodInvoker(t, "ping").execute();
		new MethodInvoker(t, "answer", 0L, "now").execute();
		new MethodInvoker(t, "missing").execute();
		assertEquals("[ping, now]", t.calls.toString());
		// Matching goes by name and parameter count: answer takes one parameter, so a count of 2
		// finds nothing.
		assertTrue(MethodInvoker.respondsToMethod(t, "answer", 1));
		assertFalse(MethodInvoker.respondsToMethod(t, "answer", 2));

		Target later = new Target();
		// With a 50 ms delay execute returns before the call. The call then runs on another
		// thread, which must have ended once the call is done.
		new MethodInvoker(later, "answer", 50L, "later").execute();
		assertTrue(later.calls.isEmpty());
		assertTrue(later.done.await(5, TimeUnit.SECONDS));
		later.thread.join(5000);
		assertFalse(later.thread.isAlive());
	}

	@Test
	public void constructorAndParserHandleTheirTypes() {
		// Extra arguments go to a matching constructor; an unknown class name gives null rather
		// than an exception.
		assertEquals("ab", ClassConstructor.create("java.lang.StringBuilder", "ab").toString());
		assertTrue(ClassConstructor.create("java.util.ArrayList") instanceof ArrayList);
		assertNull(ClassConstructor.create("no.such.Type"));

		// Converting a double truncates it: 2.9 gives 2, not 3.
		assertEquals(2, PrimitiveParser.parseInt(2.9));
		assertEquals(7, PrimitiveParser.parseInt("7"));
		assertEquals("3", PrimitiveParser.parseString(3));
		assertEquals(1.5f, PrimitiveParser.parseFloat(1.5d), 0f);
		assertEquals(3f, PrimitiveParser.parseFloat(3), 0f);
		assertEquals(2.5, PrimitiveParser.parseDouble(2.5f), 0);
		assertEquals(0.25, PrimitiveParser.parseDouble("0.25"), 0);
	}
}
