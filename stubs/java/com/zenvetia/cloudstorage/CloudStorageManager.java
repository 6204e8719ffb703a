package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands for the maker's cloud-storage SDK (Dropbox, Google Drive, Baidu, Weibo), which can't be
 * had. A folder on this machine stands for each provider's cloud:
 * <root>/<provider>/ with <root> = system property CLOUD_DIR_PROPERTY, default
 * <app files dir>/cloud, and <provider> = dropbox (6), google (3), baidu (2), weibo (5).
 * Each provider's drive holds system property CLOUD_QUOTA_PROPERTY bytes (default: the size of
 * the disk that holds the folder), never more than the disk has free.
 *
 * Login to a provider succeeds and leaves a session file in its folder (the display name is the
 * folder's path); the other jobs need that session. Every result comes back through
 * CloudListener.onReturn on the main thread, with the job type the caller passed; a job that
 * can't start (not logged in) returns false instead.
 */
public class CloudStorageManager {

    /** System property: the folder that holds the providers' clouds. */
    public static final String CLOUD_DIR_PROPERTY = "snap2pdf.cloud.dir";
    /** System property: the size of each provider's drive, in bytes. */
    public static final String CLOUD_QUOTA_PROPERTY = "snap2pdf.cloud.quota";

    private static final String SESSION_FILE = ".session";
    private static final String PROVIDER_FILE = ".provider";
    private static final int CHUNK_SIZE = 64 * 1024;

    private static CloudStorageManager sInstance;
    private static int sServiceProvider = 0;

    public static synchronized CloudStorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudStorageManager();
        }
        return sInstance;
    }

    /** The provider the next jobs go to: 6 Dropbox, 3 Google, 2 Baidu, 5 Weibo. */
    public static void setServiceProvider(int aProvider) {
        sServiceProvider = aProvider;
    }

    public static int getServiceProvider() {
        return sServiceProvider;
    }

    /** Logs in to the current provider's folder; result 0, or -1 when it can't be written. */
    public boolean login(Context aContext, Activity aActivity, int aJobType, CloudListener aListener) {
        File dir = providerDir(aContext);
        int result = -1;
        try {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, SESSION_FILE).toPath(), dir.getPath().getBytes(StandardCharsets.UTF_8));
            Files.write(new File(root(aContext), PROVIDER_FILE).toPath(),
                    String.valueOf(provider(aContext)).getBytes(StandardCharsets.UTF_8));
            result = 0;
        } catch (IOException e) {
            // result stays -1
        }
        post(aListener, aJobType, result, result == 0 ? "" : "can not write " + dir, null);
        return true;
    }

    /** Logs out of the current provider; false when it has no session (nothing to do). */
    public boolean logout(Context aContext, int aJobType, CloudListener aListener) {
        File session = new File(providerDir(aContext), SESSION_FILE);
        if (!session.exists()) {
            return false;
        }
        boolean deleted = session.delete();
        post(aListener, aJobType, deleted ? 0 : -1, deleted ? "" : "can not delete " + session, null);
        return true;
    }

    /** Posts the CloudInfo of the current provider; false when not logged in. */
    public boolean getDriveInfo(Context aContext, int aJobType, CloudListener aListener) {
        String name = displayName(aContext);
        if (name == null) {
            return false;
        }
        post(aListener, aJobType, 0, "", new CloudInfo(name, driveSize(providerDir(aContext))));
        return true;
    }

    /**
     * Makes the folder aParent/aChild in the current provider's cloud; result 0 when made, -6
     * when it was already there, -1 when it can't be made; the content is its CloudEntry. False
     * when not logged in.
     */
    public boolean createFolder(Context aContext, String aParent, String aChild, int aJobType, CloudListener aListener) {
        if (displayName(aContext) == null) {
            return false;
        }
        File folder = new File(new File(providerDir(aContext), aParent), aChild);
        int result = folder.isDirectory() ? -6 : (folder.mkdirs() ? 0 : -1);
        post(aListener, aJobType, result, result == -1 ? "can not make " + folder : "", new CloudEntry(folder));
        return true;
    }

    /**
     * Copies aLocalPath into aFolder as aName on a worker thread, reporting progress per chunk;
     * result 0 when done, -4 when the drive has not enough free space, -1 on an I/O error. False
     * when not logged in.
     */
    public boolean uploadFile(Context aContext, final CloudEntry aFolder, final String aName, final String aLocalPath,
            final int aJobType, final CloudListener aListener) {
        if (displayName(aContext) == null || aFolder == null) {
            return false;
        }
        final File drive = providerDir(aContext);
        new Thread() {
            @Override
            public void run() {
                File source = new File(aLocalPath);
                File target = new File(aFolder.mPath, aName);
                long total = source.length();
                if (!source.isFile()) {
                    post(aListener, aJobType, -1, "no file " + source, null);
                } else if (freeSpace(drive) < total) {
                    post(aListener, aJobType, -4, "not enough space for " + total + " bytes", null);
                } else {
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[CHUNK_SIZE];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            aListener.onProgress(aJobType, done, total);
                        }
                        post(aListener, aJobType, 0, "", null);
                    } catch (IOException e) {
                        target.delete();
                        post(aListener, aJobType, -1, e.toString(), null);
                    }
                }
            }
        }.start();
        return true;
    }

    private void post(final CloudListener aListener, final int aJobType, final int aResultCode, final String aMessage,
            final Object aContent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aListener.onReturn(aJobType, aResultCode, aMessage, aContent);
            }
        });
    }

    private static File root(Context aContext) {
        String dir = System.getProperty(CLOUD_DIR_PROPERTY);
        return dir != null ? new File(dir) : new File(aContext.getFilesDir(), "cloud");
    }

    /** The current provider; before any is set in this process, the one last logged in to. */
    private static int provider(Context aContext) {
        if (sServiceProvider == 0) {
            try {
                byte[] saved = Files.readAllBytes(new File(root(aContext), PROVIDER_FILE).toPath());
                sServiceProvider = Integer.parseInt(new String(saved, StandardCharsets.UTF_8).trim());
            } catch (IOException | NumberFormatException e) {
                // none logged in yet
            }
        }
        return sServiceProvider;
    }

    private static File providerDir(Context aContext) {
        int provider = provider(aContext);
        String name;
        switch (provider) {
            case 6:
                name = "dropbox";
                break;
            case 3:
                name = "google";
                break;
            case 2:
                name = "baidu";
                break;
            case 5:
                name = "weibo";
                break;
            default:
                name = "provider" + provider;
                break;
        }
        return new File(root(aContext), name);
    }

    /** The session's display name, or null when the current provider is not logged in. */
    private static String displayName(Context aContext) {
        try {
            return new String(Files.readAllBytes(new File(providerDir(aContext), SESSION_FILE).toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static long driveSize(File aDrive) {
        String quota = System.getProperty(CLOUD_QUOTA_PROPERTY);
        return quota != null ? Long.parseLong(quota) : aDrive.getTotalSpace();
    }

    private static long freeSpace(File aDrive) {
        return Math.min(driveSize(aDrive) - used(aDrive), aDrive.getUsableSpace());
    }

    private static long used(File aFile) {
        if (aFile.isFile()) {
            return aFile.length();
        }
        long sum = 0;
        File[] children = aFile.listFiles();
        if (children != null) {
            for (File child : children) {
                sum += used(child);
            }
        }
        return sum;
    }
}
