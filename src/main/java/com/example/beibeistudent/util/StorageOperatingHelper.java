/*
 * Finds and creates this app's folders on external storage: a package folder at the storage root,
 * and under it the download/audio and download/pdf caches. Each path method returns null when
 * storage is not mounted or the folder cannot be created. checkDiskHasCached uses
 * getAudioOrPdfCachedAbsoluteDir to test whether a given file name is already cached.
 */
package com.example.beibeistudent.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 如果用于存储下载的audio文件或者缓存
 *
 */
public class StorageOperatingHelper {

	private static final String LOG_TAG = StorageOperatingHelper.class
			.getSimpleName();

	/**写外部存储器的权限**/
	private static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private static final String DOWNLOAD_RELATIVE_DIR = "download/";

	private static final String AUDIO_CACHED_RELATIVE_DIR = DOWNLOAD_RELATIVE_DIR + "audio/";
	private static final String PDF_CACHED_RELATIVE_DIR = DOWNLOAD_RELATIVE_DIR + "pdf/";

	/**
	 * This is appended directly to the storage root, so the folder sits at the top of external
	 * storage rather than inside an app-specific directory.
	 */
	private static String PACKAGE_RELATIVE_DIR = "com.example.beibeistudent" +"/";

	// 禁止实例化
	private StorageOperatingHelper() {

	}

	/**
	 * 获取外部存储路径
	 **/
	private static String getExternalStorageDir() {
		if (isExternalStorageAvailable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * 获取存放APP数据的包名
	 */
	private static String getAbsolutePackageDir() {
		if (isExternalStorageAvailable()) {
			File absolutePackagePath = new File(Environment.getExternalStorageDirectory() + "/" + PACKAGE_RELATIVE_DIR);
			if (!absolutePackagePath.exists()) {
				if (absolutePackagePath.mkdirs()) {
					return absolutePackagePath.toString();
				}
			} else {
				return absolutePackagePath.toString();
			}
		}
		return null;
	}

	/**
	 * 创建存储audio文件的缓存文件夹，音频文件存储的绝对路径
	 *
	 * @param type
	 *            cached path
	 */
	public static String getAudioOrPdfCachedAbsoluteDir(TYPE type) {
		// Any type other than AUDIO, that is PDF, selects the pdf folder. type must not be null,
		// because equals is called on it. Example: AUDIO resolves to the root plus
		// com.example.beibeistudent/download/audio.
		String cachedRelativeDir;
		if (type.equals(TYPE.AUDIO)) {
			cachedRelativeDir = AUDIO_CACHED_RELATIVE_DIR;
		} else {
			cachedRelativeDir = PDF_CACHED_RELATIVE_DIR;
		}
		String packageDir = getAbsolutePackageDir();
		if (packageDir != null) {

			// packageDir has no trailing slash, so one is added. The trailing slash of
			// cachedRelativeDir is dropped by File.
			File absoluteCachedDir = new File(packageDir + "/" + cachedRelativeDir);
			if (!absoluteCachedDir.exists()) {
				if (absoluteCachedDir.mkdirs()) {
					return absoluteCachedDir.toString();
				}
			} else {
				return absoluteCachedDir.toString();
			}
			
		}
		return null;
	}

	/**
	 * 查看外部存储是否可用
	 */
	private static boolean isExternalStorageAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证是否有写外存的权限
	 */
	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context
				.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 验证缓存路径上是否有当前缓存文件
	 * @param fileName 要验证的文件名字
	 */
	public static boolean checkDiskHasCached(String fileName,
	                                         TYPE type) {
		// Returns false both when the file is absent and when the folder cannot be found. Only the
		// folder's direct entries are compared, by exact name including the extension.
		boolean hasCached = false;
		String checkDiskHasCached = getAudioOrPdfCachedAbsoluteDir(type);
		if (TextUtils.isEmpty(checkDiskHasCached)) {
			Log.e(LOG_TAG, "checkDiskHasCached: checkDiskHasCached is null");
		} else {

			File checkDiskDir = new File(checkDiskHasCached);

			File[] cachedFiles = checkDiskDir.listFiles();
			if (cachedFiles != null) {
				for (int i = 0; i < cachedFiles.length; i++) {
					if (fileName.equals(cachedFiles[i].getName())) {
						hasCached = true;
						break;
					}
				}
			}
		}
		return hasCached;
	}

	public enum TYPE {
		PDF, AUDIO
	}

}
