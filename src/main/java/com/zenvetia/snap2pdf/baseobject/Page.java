/*
 * Holds one page of a note: its note and page ids, position, times, category and two int flags for
 * image processing and recognition.
 */
package com.zenvetia.snap2pdf.baseobject;

public class Page {
    public String mNoteId;
    public String mPageId;
    public int mPageIndex;
    public long mCreateTime;
    public long mFixTime;
    public String mCategory;
    public int mHasImageProcess;
    public int mHasRecognize;

    /**
     * Stores each argument unchanged; imageProcess and recognize go into mHasImageProcess and
     * mHasRecognize.
     */
    public Page(String noteId, String pageId, int pageIndex, long createTime, long fixTime,
            String category, int imageProcess, int recognize) {
        mNoteId = noteId;
        mPageId = pageId;
        mPageIndex = pageIndex;
        mCreateTime = createTime;
        mFixTime = fixTime;
        mCategory = category;
        mHasImageProcess = imageProcess;
        mHasRecognize = recognize;
    }

}
