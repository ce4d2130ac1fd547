/*
 * Joins path parts with exactly one File.separator between them; joinPath("/root",
 * "/inspection_a") gives "/root/inspection_a", an empty first part returns the second unchanged,
 * and an empty second part returns the first.
 */
package com.dravanex.checklist.helper.bitmap;

import java.io.File;

public class PathUtils {
	public static String joinPath(String path1, String path2, String path3){
		String newPath = joinPath(path1,path2);
		return joinPath(newPath,path3);
	}
	
	public static String joinPath(String path1, String path2){
		if (path1 == null || path1.length() <= 0) {
			return path2 == null ? null : path2;
		}
		if (path2 != null && path2.length() > 0) {
			if (!path1.endsWith(File.separator)) {
				path1 = path1 + File.separator;
			}
			if (path2.startsWith(File.separator)) {
				path2 = path2.substring(File.separator.length());
			}
			path1 = path1 + path2;
		}
		return path1;
	}
}
