package com.melrilin.lib.applib;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own data folders: the external files folder first (when mounted), then the internal one.
 */
public class ExternalStorage {
	/**
	 * Folder paths for name in a fixed order: external files dir, then internal files dir. The
	 * folders are not created here.
	 */
	public static List<String> getDataFolders(Context context, String name) {
		List<String> ret = new ArrayList<String>();
		File external = context.getExternalFilesDir(null);
		if (external != null) {
			ret.add(new File(external, name).getAbsolutePath());
		}
		ret.add(new File(context.getFilesDir(), name).getAbsolutePath());
		return ret;
	}

	/**
	 * The first folder of the list that exists or can be created and is writable, or null if none.
	 */
	public static String getStorageLocation(List<String> folders) {
		if (folders == null) return null;
		for (String folder : folders) {
			File dir = new File(folder);
			if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
				return dir.getAbsolutePath();
			}
		}
		return null;
	}
}
