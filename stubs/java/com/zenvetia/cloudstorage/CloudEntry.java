package com.zenvetia.cloudstorage;

import java.io.File;

/**
 * Stands for the maker's cloud-storage SDK folder entry (not obtainable): a folder in the local
 * folder that stands for the provider's cloud; see CloudStorageManager.createFolder.
 */
public class CloudEntry {
    public final File mPath;

    public CloudEntry(File aPath) {
        mPath = aPath;
    }
}
