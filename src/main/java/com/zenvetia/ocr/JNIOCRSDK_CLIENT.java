/*
 * Declares JNI entry points into the "ocr_engine_client" native library, which loads when the
 * class is first initialized, along with option bit flags and language codes. Each recognition
 * call takes an image as a JPEG buffer, YUV buffer, raw bitmap bytes or a byte-array path, plus an
 * option int, a short array and a length. Init takes a byte-array path and is declared apart from
 * the recognition calls.
 */
package com.zenvetia.ocr;

public class JNIOCRSDK_CLIENT {
	/**
	 * 262144 = 1 << 18 and 524288 = 1 << 19, matching the bit numbers noted beside them.
	 */
	public static final int  AUTO_MODE				=				262144;		//bit #18
	public static final int  OUTPUT_LINE_DELIMITER  =				524288;		//bit #19	使用分行分隔符

	public static final int  USE_SECONDARY_CHARSET  = (1 << 16);   //bit #16	使用集CJK中的bit #17(USE_HK_CHARSET)
	public static final int  USE_HK_CHARSET  		= (1 << 17);   //bit #17	使用 香港 or Big-5字體
	/**
	 * Shares bit 17 with USE_HK_CHARSET, so the two flags cannot be told apart within an option
	 * value.
	 */
	public static final int  USE_KOR_HZ_CHARSET     = (1 << 17);   //bit #17	使用 HZ集

	/**
	 * 8192 = 1 << 13 and 4096 = 1 << 12.
	 */
	public static final int  VERTICATL_LINE			= 8192;			 //bit #13 直印
	public static final int  HORIZONTAL_LINE		= 4096; 		 //bit #12 橫印

	// Languages define
	public static final int  TRADITIONAL_MODE		=      1;		//繁體中文
	/**
	 * The language codes run from 1 to 28, all below 4096 (bit 12), so they stay clear of every
	 * flag bit declared above.
	 */
	public static final int  SIMPLIFIED_MODE		=      2;		//簡體中文
	public static final int  JAPAN_MODE				=      3;		//日本
	public static final int  KOREA_MODE				=      4;		//韓國
	public static final int  ENGLISH_MODE			=      5;		//英文
	public static final int  FRANCE_MODE			=      6;		//法語
	public static final int  GERMAN_MODE			=      7;		//德語
	public static final int  HOLLAND_MODE			=      8;		//荷蘭
	public static final int  ITALY_MODE				=      9;		//義大利
	public static final int  SPAIN_MODE				=     10;		//西班牙
	public static final int  SWEDEN_MODE			=     11;		//瑞典
	public static final int  PORTUGAL_MODE			=     12;		//葡萄牙
	public static final int  NORWAY_MODE			=     13;		//挪威
	public static final int  DENMARK_MODE			=     14;		//丹麥
	public static final int  FINLAND_MODE			=     15;		//芬蘭
	/**
	 * The codes skip from 15 to 19 and then to 28.
	 */
	public static final int  HUNGARY_MODE			=     19;		//匈牙利語
	public static final int  ARABIC_MODE			=     28;		//阿拉伯語

	/**
	 * Coordinates, sizes and line counts are typed short here, so their values must fit in
	 * -32768..32767.
	 */
	public static native int GetWordByCoordinate_Jpeg_Buffer(byte[] pImgFileBuffer, int iImgFileBufferSize, short x,
			short y, short trim_size, int option, short[] pcWordUnicode, int iMaxWordLen);
	/**
	 * The YUV variant adds an imageFormat int that the JPEG and file variants lack.
	 */
	public static native int GetWordByCoordinate_Yuv_Buffer(byte[] pImgFileBuffer, int iImgFileBufferSize, int imageFormat,
			short x, short y, short trim_size, int option, short[] pcWordUnicode, int iMaxWordLen);
	public static native int GetWordByCoordinate_File(byte[] ImgFileByteArray, short x, short y, short trim_size,
			int option, short[] pcWordUnicode, int iMaxWordLen);

	public static native int GetSentenceByBlock_Jpeg_Buffer(byte[] pImgFileBuffer, int iImgFileBufferSize, short x,
			short y, short width, short height, short line, int option, short[] pcWordUnicode, int iMaxWordLen);

	public static native int GetSentenceByBlock_File(byte[] ImgFilePath, short x, short y, short width, short height,
			short line, int option, short[] pcWordUnicode, int iMaxWordLen);

	public static native int OcrDA_Jpeg_Buffer(byte[] pImgFileBuffer, int iImgFileBufferSize, int optionb, short[] pcWordUnicode, int iMaxWordLen);
	public static native int OcrDA_File(byte[] ImgFilePath, int option, short[] pcWordUnicode, int iMaxWordLen);
	public static native int OcrDA_Bitmap_Buffer(byte[] lpbmByteArray, int height, int width, int stride, int option, short[] pcWordUnicode, int iMaxWordLen);

	/**
	 * The CallBk variants take the same arguments as their plain counterparts, followed by an
	 * Object callback and an int callbackdata.
	 */
	public static native int OcrDA_Jpeg_BufferCallBk(byte[] pImgFileBuffer, int iImgFileBufferSize, int option, short[] pcWordUnicode, int iMaxWordLen,Object callback,int callbackdata);
	public static native int OcrDA_FileCallBk(byte[] ImgFilePath, int option, short[] pcWordUnicode, int iMaxWordLen,Object callback,int callbackdata);
	public static native int OcrDA_Bitmap_BufferCallBk(byte[] lpbmByteArray, int height, int width, int stride, int option, short[] pcWordUnicode, int iMaxWordLen,Object callback,int callbackdata);

	public static native void Init(byte[] DictPath);

	public static native int SetUserBreakFlag();
	public static native int GetPrefixString(int dwCodePage, short[] pwchPrefixString, short[] pwchPrefixCount, short wchMaxPrefixLen);
	public static native int isStringInDict(int dwCodePage, short[] pszDictPath, short[] pwchString);

	static {
		// Runs once on first use of the class, before any native method here can be called.
		System.loadLibrary("ocr_engine_client");
	}

}
