package com.zenvetia.fileexplorer;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Guesses a secondary storage path. The lists are static and shared by every call.
 */
public class FEStorageOptions {
	private final String TAG = "FileExplorerLog";
	private static ArrayList<String> mMounts = new ArrayList<String>();
	private static ArrayList<String> mVold = new ArrayList<String>();
	private static String m_Return_Path = "";
	public static File m_Test_Path_File = null;
	public static File m_Test_Path_Filter_File = null;

	public static String determineStorageOptions() {
			// The shell expansion keeps the text before the first colon, i.e. the first entry of
			// SECONDARY_STORAGE.
			if (execCmd("echo ${SECONDARY_STORAGE%%:*}").equals("/")) {
				Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 1");

				//add all readable mountpoints to mounts (including internal)
				//and all real mount points to vold (including external)
				readMountsFile();
				// Order matters: compareMountsWithVold needs mVold filled, and it clears mVold
				// afterwards.
				readVoldFile();
				compareMountsWithVold();
				// Each pass overwrites the result, so only the last entry counts. [/mnt/sdcard,
				// /mnt/extSdCard] gives "/mnt/extSdCard"; [/mnt/sdcard] alone gives "".
				for (int i = 0; i < mMounts.size(); i++)
				{
					if (mMounts.get(i).equals("/mnt/sdcard")) {
						m_Return_Path = "";
					} else {
						m_Return_Path = mMounts.get(i);
					}
				}
				Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 1 m_Return_Path: " + m_Return_Path);
				return m_Return_Path;
			} else if (!new File(execCmd("echo ${SECONDARY_STORAGE%%:*}"))
					.exists()) {
				Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 2");
				//also use the above method
				readMountsFile();
				readVoldFile();
				compareMountsWithVold();
				for (int i = 0; i < mMounts.size(); i++)
				{
					if (mMounts.get(i).equals("/mnt/sdcard")) {
						m_Return_Path = "";
					} else {
						m_Return_Path = mMounts.get(i);
					}
				}
				Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 2 m_Return_Path: " + m_Return_Path);
				return m_Return_Path;
			} else {
				Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 3");
				if (testPathDirNotEmpty(execCmd("echo ${SECONDARY_STORAGE%%:*}"))) {
					Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 4");
					// Only this branch appends a trailing slash.
					return execCmd("echo ${SECONDARY_STORAGE%%:*}") + "/";
				} else {
					readMountsFile();
					readVoldFile();
					compareMountsWithVold();
					for (int i = 0; i < mMounts.size(); i++)
					{
						if (mMounts.get(i).equals("/mnt/sdcard")) {
							m_Return_Path = "";
						} else {
							m_Return_Path = mMounts.get(i);
						}
					}
					Log.d("20161107feLog", "FEStorageOptions determineStorageOptions() case 3 m_Return_Path: " + m_Return_Path);
					return m_Return_Path;
				}
			}
	}

	public static String[] getInternalSDcardPath(Context context) {
		String[] volumes = null;
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// The method is looked up by reflection. Any failure returns null.
			Method method = sm.getClass().getMethod("getVolumePaths");
			volumes = (String[]) method.invoke(sm);
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return volumes;
	}

	public static String execCmd(String cmd) {

		String ret = "";
		BufferedReader output = null;
		Process child = null;
		try {
			String[] stringArray = new String[3];
			stringArray[0] = "sh";
			stringArray[1] = "-c";
			stringArray[2] = cmd;
			// Run through "sh -c" so ${...} expansion happens. Only the first output line is read.
			child = Runtime.getRuntime().exec(stringArray);
			output = new BufferedReader(new InputStreamReader(child.getInputStream()));
			ret = output.readLine();
			//the result will be NULL or "/" by permission issue or others
			if (ret == null || ret.equals("/")) {
				ret = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (child != null) {
				try {
					child.getErrorStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				child.destroy();
			}
		}

		return ret;
	}

	private static boolean testPathDirNotEmpty(String pathDir) {
		m_Test_Path_File = new File(pathDir);
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				m_Test_Path_Filter_File = new File(dir, filename);
				return (m_Test_Path_Filter_File.isFile() || m_Test_Path_Filter_File
						.isDirectory()) && !m_Test_Path_Filter_File.isHidden();
			}
		};
		// True when list() returns at least one name accepted by the filter. list() gives null
		// when the path is not a readable directory.
		String[] names = m_Test_Path_File.list(filter);
		return names != null && names.length > 0;
	}

	private static void readMountsFile() {
		/*
		 * Scan the /proc/mounts file and look for lines starting with /dev/block/vold/, e.g.:
		 * /dev/block/vold/179:9 /mnt/sdcard2 auto rw 0 0
		 * When one is found, split it into its elements and then pull out the path to the that mount point
		 * and add it to the arraylist.
		 */

		mMounts.clear();
		mMounts.add("/mnt/sdcard");

		Scanner scanner = null;
		try {
			// If the file cannot be read, the list keeps only the seeded /mnt/sdcard.
			scanner = new Scanner(new File("/proc/mounts"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split(" ");
					// Fields are split on single spaces; index 1 is the mount point.
					String element = lineElements[1];

					for (int i = 0; i < lineElements.length; i++) {
						Log.d("20161107feLog", "FEStorageOptions readMountsFile() lineElements[" + i + "]: " + lineElements[i]);
					}

					/*
					 * Don't add the default vold path It's already in the list.
					 */
					if (!element.equals("/mnt/sdcard")) {
						mMounts.add(element);
						Log.d("20161107feLog", "FEStorageOptions readMountsFile() element: " + element);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}


	private static void readVoldFile() {
		/*
		 * Scan the /system/etc/vold.fstab file and look for lines like this: dev_mount sdcard /mnt/sdcard 1
		 * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When one is found, split it into its elements and then pull out the path to the that mount point
		 * and add it to the arraylist
		 */

		mVold.add("/mnt/sdcard");
		Scanner scanner = null;
		try {
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();

				/*
				 * if the 3rd column is not /mnt/sdcard, it's secondary storage so add that to the list.
				 */
				if (line.startsWith("dev_mount")) {

					String[] lineElements = line.split("\\s+");
					// Index 2 is the mount point, as in the example above.
					String element = lineElements[2];
					for (int i = 0; i < lineElements.length; i++) {
						Log.d("20161107feLog", "FEStorageOptions readVoldFile() lineElements[" + i + "]: " + lineElements[i]);
					}



					if (element.contains(":")) {
						// Keeps the text before the first colon.
						element = element.substring(0, element.indexOf(":"));
						Log.d("20161107feLog", "FEStorageOptions readVoldFile() if (element.contains(:)) element: " + element);
					}


					/*
					 * Don't add the default vold path It's already in the list.
					 */
					if (!element.equals("/mnt/sdcard")) {
						Log.d("20161107feLog", "FEStorageOptions readVoldFile() element: " + element);
						mVold.add(element);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	private static void compareMountsWithVold() {
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			if (!mVold.contains(mount)) {
				// Step back after removing, since the next element shifts into slot i. Removing at
				// 1 from [a, b, c] then checks c at 1.
				mMounts.remove(i--);
			}
		}
		// Only mVold is cleared here. mMounts keeps its entries.
		mVold.clear();
	}

}
