package com.cymemex.template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesWrapperTest {
	@Test
	public void defaultsThenReadsBackWhatWasPut() {
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(RuntimeEnvironment.getApplication());
		assertNull(sp.getString("character"));
		assertEquals("''", sp.getString("facebookInviteList", "''"));
		assertEquals(0, sp.getInt("point"));
		assertEquals(-1, sp.getInt("item", -1));
		assertEquals(0L, sp.getLong("lastCurrentTime"));
		assertEquals(-1L, sp.getLong("lastCurrentTime", -1L));
		assertFalse(sp.getBoolean("isWrittenReview"));
		assertTrue(sp.getBoolean("soundEffect", true));

		sp.putString("character", "char002");
		sp.putInt("point", 120);
		sp.putLong("lastCurrentTime", 1234567890123L);
		sp.putBoolean("soundEffect", false);
		sp = SharedPreferencesWrapper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("char002", sp.getString("character", null));
		assertEquals(120, sp.getInt("point", -1));
		assertEquals(1234567890123L, sp.getLong("lastCurrentTime"));
		assertFalse(sp.getBoolean("soundEffect", true));
	}
}
