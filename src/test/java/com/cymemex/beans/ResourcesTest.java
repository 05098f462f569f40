package com.cymemex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

import com.cymemex.alienjaya.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void readsStringsAndRawDataThroughR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("Buy balloons", res.getString(res.getIdentifier("item_buy_title", "string", "com.cymemex.alienjaya")));
		assertTrue(res.getString(R.string.iab_msg_not_support).length() > 0);
		try (InputStream in = res.openRawResource(R.raw.character_info); Scanner s = new Scanner(in, "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("\"info\""));
		}
	}
}
