/*
 * Stands in for the maker's OCR engine libocr_engine_client.so, which can't be had: the natives of
 * JNIOCRSDK_CLIENT that the recognition screen calls, over Debian's tesseract.
 * An option is a language code (bits 0-11) ORed with flags: VERTICATL_LINE (bit 13) takes the
 * vertical model of Chinese, Japanese and Korean; OUTPUT_LINE_DELIMITER (bit 19) keeps the line
 * breaks, else lines are joined by spaces. The text comes back as UTF-16 units in the short[]
 * given (NUL-terminated when there is room); the answer is the number of units, or one of the
 * negative codes below.
 * tesseract is opened on first use, after OMP_THREAD_LIMIT=1 is set (unless set already): its
 * OpenMP threads read that setting once, when they are loaded, and on a busy machine they spin
 * for many times the time that one thread takes to read a page.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <tesseract/capi.h>
#include <leptonica/allheaders.h>

#define OCR_ERR_IMAGE     -1	/* no picture could be read */
#define OCR_ERR_LANGUAGE  -2	/* unknown language code, or its tesseract pack is not installed */
#define OCR_ERR_RECOGNIZE -3	/* tesseract failed */
#define OCR_ERR_BREAK     -4	/* stopped by SetUserBreakFlag */
#define OCR_ERR_ENGINE    -5	/* tesseract could not be opened */

#define LANGUAGE_MASK          0xfff
#define VERTICAL_LINE          (1 << 13)
#define OUTPUT_LINE_DELIMITER  (1 << 19)

#define TESS(f) static __typeof__(f) *p_##f;
TESS(TessBaseAPICreate) TESS(TessBaseAPIInit3) TESS(TessBaseAPISetImage2) TESS(TessBaseAPIRecognize)
TESS(TessBaseAPIGetUTF8Text) TESS(TessDeleteText) TESS(TessBaseAPIEnd) TESS(TessBaseAPIDelete)
TESS(TessMonitorCreate) TESS(TessMonitorSetCancelFunc) TESS(TessMonitorDelete)

static pthread_once_t tesseract_once = PTHREAD_ONCE_INIT;
static int tesseract_loaded;

static void load_tesseract(void)
{
	void *lib;
	setenv("OMP_THREAD_LIMIT", "1", 0);
	lib = dlopen("libtesseract.so.5", RTLD_NOW);
	if (!lib)
		return;
#define LOAD(f) if (!(p_##f = (__typeof__(f) *) dlsym(lib, #f))) return;
	LOAD(TessBaseAPICreate) LOAD(TessBaseAPIInit3) LOAD(TessBaseAPISetImage2) LOAD(TessBaseAPIRecognize)
	LOAD(TessBaseAPIGetUTF8Text) LOAD(TessDeleteText) LOAD(TessBaseAPIEnd) LOAD(TessBaseAPIDelete)
	LOAD(TessMonitorCreate) LOAD(TessMonitorSetCancelFunc) LOAD(TessMonitorDelete)
	tesseract_loaded = 1;
}

static char dict_path[4096];
static volatile int user_break;

static const char *language(int option)
{
	int vertical = option & VERTICAL_LINE;
	switch (option & LANGUAGE_MASK) {
	case 1: return vertical ? "chi_tra_vert" : "chi_tra";
	case 2: return vertical ? "chi_sim_vert" : "chi_sim";
	case 3: return vertical ? "jpn_vert" : "jpn";
	case 4: return vertical ? "kor_vert" : "kor";
	case 5: return "eng";
	case 6: return "fra";
	case 7: return "deu";
	case 8: return "nld";
	case 9: return "ita";
	case 10: return "spa";
	case 11: return "swe";
	case 12: return "por";
	case 13: return "nor";
	case 14: return "dan";
	case 15: return "fin";
	case 16: return "ind";
	case 17: return "ces";
	case 18: return "pol";
	case 19: return "hun";
	case 20: return "ron";
	case 21: return "rus";
	case 22: return "slk";
	case 23: return "ell";
	case 24: return "vie";
	case 25: return "tur";
	case 26: return "slv";
	case 27: return "hrv";
	case 28: return "ara";
	case 29: return "tha";
	default: return NULL;
	}
}

/* The folder given to Init when it holds the language's data, else tesseract's own. */
static const char *data_path(const char *lang)
{
	char file[4200];
	if (!dict_path[0])
		return NULL;
	snprintf(file, sizeof file, "%s/%s.traineddata", dict_path, lang);
	return access(file, R_OK) == 0 ? dict_path : NULL;
}

static char *c_string(JNIEnv *env, jbyteArray bytes)
{
	jsize n = (*env)->GetArrayLength(env, bytes);
	char *s = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) s);
	s[n] = 0;
	return s;
}

static bool cancelled(void *cancel_this, int words)
{
	(void) cancel_this;
	(void) words;
	return user_break != 0;
}

/* UTF-8 text to UTF-16 units in out, at most max; returns the count. */
static jint put_utf16(JNIEnv *env, const char *text, int keep_lines, jshortArray out, jint max)
{
	jsize cap = (*env)->GetArrayLength(env, out);
	jint n = 0, end = 0;
	if (max > cap)
		max = cap;
	jshort *units = malloc(sizeof(jshort) * (max > 0 ? max : 1));
	const unsigned char *p = (const unsigned char *) text;
	while (*p) {
		unsigned int c = *p++;
		int more = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : 0;
		c &= more == 3 ? 0x07 : more == 2 ? 0x0f : more == 1 ? 0x1f : 0x7f;
		for (; more > 0 && (*p & 0xc0) == 0x80; more--)
			c = (c << 6) | (*p++ & 0x3f);
		if (c == '\n' && !keep_lines) {
			if (n == 0 || units[n - 1] == ' ')
				continue;
			c = ' ';
		}
		int size = c > 0xffff ? 2 : 1;
		if (n + size > max)
			break;
		if (size == 2) {
			units[n++] = (jshort) (0xd800 + ((c - 0x10000) >> 10));
			units[n++] = (jshort) (0xdc00 + ((c - 0x10000) & 0x3ff));
		} else {
			units[n++] = (jshort) c;
		}
		if (c != ' ' && c != '\n')
			end = n;
	}
	n = end;	/* no trailing blanks or line breaks */
	if (n < max)
		units[n] = 0;
	(*env)->SetShortArrayRegion(env, out, 0, n < max ? n + 1 : n, units);
	free(units);
	return n;
}

static jint recognize(JNIEnv *env, PIX *pix, jint option, jshortArray out, jint max)
{
	const char *lang = language(option);
	jint result;
	if (!pix)
		return OCR_ERR_IMAGE;
	pthread_once(&tesseract_once, load_tesseract);
	if (!tesseract_loaded) {
		pixDestroy(&pix);
		return OCR_ERR_ENGINE;
	}
	user_break = 0;
	TessBaseAPI *api = p_TessBaseAPICreate();
	if (!lang || p_TessBaseAPIInit3(api, data_path(lang), lang) != 0) {
		result = OCR_ERR_LANGUAGE;
	} else {
		ETEXT_DESC *monitor = p_TessMonitorCreate();
		p_TessMonitorSetCancelFunc(monitor, cancelled);
		p_TessBaseAPISetImage2(api, pix);
		if (p_TessBaseAPIRecognize(api, monitor) != 0) {
			result = user_break ? OCR_ERR_BREAK : OCR_ERR_RECOGNIZE;
		} else if (user_break) {
			result = OCR_ERR_BREAK;
		} else {
			char *text = p_TessBaseAPIGetUTF8Text(api);
			result = text ? put_utf16(env, text, option & OUTPUT_LINE_DELIMITER, out, max)
					: OCR_ERR_RECOGNIZE;
			p_TessDeleteText(text);
		}
		p_TessMonitorDelete(monitor);
	}
	p_TessBaseAPIEnd(api);
	p_TessBaseAPIDelete(api);
	pixDestroy(&pix);
	return result;
}

JNIEXPORT void JNICALL Java_com_zenvetia_ocr_JNIOCRSDK_1CLIENT_Init(JNIEnv *env, jclass cls, jbyteArray path)
{
	char *s = c_string(env, path);
	(void) cls;
	snprintf(dict_path, sizeof dict_path, "%s", s);
	free(s);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_ocr_JNIOCRSDK_1CLIENT_SetUserBreakFlag(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	user_break = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zenvetia_ocr_JNIOCRSDK_1CLIENT_OcrDA_1File(JNIEnv *env, jclass cls,
		jbyteArray path, jint option, jshortArray out, jint max)
{
	char *s = c_string(env, path);
	PIX *pix = pixRead(s);
	(void) cls;
	free(s);
	return recognize(env, pix, option, out, max);
}

JNIEXPORT jint JNICALL Java_com_zenvetia_ocr_JNIOCRSDK_1CLIENT_OcrDA_1Jpeg_1Buffer(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint size, jint option, jshortArray out, jint max)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	PIX *pix = pixReadMem((const l_uint8 *) bytes, (size_t) size);
	(void) cls;
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
	return recognize(env, pix, option, out, max);
}
