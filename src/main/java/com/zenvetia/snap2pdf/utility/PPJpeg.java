/*
 * Renders a picture onto a white page of a given pixel size and writes that page to a JPEG file.
 * drawImage builds the page bitmap, loads the picture, asks setPicCoordinateForNote for a
 * destination box, then draws the whole picture scaled into that box before compressing.
 * setPicCoordinateForNote returns nothing: it writes left, top, right and bottom into the static
 * m_Coordinate array, and sometimes margins into the static mReserve fields. The call and the read
 * of m_Coordinate must therefore happen together, which drawImage does while holding a lock on the
 * class. The box depends on page orientation, picture orientation and how the picture's size
 * compares with the page's, and is either natural size or scaled to the page width or height,
 * centred on the other axis.
 */
package com.zenvetia.snap2pdf.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.zenvetia.snap2pdf.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Every field and method is static, so all callers share the one m_Coordinate array and the two
 * margin fields.
 */
public class PPJpeg {
    /**
     * Horizontal margin left of the box, set by the branches that fit a picture to the page
     * height. It is assigned from an integer division, so it always holds a whole number and the
     * later int casts lose nothing. It is read right after being written, within the same branch.
     */
    private static float mReserveWidth;
    /**
     * Vertical margin above the box, set by the branches that fit to the page width. It is also
     * assigned from an integer division, and it can be negative when the scaled picture is taller
     * than the page; the refit checks below catch that case.
     */
    private static float mReserveHeight;
    private static final int mJpgCompressQuality = 10;
    /**
     * Quality passed to Bitmap.compress on its 0 to 100 scale when the finished page is encoded.
     */
    private static final int mJpgOriginalQuality = 50;
    private static final int mA4ImageWidth = 620;
    private static final int mA4ImageHeight = 877;
    /**
     * Output of setPicCoordinateForNote, in page pixels. It is shared by every call, so a branch
     * that writes nothing leaves the values from the previous call in place.
     */
    private static int[] m_Coordinate = new int[4];    //左上X，左上Y, 右下X,右下Y

    /**
     * Outcome of drawImage. Failures are not told apart: any caught exception or OutOfMemoryError
     * gives ERROR.
     */
    public enum Jpg {
        SUCCESS, ERROR
    }

    /*-PPJpeg------------------------------------------------------------------------------------
     * Function: drawImage
     * Draws the picture onto a white page of formatSize and saves it as JPEG to noteName.
     * @return [Jpg] SUCCESS or ERROR
     *---------------------------------------------------------------------------------------*/
    public static Jpg drawImage(String inPutPicFullPath, String shootFolderPath, String noteName, int[] formatSize) {
        // Starts as ERROR and becomes SUCCESS only after the JPEG has been written and the stream
        // closed without throwing.
        Jpg result = PPJpeg.Jpg.ERROR;
        final File mainFile = new File(shootFolderPath);
        final File bgFile = new File(noteName);
        OutputStream baosNote = null;
        try {
            // The output file is opened before any bitmap work, so FileOutputStream creates or
            // truncates noteName even when a later step fails.
            baosNote = new FileOutputStream(bgFile);
            // formatSize[0] is the page width and formatSize[1] the page height, both in pixels.
            // RGB_565 stores two bytes per pixel and has no alpha, which suits a JPEG that cannot
            // carry transparency anyway.
            Bitmap bgBitmap = Bitmap.createBitmap(formatSize[0], formatSize[1], Bitmap.Config.RGB_565);

            if (bgBitmap != null) {
                // Rectangle covering the whole page, used only to paint the background.
                Rect rectF = new Rect(0, 0, formatSize[0], formatSize[1]);
                Canvas canvas = new Canvas(bgBitmap);

                Paint paint = new Paint();
                // The white fill gives every area the picture does not cover its colour, such as
                // the side bands when a tall picture is centred.
                paint.setColor(Color.WHITE);
                canvas.drawRect(rectF, paint);
                // Asks the canvas to add anti-aliasing and bitmap filtering to the paints it draws
                // with, so the picture scaled into the box is smoothed rather than sampled pixel
                // by pixel.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


                final Bitmap bgPicture = PPUtility.loadBitmap(inPutPicFullPath, 1);
                RectF destrect = new RectF();
                // The coordinate method writes shared static fields. Holding the class lock across
                // both the computation and the copy into destrect keeps a concurrent drawImage
                // call from overwriting m_Coordinate between those two steps.
                synchronized (PPJpeg.class) {
                    // The box is computed from the decoded picture's pixel size, not from the
                    // file. The result depends only on those two numbers and the page size.
                    setPicCoordinateForNote(bgPicture.getWidth(), bgPicture.getHeight(),formatSize);
                    destrect.left = m_Coordinate[0];
                    destrect.top = m_Coordinate[1];
                    destrect.right = m_Coordinate[2];
                    destrect.bottom = m_Coordinate[3];
                }

                if (bgPicture != null) {
                    // With a null source rectangle the whole picture is stretched into destrect,
                    // so the box alone sets both the scale and the position. Any part of the box
                    // outside the page is clipped by the canvas bounds.
                    canvas.drawBitmap(bgPicture, null, destrect, null);//將圖片放入背景後

                    canvas.drawBitmap(bgBitmap, 0, 0, null);
                    // Encodes the page at quality mJpgOriginalQuality into the file opened above.
                    bgBitmap.compress(Bitmap.CompressFormat.JPEG, mJpgOriginalQuality, baosNote);
                    baosNote.close();
                    result = PPJpeg.Jpg.SUCCESS;

                    // Frees the picture's pixel memory once it has been drawn and encoded.
                    // bgPicture is not used after this point.
                    bgPicture.recycle();
                }
            }
        } catch (OutOfMemoryError err) {
            // Decoding a large picture or allocating the page bitmap can exhaust memory. Catching
            // the error lets the call return ERROR instead of ending the process.
            err.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as the file not opening or the picture failing to load, also
            // leaves result at ERROR.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed even when an exception was thrown before
            // the close above.
            if (baosNote != null) {
                try {
                    baosNote.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Takes the picture's pixel size and the page size, formatSize[0] as width and formatSize[1]
     * as height, and writes the destination box into m_Coordinate as left, top, right, bottom. The
     * branches split first on page orientation, then on picture orientation, then on whether the
     * picture is smaller than the page in both dimensions, wider only, taller only, or larger in
     * both. Some conditions are strict, so a picture matching the page in one dimension may fall
     * through every branch and leave the box unchanged. This method does not lock; callers that
     * read m_Coordinate must hold the lock on PPJpeg.class as drawImage does.
     */
    public static void setPicCoordinateForNote(int picWidth, int picHeight, int[] formatSize) {
        Log.d("20150907debugLogaaaaaa", "PPJpeg setPicCoordinateForNote picWidth : "+ picWidth +" picHeight: "+ picHeight);
        Log.d("20150907debugLogaaaaaa", "PPJpeg setPicCoordinateForNote format[0] : "+ formatSize[0] +" format[1]: "+ formatSize[1]);

        // Working values for the box edges: the W2 pair holds left and right, the H2 pair holds
        // top and bottom.
        int changeW2_start, changeW2_end, changeH2_start, changeH2_end;
        // Despite its name, this holds a scaled length in pixels, either the picture's scaled
        // width or its scaled height depending on the branch.
        int ratio;
        // Page taller than wide. The else branch further down handles landscape and square pages.
        if (formatSize[1] > formatSize[0]) { //設定值為直式
            /*-------------------------------------------------------------------------------------
             * 正拍，直拍
             ------------------------------------------------------------------------------------*/
            if (picHeight > picWidth) {
                // Tall picture that fits the page in both dimensions; unlike the other cases,
                // equality counts as fitting here.
                if (formatSize[1] >= picHeight && formatSize[0] >= picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 狀況一"+" format[1]: "+formatSize[1]+" format[0]: "+formatSize[0]);
                    // The gaps are the free space left on each axis if the picture stayed at its
                    // natural size.
                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    // When the vertical gap is under 500 pixels the picture may stay at natural
                    // size. Otherwise it is enlarged in the else branch so that a small picture
                    // does not sit tiny on the page.
                    if ((formatSize[1] - picHeight) < 500) {//小於設定值不縮圖
                        //帶入參數設定


                        if (heightGap > WidthGap) {
                            Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 代表高頂到邊，寬會超出去 picHeight: "+picHeight+" picWidth: "+picWidth);

                            // Natural size, centred. Example: page 600x800 and picture 550x600
                            // give gaps of 50 and 200, so left 25, right 575, top 100, bottom 700.
                            // Each end is mirrored from its start, so an odd gap makes the box one
                            // pixel wider or taller than the picture.
                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 高為準去頂到邊 (format[1] - picHeight) < 500");
                            // Enlarges the picture to the full page height and centres it
                            // horizontally. Example: page 600x800 and picture 300x700 give a
                            // scaled width of (800/700)*300 = 342, so left (600-342)/2 = 129 and
                            // right 471. Because heightGap is at most WidthGap here, the scaled
                            // width cannot exceed the page width.
                            ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                            changeW2_start = (formatSize[0] - ratio) / 2;
                            changeW2_end = changeW2_start + ratio;
                            changeH2_start = 0;
                            changeH2_end = formatSize[1];


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        }
                    } else {
                        // Large vertical gap, and the picture is less than 1000 pixels taller than
                        // wide: the picture is fitted to the width first, with a height check
                        // afterwards.
                        if (picHeight- picWidth < 1000){
                            // Height-to-width and width-to-height ratios of the picture. Their
                            // comparison picks between fitting to the height and fitting to the
                            // width.
                            final float ratioH2W = (float) picHeight / picWidth;
                            final float ratioW2H = (float) picWidth / picHeight;

                            Log.d("20150907debugLogaaaaaa", "PPJpeg (float)picHeight/picWidth): "+ratioH2W+" (float)picWidth/picHeight): "+ratioW2H);
                            Log.d("20150907debugLogaaaaaa", "PPJpeg picHeight: "+picHeight+" picWidth: "+picWidth);

                            if (ratioH2W < ratioW2H){
                                int changeW2 = (int) (((float)formatSize[1]/picHeight)*picWidth);

                                changeW2_start = (formatSize[0] - changeW2) / 2;
                                changeW2_end = changeW2_start + changeW2;
                                changeH2_start = 0;
                                changeH2_end = formatSize[1];


                                m_Coordinate[0] = changeW2_start;
                                m_Coordinate[1] = changeH2_start;
                                m_Coordinate[2] = changeW2_end;
                                m_Coordinate[3] = changeH2_end;

                                if (m_Coordinate[0]<0){
                                    int changeH3 = (int) (((float)formatSize[0]/picWidth)*picHeight);
                                    Log.d("20150907debugLogaaaaaa", "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                                    changeH2_start = (formatSize[1] - changeH3) / 2;
                                    changeH2_end = changeH3 + changeH2_start;


                                    m_Coordinate[0] = 0;
                                    m_Coordinate[1] = changeH2_start;
                                    m_Coordinate[2] = formatSize[0];
                                    m_Coordinate[3] = changeH2_end;

                                }

                                Log.d(Global.TAG, "PPJpeg changeW2_end: "+changeW2+ " changeW2_start: "+changeW2_start);
                                Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                        " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                            }else{
                                // Fits the picture to the page width and centres it vertically.
                                // Example: page 600x800 and picture 200x250 give a scaled height
                                // of 3*250 = 750, so top 25 and bottom 775.
                                int changeH3 = (int) (((float)formatSize[0]/picWidth)*picHeight);
                                Log.d("20150907debugLogaaaaaa", "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                                changeW2_start = 0;
                                changeW2_end = formatSize[0];
                                changeH2_start = (formatSize[1] - changeH3) / 2;
                                changeH2_end = changeH3 + changeH2_start;


                                m_Coordinate[0] = changeW2_start;
                                m_Coordinate[1] = changeH2_start;
                                m_Coordinate[2] = changeW2_end;
                                m_Coordinate[3] = changeH2_end;

                                // A negative top means the width fit made the picture taller than
                                // the page, so it is refitted to the height. Example: page 600x800
                                // and picture 100x200 give a scaled height of 1200 and a top of
                                // -200. The refit gives a width of 4*100 = 400, so left 100, right
                                // 500, top 0, bottom 800.
                                if (m_Coordinate[1]<0){
                                    int changeW2 = (int) (((float)formatSize[1]/picHeight)*picWidth);


                                    changeW2_start = (formatSize[0] - changeW2) / 2;
                                    changeW2_end = changeW2_start + changeW2;
                                    changeH2_start = 0;
                                    changeH2_end = formatSize[1];


                                    m_Coordinate[0] = changeW2_start;
                                    m_Coordinate[1] = changeH2_start;
                                    m_Coordinate[2] = changeW2_end;
                                    m_Coordinate[3] = changeH2_end;

                                }

                                Log.d(Global.TAG, "PPJpeg picWidth: "+ picWidth+" picHeight: "+ picHeight);
                                Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                        " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                            }
                        }else{
                            Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 高為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                            // Very elongated picture: fitted to the page height and centred
                            // horizontally. Example: page 600x1800 and picture 100x1200 give a
                            // width of 1.5*100 = 150, so left 225 and right 375.
                            ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                            changeW2_start = (formatSize[0] - ratio) / 2;
                            changeW2_end = changeW2_start + ratio;
                            changeH2_start = 0;
                            changeH2_end = formatSize[1];


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;

                            Log.d(Global.TAG, "PPJpeg changeW2_end: "+ratio+ " changeW2_start: "+changeW2_start);
                            Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                    " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                        }
                    }
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 狀況二");
                    // Tall picture that is wider than the page but shorter than it: fitted to the
                    // page width and centred vertically. Example: page 600x800 and picture 700x750
                    // give a height of 750/(700/600) = 642, a margin of (800-642)/2 = 79, and a
                    // box from top 79 to bottom 721.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = formatSize[1] - changeH2_start;

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                } else if (formatSize[1] < picHeight && formatSize[0] > picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 狀況二之二");
                    // Tall picture that is taller than the page but narrower: fitted to the page
                    // height. Example: page 600x800 and picture 500x1000 give a width of 500/1.25
                    // = 400 and a margin of 100, so left 100 and right 500.
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = formatSize[0] - changeW2_start;

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 狀況三");
                    // Picture larger than the page in both dimensions. ratio2 is the shrink factor
                    // needed for the height, ratioWidth the one needed for the width; the width
                    // fit is tried first.
                    final float ratio2     = (float) picHeight / formatSize[1];//高2原
                    final float ratioWidth = (float) picWidth  / formatSize[0];//寬2變

                    // Picture height after shrinking to the page width. Example: page 600x800 and
                    // picture 1200x1500 give 1500/2 = 750, a margin of 25, and a box from top 25
                    // to bottom 775.
                    ratio = (int) ((float) picHeight / ratioWidth);//變高

                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    // The width fit overflowed vertically, so the picture is shrunk by the height
                    // factor instead. Example: picture 1200x2000 on page 600x800 gives a height of
                    // 1000 and a top of -100. The refit gives a width of 1200/2.5 = 480 and a
                    // margin of 60, so left 60 and right 540.
                    if (m_Coordinate[1] < 0) {//跑版的
                        ratio = (int) ((float) picWidth / ratio2);//變寬

                        changeH2_start = 0;
                        changeH2_end = formatSize[1];
                        mReserveWidth = (formatSize[0] - ratio) / 2;
                        changeW2_start = (int) mReserveWidth;
                        changeW2_end = (int) (formatSize[0] - mReserveWidth);

                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;

                    }
                    Log.d(Global.TAG, "PPJpeg picHeight: "+ picHeight+" picWidth: "+ picWidth+" format[1]: "+ formatSize[1]+" format[0]: "+ formatSize[0]);
                    Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                            " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                }


            } else if (picWidth > picHeight) {
                /*-------------------------------------------------------------------------------------
                 * 橫拍
                 ------------------------------------------------------------------------------------*/
                if (formatSize[1] >= picHeight && formatSize[0] >= picWidth) {
                    // Picture wider than tall on a portrait page, fitting the page in both
                    // dimensions with equality allowed.
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 狀況一");
                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    if ((formatSize[0] - picWidth) < 500) {//小於設定值不縮圖
                        //帶入參數設定


                        if (WidthGap > heightGap) {
                            Log.d(Global.TAG, "PPJpeg 橫拍 寬頂到邊，高會超出去 WidthGap > heightGap");

                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            Log.d(Global.TAG, "PPJpeg 橫拍 寬頂到邊 WidthGap < heightGap");
                            Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                            // Fits the picture to the page width. The scaled height is page width
                            // times height over width, which is below the page width and so below
                            // the page height, so no overflow check is needed. Example: page
                            // 600x800 and picture 500x300 give a height of 360, so top 220 and
                            // bottom 580.
                            int changeH2 = (int) (((float)formatSize[0]/picWidth)*picHeight);


                            changeW2_start = 0;
                            changeW2_end = formatSize[0];
                            changeH2_start = (formatSize[1] - changeH2) / 2;
                            changeH2_end = changeH2 + changeH2_start;


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                            Log.d(Global.TAG, "PPJpeg changeH2_end: "+changeH2+ " changeH2_start: "+changeH2_start);
                            Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                    " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                        }
                    } else {
                        Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 寬頂到邊 (format[0] - picWidth) > 500");
                        Log.d("20150907debugLogaaaaaa", "PPJpeg 正拍 寬為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                        Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                        // Same width fit, used when the horizontal gap is at least 500. Example:
                        // page 600x800 and picture 50x40 give a height of 12*40 = 480, so top 160
                        // and bottom 640.
                        int changeH2 = (int) (((float)formatSize[0]/picWidth)*picHeight);


                        changeW2_start = 0;
                        changeW2_end = formatSize[0];
                        changeH2_start = (formatSize[1] - changeH2) / 2;
                        changeH2_end = changeH2 + changeH2_start;


                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                        Log.d(Global.TAG, "PPJpeg changeH2_end: "+changeH2+ " changeH2_start: "+changeH2_start+" format[0]: "+formatSize[0]);
                        Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                    }

                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 狀況二");
                    // Wide picture that is wider than the page but shorter: fitted to the width
                    // and centred vertically. Example: page 600x800 and picture 900x300 give a
                    // height of 300/1.5 = 200 and a margin of 300, so the box runs from top 300 to
                    // bottom 500.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                } else if (formatSize[1] < picHeight && formatSize[0] > picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 狀況二之二");
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = picHeight/formatSize[1];
                    mReserveWidth = (formatSize[0] - picWidth) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = (int) (formatSize[0] - mReserveWidth);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 狀況三");
                    // Wide picture larger than the page in both dimensions: fitted to the width.
                    // The scaled height is below the page width and so below the page height,
                    // which keeps the difference positive. Example: page 600x800 and picture
                    // 1200x900 give a height of 450 and a margin of 175, so the box runs from top
                    // 175 to bottom 625.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) ((float) picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = Math.abs(formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                }
            } else if (picWidth == picHeight) {
                // Square picture on a portrait page. Each branch fits it to the page width, so the
                // box is a page-wide square centred vertically.
                Log.d("20150907debugLogaaaaaa", "PPJpeg 正方形");
                if (formatSize[1] > picHeight && formatSize[0] > picWidth) {
                    /*-------------------------------------------------------------------------------------
                     * 正拍
                     ------------------------------------------------------------------------------------*/

                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    Log.d(Global.TAG, "PPJpeg 正拍 寬為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                    Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));
                    Log.d(Global.TAG, "PPJpeg heightGap: "+heightGap+" WidthGap: "+WidthGap);
                    if ((formatSize[0] - picWidth) < 500) {//小於設定值不縮圖
                        //帶入參數設定
                        if (WidthGap > heightGap) {
                            Log.d(Global.TAG, "PPJpeg 正方形 狀況一");
                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            Log.d(Global.TAG, "PPJpeg 橫拍 寬頂到邊 WidthGap < heightGap");
                            Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));
                            // Example: page 600x800 and picture 400x400 give a side of 1.5*400 =
                            // 600, so top 100 and bottom 700.
                            int changeH2 = (int) (((float) formatSize[0] / picWidth) * picHeight);


                            changeW2_start = 0;
                            changeW2_end = formatSize[0];
                            changeH2_start = (formatSize[1] - changeH2) / 2;
                            changeH2_end = changeH2 + changeH2_start;


                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        }
                    } else {
                        Log.d(Global.TAG, "PPJpeg 橫拍 寬頂到邊 WidthGap < heightGap");
                        Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));
                        // Same width fit when the horizontal gap is 500 or more, so a small square
                        // is enlarged to the full page width.
                        int changeH2 = (int) (((float) formatSize[0] / picWidth) * picHeight);


                        changeW2_start = 0;
                        changeW2_end = formatSize[0];
                        changeH2_start = (formatSize[1] - changeH2) / 2;
                        changeH2_end = changeH2 + changeH2_start;


                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                    }
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正方形 狀況二");
                    // Square wider than the page: shrunk to the page width. Example: page 600x800
                    // and square 700 give a height of about 600. Float rounding may give 599 or
                    // 600, but the integer division makes the margin 100 either way, so the box
                    // runs from top 100 to bottom 700.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    Log.d(Global.TAG, "PPJpeg picHeight: "+ picHeight+" picWidth: "+ picWidth+" format[1]: "+ formatSize[1]+" format[0]: "+ formatSize[0]);
                    Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                            " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    /*-------------------------------------------------------------------------------------
                     * 正方向不採用
                     *------------------------------------------------------------------------------*/
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正方形 狀況二之二");
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = (int) (formatSize[0] - mReserveWidth);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 正方形 狀況三");
                    // Square larger than the page in both dimensions: shrunk to the page width.
                    // Example: page 600x800 and square 1000 give a shrink factor of 1000/600 and a
                    // height of about 600, so the margin is 100 and the box runs from top 100 to
                    // bottom 700.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    final float ratioH2W = (float) picWidth / formatSize[0];//原比
                    mReserveHeight = (formatSize[1] - (int)(picHeight/ratioH2W)) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    Log.d(Global.TAG, "PPJpeg  changeH: "+ (int)(picHeight/ratioH2W)+"changeW:"+ changeW2_end + "picWidth:" + picWidth + " picHeight: "+ picHeight+"ratio: "+ratioH2W);
                }
            }
        } else { //設定值為橫式
            // Page wider than tall, or square (the height is not greater than the width).
            if (picHeight > picWidth) {
                /*-------------------------------------------------------------------------------------
                 * 橫式，正拍
                 ------------------------------------------------------------------------------------*/
                if (formatSize[1] > picHeight && formatSize[0] > picWidth) {
                    // Tall picture strictly smaller than a landscape page in both dimensions.
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 狀況一");
                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    if ((formatSize[1] - picHeight) < 500) {//小於設定值不縮圖
                        if (heightGap > WidthGap) {
                            Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 代表高頂到邊，寬會超出去 picHeight: "+picHeight+" picWidth: "+picWidth);

                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            // Fits the picture to the page height and centres it horizontally. The
                            // scaled width is below the page height and so within the page width.
                            // Example: page 800x600 and picture 300x400 give a width of 1.5*300 =
                            // 450, so left 175 and right 625.
                            ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                            changeW2_start = (formatSize[0] - ratio) / 2;
                            changeW2_end = changeW2_start + ratio;
                            changeH2_start = 0;
                            changeH2_end = formatSize[1];

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        }
                    } else {
                        Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 高為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                        Log.d(Global.TAG, "PPJpeg 橫式\u3000正拍 寬頂到邊 WidthGap < heightGap");
                        // Same height fit when the vertical gap is at least 500. Example: page
                        // 800x600 and picture 75x100 give a width of 6*75 = 450, so left 175 and
                        // right 625.
                        ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                        changeW2_start = (formatSize[0] - ratio) / 2;
                        changeW2_end = changeW2_start + ratio;
                        changeH2_start = 0;
                        changeH2_end = formatSize[1];

                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                        Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                    }
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 狀況二");
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[1]));
                    mReserveHeight = (formatSize[0] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = formatSize[1] - changeH2_start;

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] > picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 狀況二之二");
                    // Tall picture that is taller than the page but narrower: shrunk to the page
                    // height. Example: page 800x600 and picture 500x900 give a width of 500/1.5 =
                    // 333 and a margin of 233, so left 233 and right 567. The mirrored right edge
                    // makes the box 334 wide.
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = formatSize[0] - changeW2_start;

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正拍 狀況三");
                    // Tall picture larger than the page in both dimensions: shrunk to the page
                    // height, which also keeps it inside the page width. Example: page 800x600 and
                    // picture 1000x1500 give a factor of 2.5 and a width of 400, so left 200 and
                    // right 600.
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    final float ratioH2W = (float) picHeight / formatSize[1];//原比
                    ratio = (int) (picWidth / ratioH2W);
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = (int) (formatSize[0] - mReserveWidth);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    Log.d(Global.TAG, "PPJpeg  changeH: "+ ratio+"changeW:"+ changeW2_end + "picWidth:" + picWidth + " picHeight: "+ picHeight+"ratio: "+ratioH2W);
                }
            } else if (picWidth > picHeight) {
                /*-------------------------------------------------------------------------------------
                 * 橫式，橫拍
                 ------------------------------------------------------------------------------------*/
                if (formatSize[1] >= picHeight && formatSize[0] >= picWidth) {
                    // Wide picture that fits a landscape page in both dimensions, with equality
                    // allowed.
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫拍 狀況一");
                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    if ((formatSize[0] - picWidth) < 500) {//小於設定值不縮圖
                        if (WidthGap > heightGap) {
                            Log.d(Global.TAG, "PPJpeg 橫式\u3000橫拍 寬頂到邊，高會超出去 WidthGap > heightGap");

                            // Natural size, centred. Example: page 800x600 and picture 500x450
                            // give gaps of 300 and 150, so left 150, right 650, top 75, bottom
                            // 525.
                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            Log.d(Global.TAG, "PPJpeg 橫式\u3000橫拍 寬頂到邊 WidthGap < heightGap");
                            Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                            // Fits the picture to the page width. Because the width gap is not
                            // larger than the height gap, the scaled height stays within the page
                            // height. Example: page 800x600 and picture 500x250 give a height of
                            // 1.6*250 = 400, so top 100 and bottom 500.
                            int changeH2 = (int) (((float)formatSize[0]/picWidth)*picHeight);

                            changeW2_start = 0;
                            changeW2_end = formatSize[0];
                            changeH2_start = (formatSize[1] - changeH2) / 2;
                            changeH2_end = changeH2 + changeH2_start;

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                            Log.d(Global.TAG, "PPJpeg changeH2_end: "+changeH2+ " changeH2_start: "+changeH2_start);
                            Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                    " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);
                        }
                    } else {
                        Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000橫拍 寬頂到邊 (format[0] - picWidth) > 500");
                        Log.d(Global.TAG, "PPJpeg 橫式\u3000正拍 寬為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                        Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                        // Enlarges a picture that leaves a horizontal gap of 500 or more to the
                        // full page width. Example: page 1000x600 and picture 400x200 give a
                        // height of 500, so top 50 and bottom 550.
                        int changeH2 = (int) (((float)formatSize[0]/picWidth)*picHeight);

                        changeW2_start = 0;
                        changeW2_end = formatSize[0];
                        changeH2_start = (formatSize[1] - changeH2) / 2;
                        changeH2_end = changeH2 + changeH2_start;

                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                        Log.d(Global.TAG, "PPJpeg changeH2_end: "+changeH2+ " changeH2_start: "+changeH2_start+" format[0]: "+formatSize[0]);
                        Log.d(Global.TAG, "PPJpeg m_Coordinate[0]: "+ m_Coordinate[0]+" m_Coordinate[1]: "+ m_Coordinate[1]+
                                " m_Coordinate[2]: "+ m_Coordinate[2]+" m_Coordinate[3]: "+ m_Coordinate[3]);

                        // Height overflows the page: fit to height instead
                        if (m_Coordinate[1]<0) {
                            Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[1]/picHeight)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));

                            // Example: page 1000x600 and picture 400x300 give a width-fit height
                            // of 750 and a top of -75. The refit gives a width of 2*400 = 800, so
                            // left 100, right 900, top 0, bottom 600.
                            final int ChangeW2 = (int) (((float) formatSize[1] / picHeight) * picWidth);

                            changeW2_start = (formatSize[0] - ChangeW2) / 2;
                            changeW2_end = changeW2_start + ChangeW2;
                            changeH2_start = 0;
                            changeH2_end = formatSize[1];

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        }
                    }
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000橫拍 狀況二");
                    // Wide picture that is wider than the page but shorter: shrunk to the page
                    // width. Example: page 800x600 and picture 1000x500 give a height of 400 and a
                    // margin of 100, so the box runs from top 100 to bottom 500.
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] > picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000橫拍 狀況二之二");
                    // Wide picture that is taller than the page but narrower: shrunk to the page
                    // height. Example: page 800x600 and picture 700x650 give a width of
                    // 700/(650/600) = 646 and a margin of 77, so left 77 and right 723.
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = (int) (formatSize[0] - mReserveWidth);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000橫拍 狀況三");
                    // Wide picture larger than the page in both dimensions: shrunk to the page
                    // width first. Example: page 800x600 and picture 1600x800 give a factor of 2
                    // and a height of 400, so top 100 and bottom 500.
                    final float ratioWidth = (float) picWidth / formatSize[0];//寬2變

                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    mReserveHeight = (formatSize[1] - (int) ((float) picHeight / ratioWidth)) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    if (m_Coordinate[1] < 0) {//跑版的
                        // Example: page 800x600 and picture 1000x900 give a width-fit height of
                        // 720 and a top of -60. The refit gives a width of 1000/1.5 = 666 and a
                        // margin of 67, so left 67 and right 733.
                        ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));//變寬

                        changeH2_start = 0;
                        changeH2_end = formatSize[1];
                        mReserveWidth = (formatSize[0] - ratio) / 2;
                        changeW2_start = (int) mReserveWidth;
                        changeW2_end = (int) (formatSize[0] - mReserveWidth);

                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                    }
                }
            } else if (picWidth == picHeight) {
                // Square picture on a landscape or square page.
                Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正方形");
                if (formatSize[1] > picHeight && formatSize[0] > picWidth) {
                    final int WidthGap = formatSize[0] - picWidth;
                    final int heightGap = formatSize[1] - picHeight;
                    Log.d(Global.TAG, "PPJpeg 正拍 寬為準去頂到邊 picHeight: "+picHeight+" picWidth: "+picWidth);
                    Log.d(Global.TAG, "PPJpeg (float)(format[0]/picWidth)): "+(float)(formatSize[0]/picWidth)+" (((float)(format[0]/picWidth))*(float)picHeight): "+(formatSize[0]/picWidth*picHeight));
                    Log.d(Global.TAG, "PPJpeg heightGap: "+heightGap+" WidthGap: "+WidthGap);
                    if ((formatSize[1] - picHeight) < 500) {//小於設定值不縮圖
                        if (heightGap > WidthGap) {
                            Log.d(Global.TAG, "PPJpeg 橫式\u3000正方形 狀況一");
                            changeW2_start = (formatSize[0] - picWidth) / 2;
                            changeW2_end = formatSize[0] - changeW2_start;
                            changeH2_start = (formatSize[1] - picHeight) / 2;
                            changeH2_end = formatSize[1] - changeH2_start;

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        } else {
                            // Fits the square to the page height and centres it horizontally.
                            // Example: page 800x600 and square 400 give a side of 1.5*400 = 600,
                            // so left 100 and right 700.
                            ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                            changeW2_start = (formatSize[0] - ratio) / 2;
                            changeW2_end = changeW2_start + ratio;
                            changeH2_start = 0;
                            changeH2_end = formatSize[1];

                            m_Coordinate[0] = changeW2_start;
                            m_Coordinate[1] = changeH2_start;
                            m_Coordinate[2] = changeW2_end;
                            m_Coordinate[3] = changeH2_end;
                        }
                    } else {
                        Log.d(Global.TAG, "PPJpeg 橫式\u3000正方形 高頂到邊 heightGap  > WidthGap");
                        // Same height fit when the vertical gap is at least 500. Example: page
                        // 800x600 and square 50 give a side of 12*50 = 600, so left 100 and right
                        // 700.
                        ratio = (int) (((float) formatSize[1] / picHeight) * picWidth);

                        changeW2_start = (formatSize[0] - ratio) / 2;
                        changeW2_end = changeW2_start + ratio;
                        changeH2_start = 0;
                        changeH2_end = formatSize[1];

                        m_Coordinate[0] = changeW2_start;
                        m_Coordinate[1] = changeH2_start;
                        m_Coordinate[2] = changeW2_end;
                        m_Coordinate[3] = changeH2_end;
                    }
                } else if (formatSize[1] > picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正方形 狀況二");
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    ratio = (int) (picHeight / ((float) picWidth / formatSize[0]));
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = formatSize[1];
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] > picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正方形 狀況二之二");
                    // Square taller than the page but narrower: shrunk to the page height.
                    // Example: page 800x600 and square 700 give a side of about 600. Float
                    // rounding may give 599, but the margin comes out at 100 either way, so left
                    // 100 and right 700.
                    changeH2_start = 0;
                    changeH2_end = formatSize[1];
                    ratio = (int) (picWidth / ((float) picHeight / formatSize[1]));
                    mReserveWidth = (formatSize[0] - ratio) / 2;
                    changeW2_start = (int) mReserveWidth;
                    changeW2_end = (int) (formatSize[0] - mReserveWidth);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;
                } else if (formatSize[1] < picHeight && formatSize[0] < picWidth) {
                    Log.d("20150907debugLogaaaaaa", "PPJpeg 橫式\u3000正方形 狀況三");
                    changeW2_start = 0;
                    changeW2_end = formatSize[0];
                    final float ratioH2W = (float) picWidth / formatSize[0];//原比
                    ratio = (int) (picHeight / ratioH2W);
                    mReserveHeight = (formatSize[1] - ratio) / 2;
                    changeH2_start = (int) mReserveHeight;
                    changeH2_end = (int) (formatSize[1] - mReserveHeight);

                    m_Coordinate[0] = changeW2_start;
                    m_Coordinate[1] = changeH2_start;
                    m_Coordinate[2] = changeW2_end;
                    m_Coordinate[3] = changeH2_end;

                    Log.d(Global.TAG, "PPJpeg  changeH: "+ ratio+"changeW:"+ changeW2_end + "picWidth:" + picWidth + " picHeight: "+ picHeight+"ratio: "+ratioH2W);
                }
            }
        }
    }
}
