/*
 * Static helpers with no shared state. They cover device checks for mounted storage, network and
 * action bar height, and current-time formatting from a whole-second Unix timestamp. They also
 * install raw resources as one concatenated data file or sum their sizes, read assets as text,
 * copy streams and probe image dimensions. The rest map language tags, time zone IDs and speech
 * result codes to locales, region codes and labels. Both time formatters go through
 * currentTimeToUnixTimestamp.
 */
package com.zenvetia.recognize;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    /**
     * True only for a read-write mount; MEDIA_MOUNTED_READ_ONLY or a removed card gives false.
     */
    public static boolean isSDCardExist() {
        Boolean ret = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return ret;
    }

    /**
     * True only when an active network exists and reports both available and connected; with no
     * active network the first test fails and false is returned.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * The whole-second time is rendered as yyyy/MM/dd HH:mm:ss in the default zone, parsed back
     * into a Date and reformatted with sFormat, so sub-second fields are always zero, e.g. a
     * pattern ending in .SSS always ends in .000.
     */
    public static String getCurrentTimeString(String sFormat) {

        long usec = 1000l;
        // The current unix timestamp in milliseconds.
        long datetime = currentTimeToUnixTimestamp() * usec;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date tmpTime = new Date(sdf.format(datetime));

        // Format the date with the requested pattern
        sdf = new SimpleDateFormat(sFormat);
        String str = sdf.format(tmpTime);

        return str;
    }

    /**
     * Same steps as the overload, with the pattern fixed to yyyyMMdd, giving an eight-digit day
     * stamp.
     */
    public static String getCurrentTimeString() {

        long usec = 1000l;
        // The current unix timestamp in milliseconds.
        long datetime = currentTimeToUnixTimestamp() * usec;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date tmpTime = new Date(sdf.format(datetime));

        // Format the date as yyyyMMdd
        sdf = new SimpleDateFormat("yyyyMMdd");
        String str = sdf.format(tmpTime);

        return str;
    }

    /**
     * Integer division truncates to whole seconds, e.g. 1,234,567 ms gives 1234; the UTC zone does
     * not affect getTimeInMillis, so the result is the same in any zone.
     */
    public static long currentTimeToUnixTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        long unixTime = cal.getTimeInMillis() / 1000;
        return unixTime;
    }

    /**
     * Returns 0 when the theme lacks actionBarSize; otherwise the dimension is scaled by display
     * density, e.g. 56dp at density 2.0 gives 112 px.
     */
    public static int getActionBarHeight(Context activitry) {
        TypedValue tv = new TypedValue();
        int actionbarheigh = 0;
        if (activitry.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            actionbarheigh = TypedValue.complexToDimensionPixelSize(tv.data,
                    activitry.getResources().getDisplayMetrics());
        }

        return actionbarheigh;
    }

    // Concatenates the given raw resources into one data file, or sums their sizes when not writing
    public static int Copyto(Context context, int LmodelOffset,
            int LexiOffset, int LgramOffset, int LmanifestOffset,
            int LpatchOffset, String LocalDataFile, boolean bWrite) {
        // Each int argument is a raw resource ID, or -1 to skip that part; parts are processed as
        // model, lexi, gram, manifest, patch, so the file is their concatenation in that order.
        FileOutputStream outfile = null;
        InputStream inputfile = null;
        File fLocalDataFile = null;
        int databaseSize = 0;
        byte buffer[] = null;

        // The target lies in the app's private data directory, named by LocalDataFile.
        String fullPath = context.getApplicationInfo().dataDir + "/"
                + LocalDataFile;

        // The file and the 65535-byte copy buffer exist only in write mode; every later use of
        // them is guarded by bWrite.
        if (bWrite) {
            fLocalDataFile = new File(fullPath);
            buffer = new byte[65535];
        }

        // An existing file counts as already installed and is left untouched; the short-circuit
        // keeps the null File from being used in size mode.
        if (bWrite && fLocalDataFile.exists())
            return 0;
        else {
            try {
                if (bWrite)
                    outfile = new FileOutputStream(fLocalDataFile);

                // In size mode each part is measured with available() on the freshly opened stream
                // instead of being read; the same step repeats for each part below.
                if (LmodelOffset != -1) {
                    inputfile = context.getResources().openRawResource(LmodelOffset);
                    if (bWrite) {
                        int length = 0;
                        // Copies in chunks of up to 65535 bytes until read reports end of stream.
                        while ((length = inputfile.read(buffer)) > 0) {
                            outfile.write(buffer, 0, length);
                        }

                        for (byte b : buffer) {
                            b = 0;
                        }

                    } else
                        databaseSize += inputfile.available();
                    inputfile.close();
                }

                if (LexiOffset != -1) {
                    inputfile = context.getResources().openRawResource(LexiOffset);

                    if (bWrite) {
                        int length = 0;
                        while ((length = inputfile.read(buffer)) > 0) {
                            outfile.write(buffer, 0, length);
                        }

                        for (byte b : buffer) {
                            b = 0;
                        }

                    } else
                        databaseSize += inputfile.available();
                    inputfile.close();
                }

                if (LgramOffset != -1) {
                    inputfile = context.getResources().openRawResource(LgramOffset);

                    if (bWrite) {
                        int length = 0;
                        while ((length = inputfile.read(buffer)) > 0) {
                            outfile.write(buffer, 0, length);
                        }

                        for (byte b : buffer) {
                            b = 0;
                        }

                    } else
                        databaseSize += inputfile.available();
                    inputfile.close();
                }

                if (LmanifestOffset != -1) {
                    inputfile = context.getResources().openRawResource(LmanifestOffset);

                    if (bWrite) {
                        int length = 0;
                        while ((length = inputfile.read(buffer)) > 0) {
                            outfile.write(buffer, 0, length);
                        }

                        for (byte b : buffer) {
                            b = 0;
                        }
                    } else
                        databaseSize += inputfile.available();
                    inputfile.close();
                }

                if (LpatchOffset != -1) {
                    inputfile = context.getResources().openRawResource(LpatchOffset);

                    if (bWrite) {
                        int length = 0;
                        while ((length = inputfile.read(buffer)) > 0) {
                            outfile.write(buffer, 0, length);
                        }

                        for (byte b : buffer) {
                            b = 0;
                        }

                    } else
                        databaseSize += inputfile.available();
                    inputfile.close();
                }

                if (bWrite)
                    outfile.close();
            } catch (Exception e) {
                // On failure, open streams are closed with close errors ignored, and in write mode
                // the partial file is deleted so a later call does not find it and return early.
                e.printStackTrace();
                if (inputfile != null) {
                    try {
                        inputfile.close();
                    } catch (IOException ioe) {
                    }
                }
                if (outfile != null) {
                    try {
                        outfile.close();
                    } catch (IOException ioe) {
                    }
                }
                if (bWrite)
                    fLocalDataFile.delete();
            }
        }

        // Write mode always returns 0, since only the size branches add to databaseSize; size mode
        // returns the sizes measured before any failure.
        return databaseSize;
    }

    /**
     * The -Ver and -Hor tags share their base tag's locale, e.g. "ja-Hor" gives Locale.JAPAN;
     * unknown tags give null and a null tag throws NullPointerException.
     */
    public static Locale convertToLocale(String language) {
        if (language.equals("zh-TW-Ver")) {
            return Locale.TAIWAN;
        } else if (language.equals("zh-TW-Hor")) {
            return Locale.TAIWAN;
        } else if (language.equals("zh-TW")) {
            return Locale.TAIWAN;
        } else if (language.equals("zh-CN-Ver")) {
            return Locale.CHINA;
        } else if (language.equals("zh-CN-Hor")) {
            return Locale.CHINA;
        } else if (language.equals("zh-CN")) {
            return Locale.CHINA;
        } else if (language.equals("ja-Ver")) {
            return Locale.JAPAN;
        } else if (language.equals("ja-Hor")) {
            return Locale.JAPAN;
        } else if (language.equals("ja")) {
            return Locale.JAPAN;
        } else if (language.equals("ko")) {
            return Locale.KOREA;
        } else if (language.equals("en")) {
            return Locale.ENGLISH;
        } else if (language.equals("fr")) {
            return Locale.FRANCE;
        } else if (language.equals("de")) {
            return Locale.GERMAN;
        } else if (language.equals("it")) {
            return Locale.ITALIAN;
        } else if (language.equals("es")) {
            return new Locale("es");
        } else if (language.equals("pt")) {
            return new Locale("pt");
        } else if (language.equals("no")) {
            return new Locale("no");
        } else if (language.equals("fi")) {
            return new Locale("fi");
        } else if (language.equals("cs")) {
            return new Locale("cs");
        } else if (language.equals("sv")) {
            return new Locale("sv");
        } else if (language.equals("nl")) {
            return new Locale("nl");
        }

        return null;
    }

    /**
     * Returns false on any IOException, other Exception or OutOfMemoryError, possibly after a
     * partial write; neither stream is flushed or closed, so the caller owns both.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        int read;
        try {
            byte[] buffer = new byte[1024];

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {

            return false;
        } catch (OutOfMemoryError ex) {

            return false;
        } catch (Exception ex) {

            return false;
        }

        return true;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the header and fill outWidth and outHeight
     * without allocating pixels. The result is {width, height}, null for a missing file or a
     * thrown error, and -1 values for an undecodable file.
     */
    public static int[] getBitmapWH(String LocalPath) {

        try {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// =true bitmap = null
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            File photo = new File(LocalPath);
            if (photo.exists()) {
                BitmapFactory.decodeFile(LocalPath, options);
            } else {
                return null;
            }
            int WH[] = new int[2];

            WH[0] = options.outWidth;
            WH[1] = options.outHeight;

            return WH;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads with the platform default charset; on failure it returns what was read so far, or
     * empty if the asset will not open. Every "%@" becomes "%s", e.g. "Hi %@" becomes "Hi %s", for
     * use with String.format.
     */
    public static String initFile(Context context, String sFileName) {
        String s = "";
        AssetManager am = context.getAssets();
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(am.open(sFileName));
            BufferedReader bufferedReader = new BufferedReader(isr);

            int charRead;
            char[] inputBuffer = new char[65536];
            while ((charRead = bufferedReader.read(inputBuffer)) != -1) {
                // Only the first charRead characters are new; the rest of the 65536-char buffer
                // still holds earlier data.
                String readString = String.valueOf(inputBuffer);
                readString = readString.substring(0, charRead);
                s += String.valueOf(readString.toCharArray());
            }
            bufferedReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            String s1 = e.getMessage();
        }

        return s.replaceAll("%@", "%s");
    }

    /**
     * Splits the time zone ID at "/" and tests substrings: legacy first parts such as ROC or PRC,
     * Asia city names, and any first part containing America, US or Canada give a region code.
     * Anything else, e.g. "Asia/Tokyo", comes back unchanged. A first part containing Asia needs a
     * second part, or indexing [1] throws.
     */
    public static String convertIDToCode(String countryCode) {
        String[] countryCodeTmp = countryCode.split("/");

        if (countryCodeTmp[0].contains("ROC"))
            return "TW";

        if (countryCodeTmp[0].contains("Hongkong"))
            return "HK";

        if (countryCodeTmp[0].contains("PRC"))
            return "CN";

        if (countryCodeTmp[0].contains("Singapore"))
            return "SG";

        if (countryCodeTmp[0].contains("Asia")) {
            if (countryCodeTmp[1].contains("Taipei"))
                return "TW";

            if (countryCodeTmp[1].contains("Hong_Kong"))
                return "HK";

            // Both spellings of Macao map to HK, as Hong_Kong does.
            if (countryCodeTmp[1].contains("Macao"))
                return "HK";

            if (countryCodeTmp[1].contains("Macau"))
                return "HK";

            if (countryCodeTmp[1].contains("Choibalsan"))
                return "CN";

            if (countryCodeTmp[1].contains("Chongqing"))
                return "CN";

            if (countryCodeTmp[1].contains("Harbin"))
                return "CN";

            if (countryCodeTmp[1].contains("Shanghai"))
                return "CN";

            if (countryCodeTmp[1].contains("Singapore"))
                return "SG";

            if (countryCodeTmp[1].contains("Kuala_Lumpur"))
                return "SG";
        } else if (countryCodeTmp[0].contains("America") || countryCodeTmp[0].contains("US") || countryCodeTmp[0].contains("Canada")) {
            return "US";
        }

        return countryCode;
    }

    /**
     * Codes and labels mirror the LANG_ constants of android.speech.tts.TextToSpeech, e.g. 1 gives
     * "LANG_COUNTRY_AVAILABLE"; any other code gets an error label.
     */
    static public String getStringResult(int nLang) {
        String sLang = "";

        switch (nLang) {
            case -1:
                sLang = "LANG_MISSING_DATA";
                break;
            case 0:
                sLang = "LANG_AVAILABLE";
                break;
            case 1:
                sLang = "LANG_COUNTRY_AVAILABLE";
                break;
            case 2:
                sLang = "LANG_COUNTRY_VAR_AVAILABLE";
                break;
            case -2:
                sLang = "LANG_NOT_SUPPORTED";
                break;
            default:
                sLang = "err: Should not happen!";
                break;
        }

        return sLang;
    }

}
