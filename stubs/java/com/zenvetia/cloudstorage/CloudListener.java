package com.zenvetia.cloudstorage;

/**
 * Stands for the maker's cloud-storage SDK listener (not obtainable); see CloudStorageManager.
 * Every call carries the job type the caller passed (0 login, 1 drive info, 2 upload,
 * 3 create folder, 4 logout).
 */
public interface CloudListener {

    /**
     * The result of a job, on the main thread. aResultCode: 0 done, -1 error, -2 cancelled,
     * -3 not logged in, -4 not enough space (upload), -6 folder already there (create folder).
     * aContent: CloudInfo for drive info, CloudEntry for create folder, else null.
     */
    void onReturn(int aJobType, int aResultCode, String aMessage, Object aContent);

    /** Progress of an upload: aDone bytes of aTotal sent (from the worker thread). */
    void onProgress(int aJobType, long aDone, long aTotal);
}
