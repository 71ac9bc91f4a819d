/*
 * Finds an internal and an external storage root and builds the directories the guid code stores
 * files in, caching each result in static fields for the life of the process. getGuidPath and
 * getOriginPath go through initInternalPath. On API 19 and later it takes the first app-specific
 * external files directory and, through resetPath, climbs back to the volume root when a probe
 * file can be written there. getExtGuidPath builds a list of mount points from StorageManager plus
 * fixed paths and keeps the first writable one that is not the same volume as sdCardPath, so the
 * internal root has to be resolved first. The other static helpers test strings and delete files.
 */
package com.ellaza.android.guid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public final class SDCardUtil {

	// Internal storage root
	private static String sdCardPath;

	// External (removable) storage root
	private static String extSdCardPath;

	// guid directory on internal storage
	private static String guidPath;

	// guid directory on external storage
	private static String extGuidPath;


	/**
	 * Cached as sdCardPath plus /guid/origin, built by getOriginPath on first use.
	 */
	private static String originPath;

	// Candidate mount points checked for external storage
	private static List<String> candidatePaths = new LinkedList<String>();

	/**
	 * Strips the app-specific files suffix from the path when the remaining
	 * root is writable; otherwise returns the path unchanged.
	 */
	private static final String resetPath(Context context, String sdcardPath) {
		// For example, /storage/emulated/0/Android/data/<package>/files becomes
		// /storage/emulated/0 if a probe file named after the current millis can be created and
		// deleted there. If creation fails or throws, the app-specific path is kept.
		String realPath = sdcardPath.replace("/Android/data/"
				+ context.getPackageName() + "/files", "");
		File test = new File(realPath, System.currentTimeMillis() + ".txt");
		try {
			boolean created = test.createNewFile();
			if (created) {
				test.delete();
				return realPath;
			}
		} catch (Exception e) {
			if (GuidLog.isEnabled()) {
				GuidLog.logErrorThrowable("SDCardUtil", "resetPath err:", e);
			}
		}
		return sdcardPath;
	}

	private static void initInternalPath(Context context) {
		// Resolves only once, so later calls keep the first non-empty value. If every branch
		// fails, sdCardPath stays null.
		if (TextUtils.isEmpty(sdCardPath)) {
			// Below API 19 getExternalFilesDirs is unavailable, so the shared external storage
			// root is used directly.
			if (Build.VERSION.SDK_INT < 19) {
				if (isSdCardMounted()) {
					sdCardPath = (Environment.getExternalStorageDirectory()
							.getAbsolutePath());
				}
			} else {
				try {
					File[] files = context.getExternalFilesDirs(null);
					if (files != null && files.length > 0) {
						// Entry 0 is the primary volume. It can be null when that storage is
						// unavailable, which leaves sdCardPath unset.
						if (files[0] != null) {
							sdCardPath = resetPath(context, files[0].getAbsolutePath());
						}

					}
				} catch (Exception e) {
					if (GuidLog.isEnabled()) {
						GuidLog.logErrorThrowable("SDCardUtil",
								"initSDCardPath err:", e);
					}
					// Fall back to the legacy external storage directory
					if (isSdCardMounted()) {
						sdCardPath = (Environment.getExternalStorageDirectory()
								.getAbsolutePath());
					}
				}
			}
		}
		if (GuidLog.isEnabled()) {
			GuidLog.logError("SDCardUtil",
					"initSDCardPath \u5185\u7f6e\u5361 init finished\uff0csdCardPath=" + sdCardPath);
		}
	}

	@SuppressLint("InlinedApi")
	private static List<String> getStoragePaths(Context context) {

		// Returned as a mutable list because getExtGuidPath appends fixed mount points to it.
		List<String> paths = new LinkedList<String>();
		// Volume enumeration runs only from API 13, so older devices rely on the fixed candidates
		// alone.
		if (Build.VERSION.SDK_INT < 13) {
			return paths;
		}
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumeList and StorageVolume.getPath are reached by reflection. On any failure
			// the list keeps whatever paths were added before the exception.
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = Class.forName("android.os.storage.StorageVolume")
					.getMethod("getPath");
			Object[] volumeList = (Object[]) getVolumeList.invoke(sm);
			if (volumeList != null && volumeList.length > 0) {
				for (Object volume : volumeList) {
					String path = (String) getPath.invoke(volume);
					paths.add(path);
				}
			}
		} catch (Exception e) {
			if (GuidLog.isEnabled()) {
				GuidLog.logErrorThrowable("SDCardUtil", "getSdcard2Paths err:",
						e);
			}
		}
		return paths;
	}

	public static boolean isWritable(String sdcardPath) {
		boolean result = false;
		File file = new File(sdcardPath);
		// A missing path gives false, as does an existing one this process cannot write to.
		if (file.exists() && file.canWrite()) {
			result = true;
		}
		return result;
	}

	private static boolean isBlank(String value) {
		// A whitespace-only string counts as blank.
		return value == null || "".equals(value.trim());
	}

	private static boolean isSameSdcard(String sdcard1, String sdcard2) {
		try {
			if (GuidLog.isEnabled()) {
				GuidLog.logError("SDCardUtil",
						"isSameSdcard   sdcard1=" + sdcard1 + ",sdcard2="
								+ sdcard2);
			}
			// Two paths count as one volume only when total size, free size and canonical path all
			// match. The first mismatch returns false.
			long size1 = getSdcardSize(sdcard1);
			long size2 = getSdcardSize(sdcard2);
			if (size1 != size2) {
				return false;
			}
			long available1 = getAvailableSize(sdcard1);
			long available2 = getAvailableSize(sdcard2);
			if (available1 != available2) {
				return false;
			}
			File file1 = new File(sdcard1);
			File file2 = new File(sdcard2);

			if (file1.exists() && file2.exists()) {
				String cano1 = file1.getCanonicalPath();
				String cano2 = file2.getCanonicalPath();
				return cano1.equals(cano2);
			} else {
				return false;
			}

		} catch (Exception e) {
			if (GuidLog.isEnabled()) {
				GuidLog.logErrorThrowable("SDCardUtil",
						"isSameSdcard   err:", e);
			}
			// An exception, for example from getAvailableSize on an unreadable path, is treated as
			// the same volume, so getExtGuidPath skips that candidate.
			return true;
		}
	}

	private static long getSdcardSize(String sdPath) {
		long allSize = 0;
		try {
			StatFs statFs = new StatFs(sdPath);
			long blocSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			// Returns 0 when StatFs fails, so two unreadable paths tie on total size and go on to
			// getAvailableSize.
			allSize = blockCount * blocSize;
		} catch (Exception e) {
			if (GuidLog.isEnabled()) {
				GuidLog.logErrorThrowable("SDCardUtil", "getSdcardSize err:",
						e);
			}
		}
		return allSize;
	}

	private static long getAvailableSize(String sdPath) {
		// Unlike getSdcardSize this does not catch, so a StatFs failure reaches the catch in
		// isSameSdcard.
		StatFs stat = new StatFs(sdPath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	
	protected static String getOriginPath(Context context) {
		
		if (TextUtils.isEmpty(originPath)) {
			if (TextUtils.isEmpty(sdCardPath)) {
				SDCardUtil.initInternalPath(context);
			}
			// Uses sdCardPath as it stands. If it could not be resolved, Java string concatenation
			// makes the result start with "null".
			originPath = sdCardPath + "/guid/origin";
		}
		return originPath;
	}

	/**
	 * guid directory on internal storage: &lt;sdCardPath&gt;/mapbar/guid
	 */
	protected static String getGuidPath(Context context) {
		if (TextUtils.isEmpty(guidPath)) {
			initInternalPath(context);
			guidPath = sdCardPath + "/mapbar/guid";
		}
		return guidPath;
	}

	/**
	 * guid directory on external storage: &lt;extSdCardPath&gt;/mapbar/guid
	 */
	protected static String getExtGuidPath(Context context) {
		if (TextUtils.isEmpty(extGuidPath)) {
			// Replaces any earlier list. The volumes reported by StorageManager come first and are
			// tried before the fixed mount points.
			candidatePaths = getStoragePaths(context);
			candidatePaths.add("/mnt/emmc");
			candidatePaths.add("/mnt/extsdcard");
			candidatePaths.add("/mnt/ext_sdcard");
			candidatePaths.add("/sdcard-ext");
			candidatePaths.add("/mnt/sdcard-ext");
			candidatePaths.add("/sdcard2");
			candidatePaths.add("/sdcard");
			candidatePaths.add("/mnt/sdcard2");
			candidatePaths.add("/mnt/sdcard");
			candidatePaths.add("/sdcard/sd");
			candidatePaths.add("/sdcard/external");
			candidatePaths.add("/flash");
			candidatePaths.add("/mnt/flash");
			candidatePaths.add("/mnt/sdcard/external_sd");
			candidatePaths.add("/mnt/external1");
			candidatePaths.add("/mnt/sdcard/extra_sd");
			candidatePaths.add("/mnt/sdcard/_ExternalSD");
			candidatePaths.add("/mnt/extrasd_bin");
			candidatePaths.add("/storage/extSdCard");
			candidatePaths.add("/storage/sdcard0");
			candidatePaths.add("/storage/sdcard1");

			try {
				int size = candidatePaths.size();
				String appPath = "/Android/data/" + context.getPackageName() + "/files";
				for (int i = 0; i < size; i++) {
					// sdCardPath is read but not set by this method. While it is blank every
					// candidate is skipped and no external root is found.
					String sdCard = sdCardPath;
					String ext = candidatePaths.get(i);
					// Skips a candidate that equals sdCardPath ignoring case and outer spaces, or
					// equals it with /mnt prefixed on either side. With sdCardPath /sdcard, both
					// /sdcard and /mnt/sdcard are skipped, while /storage/sdcard1 goes on to the
					// write and volume checks.
					if (!isBlank(sdCard)
							&& !isBlank(ext)
							&& !sdCard.trim().toLowerCase()
									.equals(ext.trim().toLowerCase())
							&& !ext.trim().toLowerCase().equals(("/mnt" + sdCard).trim().toLowerCase())
							&& !sdCard.trim().toLowerCase().equals(("/mnt" + ext).trim().toLowerCase())
						) {
						if (isWritable(candidatePaths.get(i))) {
							// The candidate must be a different volume than internal storage
							if (!isSameSdcard(sdCardPath,
									candidatePaths.get(i))) {
								extSdCardPath = (candidatePaths.get(i));
								break;
							}
						}
					}
				}

				// Probes the chosen root by creating a file. If the file is absent afterwards, the
				// app-specific files directory under that root is tried, and extSdCardPath is
				// replaced only if a probe file can be created there.
				if (!TextUtils.isEmpty(extSdCardPath)) {
					File test = new File(extSdCardPath, System.currentTimeMillis() + ".txt");
					try {
						test.createNewFile();
					} catch (Exception e) {
						if (GuidLog.isEnabled()) {
							GuidLog.logErrorThrowable("SDCardUtil",
									"initSdcard2 err:", e);
						}
					}
					if (!test.exists()) {
						test = new File(extSdCardPath + appPath, System.currentTimeMillis() + ".txt");
						try {
							boolean created = test.createNewFile();
							if (created) {
								test.delete();
								extSdCardPath = extSdCardPath + appPath;
							}
						} catch (Exception e1) {
							if (GuidLog.isEnabled()) {
								GuidLog.logErrorThrowable("SDCardUtil",
										"initSdcard2 err2:", e1);
							}
						}
					} else {
						// The root probe succeeded, so only the probe file is removed and the root
						// itself is kept.
						test.delete();
					}
				}
			} catch (Exception e) {
				if (GuidLog.isEnabled()) {
					GuidLog.logErrorThrowable("SDCardUtil",
							"initSdcard2 err:", e);
				}
			}
			if (GuidLog.isEnabled()) {
				GuidLog.logError("SDCardUtil",
						"initExtSdCardPath \u5916\u7f6e\u5361 init finished\uff0cextSdCardPath="
								+ extSdCardPath);
			}
			// Cached even when no card was found, in which case the path starts with "null". Later
			// calls return it without searching again.
			extGuidPath = extSdCardPath + "/mapbar/guid";
		}
		return extGuidPath;
	}

	/**
	 * @return whether external storage is mounted or not removable
	 */
	@TargetApi(9)
	protected static boolean isSdCardMounted() {
		// Also true for non-removable primary storage, whatever state it reports.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable();
	}

	public static boolean isNullString(String str) {
		// Treats the literal text null as empty. isInvalidString goes further and rejects any
		// string containing null, such as a path built from an unresolved root.
		return TextUtils.isEmpty(str) || "null".equals(str);
	}
	public static boolean isInvalidString(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str) || str.contains("null");
	}
	public static boolean deleteFile(String filePath) {
		// Returns false for an empty path, a missing file or a failed delete. A directory is only
		// deleted when it is empty.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				return file.delete();
			}
		}
		return false;
	}
}
