// Stands in for cocos2d-android's org.cocos2d.utils.PlistParser: reads an XML property list from the assets.
package org.cocos2d.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import android.util.Log;
import android.util.Xml;

public class PlistParser {
	/** The top-level dict of the plist, or null (logged) when it cannot be read. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parse(String path) {
		try {
			InputStream in = ContentHelper.sharedHelper().openInputStream(path);
			try {
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, null);
				int ev;
				while ((ev = p.next()) != XmlPullParser.START_TAG || p.getName().equals("plist")) {
					if (ev == XmlPullParser.END_DOCUMENT)
						return null;
				}
				return (HashMap<String, Object>) value(p);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("PlistParser", "cannot read plist " + path + ": " + e);
			return null;
		}
	}

	private static Object value(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key"))
					key = p.nextText();
				else
					map.put(key, value(p));
			}
			return map;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG)
				list.add(value(p));
			return list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return Boolean.valueOf(tag.equals("true"));
		}
		String text = p.nextText().trim();
		if (tag.equals("integer"))
			return Long.valueOf(text);
		if (tag.equals("real"))
			return Float.valueOf(text);
		return text;
	}
}
