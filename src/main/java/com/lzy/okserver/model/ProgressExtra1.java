package com.lzy.okserver.model;

import java.io.Serializable;

/**
 * Extra data stored with a download: its MIME type, the folder it was saved to (path and, for
 * SAF folders, the tree URI) and whether the user has opened the file.
 */
public class ProgressExtra1 implements Serializable {

    public String mTag;
    public String mMimeType;
    public String mFolderAbsolutePath;
    public String mFolderContentUri;
    public int isOpenedFile;

    public ProgressExtra1(String tag) {
        this.mTag = tag;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getFolderAbsolutePath() {
        return mFolderAbsolutePath;
    }

    public String getFolderContentUri() {
        return mFolderContentUri;
    }
}
