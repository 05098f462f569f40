/*
 * Builds a resource path under ccbDirectoryPath, with an optional subpath and extension, and
 * returns it only if that file exists.
 */
package com.cymemex.template.CCBReader;

import java.io.File;

public class CCBFileUtils {
	public String ccbDirectoryPath;

	private String pathForResource(String resource, String ext, String subpath) {
		String path;

		String dir;
		if (subpath != null && !subpath.equals("")) {
			dir = ccbDirectoryPath + subpath;
		} else {
			dir = ccbDirectoryPath;
		}

		if (ext != null && !ext.equals("")) {
			resource = resource + ext;
		}

		// Plain concatenation, so each part must carry its own separators.
		path = dir + resource;
		if (!(new File(path)).exists()) {
			path = null;
		}

		return path;
	}
}
