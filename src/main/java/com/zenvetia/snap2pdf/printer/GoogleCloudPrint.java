/*
 * Talks to a cloud print service over HTTPS: printers() turns the search reply into CloudPrinter
 * objects, search, printer and jobs hand their replies to LogHelper, and print uploads one file as
 * a multipart POST. Every request is opened by createConnection, which sends Global.mPrinterToken
 * in a header while each caller also puts it in the query. print shares static state with Printer:
 * it advances mTotal and Printer.mPrinterProgress per chunk and posts progress, exception and
 * finish messages to Printer.mPrinterHandler, which must be non-null.
 */
package com.zenvetia.snap2pdf.printer;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class GoogleCloudPrint {
	/**
	 * Every endpoint URL below starts with this prefix, and createConnection cuts exactly this
	 * many characters off before adding an overriding base URL.
	 */
	public static final String GCP_BASE_URL_STRING = "https://www.google.com/cloudprint";
	/** Settings (system properties) that point the client at another print service. */
	public static final String BASE_URL_PROPERTY = "snap2pdf.cloudprint.url";
	/**
	 * Names an X.509 certificate file, read only when the base URL setting is present; if it is
	 * then unset or unreadable, trusting throws and the request fails.
	 */
	public static final String CERTIFICATE_PROPERTY = "snap2pdf.cloudprint.cert";
	private static final String SUBMIT_URL_STRING = GCP_BASE_URL_STRING + "/submit";
	private static final String SEARCH_URL_STRING = GCP_BASE_URL_STRING + "/search";
	private static final String PRINTER_URL_STRING = GCP_BASE_URL_STRING + "/printer";
	private static final String JOBS_URL_STRING = GCP_BASE_URL_STRING + "/jobs";

	private static final String SERVICE_SOURCE_NAME = "andevcon-fall13-cloud-print";
	/**
	 * A chunk length of zero or less makes HttpURLConnection pick its own default chunk size.
	 */
	private static final int DEFAULT_STREAMING_CHUNK_SIZE = 0; // use default

	private String mUsername;
	private String mPassword;
	private Context mContext;
	/**
	 * Running count of file bytes written, shared by all instances and kept across print calls;
	 * this class resets it to 0 only when a print fails.
	 */
	public static int mTotal = 0;

	public GoogleCloudPrint(String username, String password, Context context) {
		mUsername = username;
		mPassword = password;
		mContext = context;
	}

	/**
	 * Returns null when opening, reading or parsing throws; the response stream is not closed
	 * here.
	 */
	public CloudPrinter[] printers() {
		try {
			String printerUrlString = SEARCH_URL_STRING + "?output=json&access_token=" + Global.mPrinterToken;
			InputStream resultStream = createConnection(printerUrlString).getInputStream();
			CloudPrinter[] printers = CloudPrinter.createArrayFromJson(new BufferedReader(new InputStreamReader(resultStream)));
			return printers;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The reply is not returned, but logResultStream also parses it as a submit result and posts
	 * printer_result; anything it throws is printed and swallowed here.
	 */
	public void search(String printerId) {
		try {
			String urlString = SEARCH_URL_STRING + "?output=json&extra_fields=uiState&access_token=" + Global.mPrinterToken;
			// A null or empty printerId sends no printerid parameter.
			if (null != printerId && !printerId.isEmpty())
				urlString += "&printerid=" + printerId;
			InputStream resultStream = createConnection(urlString).getInputStream();
			LogHelper.logResultStream(resultStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printer(String printerId) {
		try {
			String urlString = PRINTER_URL_STRING + "?output=json&extra_fields=uiState&access_token=" + Global.mPrinterToken;
			if (null != printerId && !printerId.isEmpty())
				urlString += "&printerid=" + printerId;
			InputStream resultStream = createConnection(urlString).getInputStream();
			LogHelper.logResultStream(resultStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jobs(String printerId) {
		try {
			String urlString = JOBS_URL_STRING + "?output=json&extra_fields=uiState&access_token=" + Global.mPrinterToken;
			if (null != printerId && !printerId.isEmpty())
				urlString += "&printerid=" + printerId;

			InputStream resultStream = createConnection(urlString).getInputStream();
			LogHelper.logResultStream(resultStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one file as a job: builds the ticket, opens the submit connection, writes the
	 * multipart body while posting progress, then reads the reply. printer_finish is posted after
	 * success and after handled failures alike, so on failure the handler sees
	 * printer_occur_exception followed by printer_finish.
	 */
	public void print(String printerId, String title, File printFile, String mimeType, int copies) {

		// Define color options: STANDARD_COLOR, AUTO_COLOR
		Map<String, String> color = new HashMap<String, String>();
		color.put("type", "STANDARD_MONOCHROME");

		// Define the number of copies
		Map<String, Integer> nCopy = new HashMap<String, Integer>();
		nCopy.put("copies", copies);

		Map<String, Map<String, Integer>> print = new HashMap<String, Map<String, Integer>>();
		print.put("copies", nCopy);

		Map<String, Object> ticket = new HashMap<String, Object>();
		ticket.put("print", print);

		ticket.put("version", "1.0");
		// For copies = 2 the ticket serializes to
		// {"print":{"copies":{"copies":2}},"version":"1.0"}, with key order left to HashMap.
		JSONObject jsonObject = new JSONObject(ticket);

		String ticketStr = jsonObject.toString();
		Log.d("20150527alexlog", "qq: " + ticketStr);

		HttpsURLConnection conn = null;
		try {
			// get the size of the file contents
			int bytesSize = getBytesSize(printFile);

			// build the printing request
			String urlString = SUBMIT_URL_STRING + "?output=json&access_token=" + Global.mPrinterToken + "&printerid=" + printerId
					+ "&ticket=" + ticketStr + "&contentType=" + URLEncoder.encode(mimeType) + "&title=" + URLEncoder.encode(title);

			Log.d(Global.TAG, "GoogleCloudPrint 0000000000");

			conn = createConnection(urlString);

			Log.d(Global.TAG, "GoogleCloudPrint 111111111111");
			// set up the post body
			final String boundryName = "----CloudPrintFormBoundaryqeq6g6ncj5v7";
			// For title "scan.pdf" the header is the boundary line, a Content-Disposition line for
			// the part named content with filename="scan.pdf", then a blank line after which the
			// file bytes follow directly.
			final String headerFormat = "--" + boundryName + "\r\n" + "Content-Disposition: form-data; name=\"content\"; filename=\"%s\"" + "\r\n\r\n";
			final String header = String.format(headerFormat, title);
			byte[] headerBytes = EncodingUtils.getAsciiBytes(header);
			// The leading CRLF ends the file part, and the two dashes after the boundary mark the
			// end of the whole body.
			final String trailer = "\r\n--" + boundryName + "--";
			byte[] trailerBytes = EncodingUtils.getAsciiBytes(trailer);

			// Expected body size, e.g. a 100-byte header, a 10,000-byte file and a 44-byte trailer
			// give 10,144.
			int postLength = headerBytes.length + bytesSize + trailerBytes.length;

			// setDoOutput, the streaming mode and the request headers must all be set before
			// getOutputStream opens the connection; set later, they throw IllegalStateException.
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(DEFAULT_STREAMING_CHUNK_SIZE);
			conn.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundryName);
			conn.addRequestProperty("Content-Length", Integer.toString(postLength));

			// write the post body
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			Log.d(Global.TAG, "GoogleCloudPrint 333333333333");

			out.write(headerBytes, 0, headerBytes.length);

			try (FileInputStream fileIn = new FileInputStream(printFile)) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// read returns -1 at end of file, which ends the loop; each chunk is written
				// before the next read.
				int nRead = fileIn.read(b);
				while (nRead >= 0) {
					out.write(b, 0, nRead);
					mTotal += nRead;
					// The float cast keeps the ratio from integer division; e.g. mTotal 50,000 of
					// Printer.mAllFileByte 200,000 gives 25.
					Printer.mPrinterProgress = (int) ((float) mTotal / Printer.mAllFileByte * 100);
					Log.d(Global.TAG, "GoogleCloudPrint Printer.mAllFileByte: " + Printer.mAllFileByte + " mTotal: " + mTotal);
					Log.d(Global.TAG, "GoogleCloudPrint Printer.mPrinterProgress: " + Printer.mPrinterProgress);

					nRead = fileIn.read(b);
					// Do update progress bar

					Message msg = new Message();
					msg.what = R.id.update_printer_prograss;
					// One update_printer_prograss message is posted per chunk written, so a
					// 10,000-byte file read in 4096-byte steps usually posts three.
					Printer.mPrinterHandler.sendMessage(msg);
				}
				buffer.flush();
			}

			// Closing the buffered stream flushes the trailer and ends the request body; the reply
			// is read only after that.
			out.write(trailerBytes, 0, trailerBytes.length);
			out.flush();
			out.close();

			// Incremented once the whole body is written, before the reply is read, so a failure
			// reading or parsing the reply still counts the file.
			Printer.mPrinterCounter++;
			LogHelper.logResultStream(conn.getInputStream());

		} catch (SSLException e) {
			// Both catch blocks do the same work apart from the log text: reset progress and
			// mTotal, post printer_occur_exception, and keep e.toString() in
			// Global.mPrinterErrorCode.
			Printer.mPrinterProgress = 0;
			mTotal = 0;
			Message msg = new Message();
			msg.what = R.id.printer_occur_exception;
			Printer.mPrinterHandler.sendMessage(msg);
			e.printStackTrace();
			Global.mPrinterErrorCode = e.toString();
			Log.d(Global.TAG, "GoogleCloudPrint SSLException: " + e);
		} catch (Exception e) {
			Printer.mPrinterProgress = 0;
			mTotal = 0;
			Message msg = new Message();
			msg.what = R.id.printer_occur_exception;
			Printer.mPrinterHandler.sendMessage(msg);
			Global.mPrinterErrorCode = e.toString();
			e.printStackTrace();
			Log.d(Global.TAG, "GoogleCloudPrint Exception: " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
		Log.d(Global.TAG, "GoogleCloudPrint 344444444444444444443");
		Log.d(Global.TAG, "GoogleCloudPrint Printer.mPrintCount: " + Printer.mPrintCount + " Global.mPrinterAllFilePath.size(): " + Global.mPrinterAllFilePath.size());
		Message msg = new Message();
		msg.what = R.id.printer_finish;
		Printer.mPrinterHandler.sendMessage(msg);
	}

	/**
	 * Opens but does not connect; the URL must be https, or the cast to HttpsURLConnection throws
	 * ClassCastException, and that holds for an overriding base URL too.
	 */
	private HttpsURLConnection createConnection(String urlString) throws IOException {
		// log without the query, which carries the access token
		int queryStart = urlString.indexOf('?');
		Log.d(Global.TAG, "GoogleCloudPrint createConnection urlString: " + (queryStart >= 0 ? urlString.substring(0, queryStart) : urlString));
		// A print service named by the setting (a stand-in on this machine) replaces the base URL,
		// and only for it the certificate named by the second setting is trusted.
		String baseUrl = System.getProperty(BASE_URL_PROPERTY);
		if (baseUrl != null) {
			// Keeps the endpoint tail after the default prefix, such as /search?output=json...,
			// and appends it to the configured base.
			urlString = baseUrl + urlString.substring(GCP_BASE_URL_STRING.length());
		}
		URL url = new URL(urlString);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		if (baseUrl != null) {
			// The custom socket factory applies to this connection only; without the setting the
			// platform's default trust is used.
			conn.setSSLSocketFactory(trusting(System.getProperty(CERTIFICATE_PROPERTY)));
		}
		conn.addRequestProperty("X-CloudPrint-Proxy", SERVICE_SOURCE_NAME);
		conn.addRequestProperty("Authorization", "GoogleLogin auth==" + Global.mPrinterToken);

		return conn;
	}

	/**
	 * Builds a TLS socket factory whose trust store holds only the certificate read from
	 * certificatePath; security-library errors are rethrown as IOException so callers handle one
	 * exception type.
	 */
	private static SSLSocketFactory trusting(String certificatePath) throws IOException {
		try (InputStream in = new FileInputStream(certificatePath)) {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initializes an empty keystore, which setCertificateEntry requires;
			// without it the keystore throws KeyStoreException.
			trusted.load(null, null);
			trusted.setCertificateEntry("print-service", CertificateFactory.getInstance("X.509").generateCertificate(in));
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes header, an in-memory body and trailer in one pass and closes the stream, so the whole
	 * file must already be held as bytes, as getBytes returns it.
	 */
	private void writePrintBody(HttpsURLConnection conn, byte[] headerBytes, byte[] body, byte[] trailerBytes) throws IOException {
		OutputStream out = new BufferedOutputStream(conn.getOutputStream());
		out.write(headerBytes, 0, headerBytes.length);
		out.write(body, 0, body.length);
		out.write(trailerBytes, 0, trailerBytes.length);
		out.flush();
		out.close();
	}

	/**
	 * Requests a login token for the given account and returns the value of the first reply line
	 * whose key is Auth, or "NOT_SET" if no such line arrives or any step throws.
	 */
	private String retrieveAuthToken(String username, String pwd) {
		String credentialsStr = String.format("https://www.google.com/accounts/ClientLogin" + "?accountType=HOSTED_OR_GOOGLE" + "&Email=%s" + "&Passwd=%s"
				+ "&service=cloudprint" + "&source=" + SERVICE_SOURCE_NAME, username, pwd);
		InputStream in = null;
		BufferedReader reader = null;
		String Auth = "NOT_SET";
		try {
			URL credentials = new URL(credentialsStr);
			HttpsURLConnection conn = (HttpsURLConnection) credentials.openConnection();
			in = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// parts[1] is the text between the first and second '=' of the line.
				String[] parts = line.split("=");
				if ("Auth".equalsIgnoreCase(parts[0])) {
					for (int i = 0; i < parts.length; i++){
						Log.d(Global.TAG, "GoogleCloudPrint parts[" + i + "] length: " + parts[i].length());
					}
					Auth = parts[1];
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (null != in) {
					in.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Only whether a token arrived is logged, never its value.
		LogHelper.log("Auth=" + ("NOT_SET".equals(Auth) ? Auth : "<received>"));
		return Auth;
	}

	/**
	 * Reads the whole file into memory in 4096-byte steps; returns null if opening or reading
	 * throws.
	 */
	private byte[] getBytes(File printFile) {
		try {
			FileInputStream fileIn = new FileInputStream(printFile);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			byte[] b = new byte[4096];
			int nRead = fileIn.read(b);
			while (nRead >= 0) {
				buffer.write(b, 0, nRead);
				nRead = fileIn.read(b);
			}
			fileIn.close();
			buffer.flush();
			return buffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * available() on a freshly opened FileInputStream is taken as the file size; 0 is returned if
	 * the file cannot be opened.
	 */
	private int getBytesSize(File printFile) {
		int size = 0;
		try {
			FileInputStream fileIn = new FileInputStream(printFile);
			size = fileIn.available();
			fileIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Get the NowDate
	 */
	public static String getNowDateInfo() {
		String NowDateInfo = null;
		SimpleDateFormat formatterH = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now_h = new Date(System.currentTimeMillis());
		NowDateInfo = formatterH.format(now_h);
		return NowDateInfo;
	}
}
