package com.zenvetia.cloudstorage;

/**
 * Stands for the maker's cloud-storage SDK drive information (not obtainable): the account's
 * display name and the size of its drive in bytes; see CloudStorageManager.getDriveInfo.
 */
public class CloudInfo {
    public String mDisplayName;
    public long mTotalSpace;

    public CloudInfo(String aDisplayName, long aTotalSpace) {
        mDisplayName = aDisplayName;
        mTotalSpace = aTotalSpace;
    }
}
