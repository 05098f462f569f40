/*
 * Round-trips maps through JsonWriter and back through JsonParser. The first map holds only string
 * values: a negative number in text, a digit, and text with quotes, a backslash and a newline that
 * must survive escaping unchanged. The second holds a string list under "list".
 */
package com.cymemex.template.json;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonWriterTest {
	@Test
	public void parserReadsBackStageStarsAndUnlockedCharacters() {
		Map<String, Object> stars = new HashMap<String, Object>();
		stars.put("1", "-1");
		stars.put("2", "3");
		stars.put("3", "say \"hi\"\\\n");
		assertEquals(stars, new JsonParser(new JsonWriter(stars).toString()).getMap());

		Map<String, Object> unlock = new HashMap<String, Object>();
		unlock.put("list", new ArrayList<String>(Arrays.asList("char001", "char003")));
		Map<String, Object> back = new JsonParser(new JsonWriter(unlock).toString()).getMap();
		assertEquals(unlock, back);
		// Map equality compares lists by content only, so the concrete type of the parsed list is
		// checked separately.
		assertEquals(ArrayList.class, back.get("list").getClass());
	}
}
