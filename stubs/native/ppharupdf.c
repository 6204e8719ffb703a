/*
 * Stands in for the maker's native PDF library libppharupdf.so, which can't be had: the one native
 * the code calls, PPPDF.createPDF, over Debian's libharu (libhpdf).
 * One page per JPEG, at the page size (HPDF_PageSizes 0 Letter .. 6 B5) and orientation
 * (0 portrait, 1 landscape) given; each image at its size for the DPI given, scaled down to fit
 * the page when larger, centred. Answers 0 on success, else libharu's error code.
 */
#include <jni.h>
#include <hpdf.h>

static void on_error(HPDF_STATUS error_no, HPDF_STATUS detail_no, void *user_data)
{
	(void) detail_no;
	if (*(HPDF_STATUS *) user_data == HPDF_OK)
		*(HPDF_STATUS *) user_data = error_no;
}

JNIEXPORT jint JNICALL Java_com_zenvetia_libharupdf_PPPDF_createPDF(JNIEnv *env, jclass cls,
		jstring outputPath, jobjectArray jpgPaths, jint pageSize, jint isLandscape, jint dpi)
{
	HPDF_STATUS error = HPDF_OK;
	HPDF_Doc pdf = HPDF_New(on_error, &error);
	jsize count = (*env)->GetArrayLength(env, jpgPaths);
	(void) cls;
	if (!pdf)
		return -1;
	for (jsize i = 0; i < count && error == HPDF_OK; i++) {
		jstring jpath = (jstring) (*env)->GetObjectArrayElement(env, jpgPaths, i);
		const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
		HPDF_Image image = HPDF_LoadJpegImageFromFile(pdf, path);
		(*env)->ReleaseStringUTFChars(env, jpath, path);
		(*env)->DeleteLocalRef(env, jpath);
		if (!image)
			break;
		HPDF_Page page = HPDF_AddPage(pdf);
		HPDF_Page_SetSize(page, (HPDF_PageSizes) pageSize,
				isLandscape ? HPDF_PAGE_LANDSCAPE : HPDF_PAGE_PORTRAIT);
		HPDF_REAL pw = HPDF_Page_GetWidth(page), ph = HPDF_Page_GetHeight(page);
		HPDF_REAL iw = HPDF_Image_GetWidth(image) * 72.0f / dpi;
		HPDF_REAL ih = HPDF_Image_GetHeight(image) * 72.0f / dpi;
		HPDF_REAL scale = 1;
		if (iw * scale > pw)
			scale = pw / iw;
		if (ih * scale > ph)
			scale = ph / ih;
		iw *= scale;
		ih *= scale;
		HPDF_Page_DrawImage(page, image, (pw - iw) / 2, (ph - ih) / 2, iw, ih);
	}
	if (error == HPDF_OK) {
		const char *path = (*env)->GetStringUTFChars(env, outputPath, NULL);
		HPDF_SaveToFile(pdf, path);
		(*env)->ReleaseStringUTFChars(env, outputPath, path);
	}
	HPDF_Free(pdf);
	return error == HPDF_OK ? 0 : (jint) error;
}
