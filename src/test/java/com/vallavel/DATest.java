package com.vallavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class DATest {
	@Test
	public void openedListScreenShowsEmptyListText() {
		DA da = Robolectric.buildActivity(DA.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无数据,点击刷新", da.O.getText().toString());
		assertEquals(View.VISIBLE, da.O.getVisibility());
		assertEquals(View.GONE, da.F.getVisibility());
		assertTrue(da.K.isEmpty());
	}
}
