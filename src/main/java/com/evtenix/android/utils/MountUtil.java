/*
 * Finds writable storage volumes. It lists the entries of /storage, or of /mnt when /storage does
 * not exist, and keeps each entry where a test directory can be created and removed again.
 */
package com.evtenix.android.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂载工具类
 * 
 */
public class MountUtil {
	private static final File FILE_MNT = new File("/mnt");
	private static final File FILE_STORAGE = new File("/storage");

	/**
	 * 获取外部存储分区
	 * 
	 * 
	 */
	public static List<File> getStorages() {
		File[] mountPoints = FILE_STORAGE.exists() ? FILE_STORAGE.listFiles()
				: FILE_MNT.listFiles();
		// listFiles returns null when the directory cannot be read, which yields an empty list.
		List<File> storages = new ArrayList<File>(mountPoints != null ? mountPoints.length : 0);
		if (mountPoints != null) {
			for (File storage : mountPoints) {
				if (canWrite(storage)) {
					storages.add(storage);
				}
			}
		}
		return storages;
	}

	/**
	 * 判断分区是否可以写入
	 * 
	 * 
	 */
	public static boolean canWrite(File dir) {
		boolean flag = false;
		if (dir != null && dir.exists()) {
			String temp = "." + System.currentTimeMillis();
			File tempFile = new File(dir, temp);
			// A volume counts as writable only when both mkdir and the following delete succeed; a
			// failed delete reports false.
			flag = tempFile.mkdir();
			if (flag) {
				flag = tempFile.delete();
			}
		}
		return flag;
	}
}
