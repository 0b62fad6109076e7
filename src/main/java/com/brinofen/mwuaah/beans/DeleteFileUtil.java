package com.brinofen.mwuaah.beans;

import java.io.File;

/**
 * Deletes a file, or a directory with everything under it (the clear-cache action).
 */
public class DeleteFileUtil {

	/**
	 * Returns false, without throwing, when the path is missing or cannot be removed.
	 */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
