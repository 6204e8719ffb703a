/*
 * Gathers device log output and sends it by email. collectLog runs logcat in dump mode and fills a
 * list with its lines. hasForceCloseHappened uses it to find AndroidRuntime error lines for this
 * package that have not been seen before, and records each one in SharedPreferences. collect fills
 * mLastLogs, and the send methods do nothing until that list holds lines. They put a title or
 * text, then brand, model and release info, ahead of the log lines, and start either a mailto
 * intent or a send intent with the body written to a file and attached.
 */
package com.zenvetia.snap2pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * LogCollector can collect the log and the phone information and then send them to someone through e-mail.
 */
public class LogCollector {

    /**
     * The platform line separator, placed between every part of the message body.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String LOG_TAG = LogCollector.class.getSimpleName();

    private Context mContext;
    private Pattern mPattern;

    private String mPackageName;

    // This SharedPreferences is to record what errors have been sent. 
    private SharedPreferences mPrefs;

    /**
     * Filled by collect and read by the send methods; each collect replaces its contents.
     */
    private ArrayList<String> mLastLogs;

    public LogCollector(Context context) {
        mContext = context;
        // The package name's dots are escaped so they match literally: com.zenvetia.snap2pdf
        // becomes com\.zenvetia\.snap2pdf. Group 1 captures everything before E/AndroidRuntime,
        // which in time format is the timestamp prefix, and it serves as the key in mPrefs.
        mPackageName = context.getPackageName();

        // Matches AndroidRuntime error lines whose stack frame lies in this package.
        mPattern = Pattern.compile(String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", mPackageName.replace(".", "\\.")));

        mPrefs = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
        mLastLogs = new ArrayList<String>();
    }

    /**
     * Clears the list first so it holds only this run. The command is logcat -d -v format, then -b
     * buffer if given, then the filter specs; hasForceCloseHappened, for example, runs logcat -d
     * -v time *:E. A null format falls back to time, and a null buffer leaves logcat on its
     * default buffers. On IOException the error is logged and the list keeps the lines read before
     * the failure.
     */
    private void collectLog(List<String> logList, String format, String buffer, String[] filterSpecs) {
        logList.clear();

        // Runs "logcat -d" with the options below.
        // -d means "Dump the log and then exit (don't block)"
        List<String> cmd = new ArrayList<String>();
        List<String> options = new ArrayList<String>(); // Store all options after "logcat -d"

        // Can choose to read which format, "time" is the default.
        if (format == null) {
            format = "time";
        }
        options.add("-v");
        options.add(format);

        // Sets the log buffer to read.
        if (buffer != null) {
            options.add("-b");
            options.add(buffer);
        }

        // Add the filter-specs.
        if (filterSpecs != null) {
            for (String filterSpec : filterSpecs) {
                options.add(filterSpec);
            }
        }

        Process p = null;
        BufferedReader in = null;
        try {
            cmd.add("logcat");
            cmd.add("-d");
            cmd.addAll(options);

            // Use a un-blocking manner to run logcat command.
            p = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Reads until end of stream, which -d reaches once the dump is complete.
            while ((line = in.readLine()) != null) {
                logList.add(line);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", format, buffer, filterSpecs), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "close failed", e);
                }
            }
            // Ends the logcat process once reading has finished or failed.
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Reads only error-priority lines. Every matching line whose key is not yet stored gets marked
     * true, not just the first one, so each crash line is reported once across calls. Returns true
     * when this call found at least one new key.
     */
    public boolean hasForceCloseHappened() {
        String[] filterSpecs = {"*:E"};
        ArrayList<String> logs = new ArrayList<String>();
        collectLog(logs, "time", null, filterSpecs);

        if (logs.size() > 0) {
            boolean hasForceClose = false;

            for (String log : logs) {
                Matcher m = mPattern.matcher(log);
                if (m.matches()) {
                    String key = m.group(1);
                    if (!mPrefs.getBoolean(key, false)) {
                        hasForceClose = true;
                        // commit writes synchronously, so the key is stored before the next line
                        // is checked.
                        mPrefs.edit().putBoolean(key, true).commit();
                    }
                }
            }

            return hasForceClose;
        }

        return false;
    }

    private String collectPhoneInfo() {
        // Three newline-ended lines: brand, model and release version.
        final String infos = String.format("Carrier:%s\nModel:%s\nFirmware:%s\n", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE);
        return infos;
    }

    /**
     * Uses time format with no buffer or filter; returns true when any line was read.
     */
    public boolean collect() {
        collectLog(mLastLogs, null, null, null);
        return mLastLogs.size() > 0;
    }

    public void sendLog(String email, String subject, String title) {
        // Does nothing unless collect has gathered lines first.
        if (mLastLogs.size() > 0) {
            Uri uri = Uri.parse("mailto:" + email);

            // Body layout: the title, an empty line, the phone info, then one log line per line.
            StringBuilder builder = new StringBuilder(title);
            builder.append(LINE_SEPARATOR);
            final String phoneInfo = collectPhoneInfo();
            builder.append(LINE_SEPARATOR);
            builder.append(phoneInfo);
            for (String log : mLastLogs) {
                builder.append(LINE_SEPARATOR);
                builder.append(log);
            }
            final String content = builder.toString();

            // Use implicit Intent
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content); // title, phone info and the collected log lines

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "sendLog failed - no activity for mailto", e);
            }
        }
    }

    /**
     * True when at least one activity resolves the intent.
     */
    private boolean isIntentAvailable(Context context, Intent aIntent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appsList = packageManager.queryIntentActivities(aIntent, PackageManager.GET_ACTIVITIES);
        return appsList.size() > 0;
    }

    /**
     * Overwrites data_path with the body, while EXTRA_TEXT carries only the title, so the log
     * reaches the mail only as an attachment. Returns true once a chooser has started, and false
     * when no lines were collected or no app matches.
     */
    public boolean sendLogFile(String email, String subject, String title, String text, String data_path) {
        String uri = null;
        if (mLastLogs.size() > 0) {
            StringBuilder builder = new StringBuilder(text);
            builder.append(LINE_SEPARATOR);
            final String phoneInfo = collectPhoneInfo();
            builder.append(LINE_SEPARATOR);
            builder.append(phoneInfo);
            for (String log : mLastLogs) {
                builder.append(LINE_SEPARATOR);
                builder.append(log);
            }
            final String content = builder.toString();

            // A write failure is only printed; the intent is still sent, and without a file on
            // disk no attachment is added.
            try {
                FileWriter fw = new FileWriter(data_path);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(content);
                bw.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            final String[] to_mails = {email};

            // Use implicit Intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, to_mails);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, title);
            if ((new File(data_path)).exists()) {
                uri = "file://" + data_path; // for android standard app
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
            // First limited to one package; if nothing resolves, the package is cleared so any
            // matching app may handle the intent.
            intent.setPackage("com.google.android.gm");
            intent.setType("*/*");

            if (isIntentAvailable(mContext, intent)) {
                mContext.startActivity(Intent.createChooser(intent, null));
                return true;
            }
            else {
                intent.setPackage(null);
                if (isIntentAvailable(mContext, intent)) {
                    mContext.startActivity(Intent.createChooser(intent, null));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Variant with ACTION_SEND_MULTIPLE and up to two attachments, the log file and an extra file.
     * Each is added only when its path is non-empty and exists, so the list can be empty.
     */
    public boolean sendLogFile(String email, String subject, String title, String text, String data_path, String compression_file_name) {
        String uri = null;
        String uri_new = null;
        if (mLastLogs.size() > 0) {
            StringBuilder builder = new StringBuilder(text);
            builder.append(LINE_SEPARATOR);
            final String phoneInfo = collectPhoneInfo();
            builder.append(LINE_SEPARATOR);
            builder.append(phoneInfo);
            for (String log : mLastLogs) {
                builder.append(LINE_SEPARATOR);
                builder.append(log);
            }
            final String content = builder.toString();
            Log.d("20161109devLog", "sendLogFile getContent: " + content);

            try {
                FileWriter fw = new FileWriter(data_path);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(content);
                bw.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            final String[] to_mails = {email};

            // Use implicit Intent
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_EMAIL, to_mails);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, title);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (data_path != null && data_path.length() > 0 && (new File(data_path)).exists()) {
                uri = "file://" + data_path; // for android standard app
                if (Build.VERSION.SDK_INT >= 23) {
                    uris.add(FileProvider.getUriForFile(mContext,
                            mContext.getString(R.string.provider_google), new File(data_path))); // for android 6
                }
                else
                    uris.add(Uri.parse(uri));
            }
            if (compression_file_name != null && compression_file_name.length() > 0 && (new File(compression_file_name)).exists()) {
                uri_new = "file://" + compression_file_name; // for android standard app
                uris.add(Uri.parse(uri_new));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            intent.setPackage("com.google.android.gm");
            intent.setType("*/*");

            if (isIntentAvailable(mContext, intent)) {
                mContext.startActivity(Intent.createChooser(intent, null));
                return true;
            }
            else {
                intent.setPackage(null);
                if (isIntentAvailable(mContext, intent)) {
                    mContext.startActivity(Intent.createChooser(intent, null));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear scan of installed applications for an exact package name match.
     */
    public Boolean isPackageExists(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = mContext.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }
}
