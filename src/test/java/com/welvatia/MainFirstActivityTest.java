/*
 * Robolectric test: taking MainFirstActivity through setup() (create, start, resume) must start
 * EntryActivity with ACTION_MAIN and leave the launcher finishing.
 */
package com.welvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.cymemex.beans.EntryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFirstActivityTest {
	@Test
	public void launchOpensEntryActivityAndFinishes() {
		MainFirstActivity launcher = Robolectric.buildActivity(MainFirstActivity.class).setup().get();
		// Robolectric gives null here if nothing was started, so the next line would then fail
		// with a NullPointerException rather than an assertion message.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(launcher.isFinishing());
	}
}
