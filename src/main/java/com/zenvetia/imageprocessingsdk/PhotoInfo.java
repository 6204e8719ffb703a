/*
 * Holds one photo's rotation angle, color mode and four file paths built from one base path, e.g.
 * "/d/p1" gives "/d/p1.jpg" and "/d/p1_gray.jpg".
 */
package com.zenvetia.imageprocessingsdk;

public class PhotoInfo {
	public String colorPath = "";
	public String grayPath = "";
	public String blackWhitePath = "";
	private String mFileName = "";
	public String brightPath = "";
	public int angle = 0;
	public int color = 0;

	public PhotoInfo(String path){
		colorPath = path + ".jpg";
		brightPath = path + "_bright.jpg";
		grayPath = path + "_gray.jpg";
		blackWhitePath = path + "_blackWhite.jpg";
	}
	
}
