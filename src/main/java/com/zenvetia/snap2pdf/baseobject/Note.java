/*
 * Holds one note's metadata as public fields: ids, name, times, category, style, description,
 * keyword, orientation, PDF format and cover style.
 */
package com.zenvetia.snap2pdf.baseobject;

public class Note {
    public String mNoteId;
    public String mNoteName;
    public long mCreateTime;
    public long mFixTime;
    public String mCategory;
    public int mNoteStyle;
    public String mDescription;
    public String mKeyWord;
    public int mOrientation;
    public String mPdfFormat;
    public int mCoverStyle;

    public Note() {

    }

    /**
     * Copies each argument into the field of the same meaning, in the order given; no value is
     * checked.
     */
    public Note(String noteId, String noteName, long createTime, long fixTime, String category,
        int noteStyle, String description, String keyWord, int orientation, String pdfFormat,
                int coverStyle) {
        mNoteId = noteId;
        mNoteName = noteName;
        mCreateTime = createTime;
        mFixTime = fixTime;
        mCategory = category;
        mNoteStyle = noteStyle;
        mDescription = description;
        mKeyWord = keyWord;
        mOrientation = orientation;
        mPdfFormat = pdfFormat;
        mCoverStyle = coverStyle;

    }
}
