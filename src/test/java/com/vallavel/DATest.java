/*
 * Starts DA with Robolectric, idles the main looper and checks DA's fields O, F and K. It then
 * sends a ListResultHandler message whose what is 1, whose object is a three-item list and whose
 * data bundle holds a "total" of 3, and expects N to count three entries and O to be hidden.
 */
package com.vallavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.Message;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class DATest {
	@Test
	public void openedListScreenShowsEmptyListText() {
		DA da = Robolectric.buildActivity(DA.class).setup().get();
		// Idling runs work that setup posted to the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无数据,点击刷新", da.O.getText().toString());
		assertEquals(View.VISIBLE, da.O.getVisibility());
		assertEquals(View.GONE, da.F.getVisibility());
		assertTrue(da.K.isEmpty());

		// a list with all its entries hides the empty text
		Message msg = new ListResultHandler(da).obtainMessage(1, Arrays.asList("c", "a", "b"));
		// getData creates the message's bundle, so "total" travels with the list.
		msg.getData().putInt("total", 3);
		msg.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// The message is handled during the idle above, and all three entries are counted.
		assertEquals(3, da.N.getCount());
		assertEquals(View.GONE, da.O.getVisibility());
	}
}
