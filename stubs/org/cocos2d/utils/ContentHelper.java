// Stands in for cocos2d-android's org.cocos2d.utils.ContentHelper: opens files from the director's activity assets.
package org.cocos2d.utils;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;

public class ContentHelper {
	private static final ContentHelper sharedHelper = new ContentHelper();

	public static ContentHelper sharedHelper() {
		return sharedHelper;
	}

	public InputStream openInputStream(String path) throws IOException {
		return CCDirector.sharedDirector().getActivity().getAssets().open(path);
	}
}
