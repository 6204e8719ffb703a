/*
 * Runs a local HTTPS imitation of the print service. start() builds a key and a bound socket and
 * publishes the base URL. A daemon thread then accepts connections and serves each on its own
 * thread. serve() parses one request by hand and routes it to search() or submit(), and jobs()
 * copies the shared job list under its lock.
 */
package com.google.cloudprint.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands for the Google Cloud Print web service, which is gone: a small HTTPS server on this
 * machine (127.0.0.1, a free port) answering the calls GoogleCloudPrint makes, under
 * <base URL> = https://localhost:<port>/cloudprint:
 * - GET /search?output=json&access_token=T[&printerid=P]: {"success":true,"printers":[{"id",
 *   "displayName","connectionStatus"}...]} for the printers it was started with;
 * - POST /submit?output=json&access_token=T&printerid=P&ticket={...}&contentType=..&title=..
 *   with a multipart body whose part "content" is the document: keeps the job (jobs()) and
 *   answers {"success":true,"errorCode":0,"message":"Print job added.","job":{..."createTime"}},
 *   or success false with errorCode ERROR_BAD_REQUEST / ERROR_NO_SUCH_PRINTER.
 * A request without a token gets HTTP 403. The ticket stays raw in the request line, as the
 * client sends it, which is why this server reads requests itself.
 *
 * start() makes a self-signed key for localhost (with the JDK's keytool) and sets the two
 * settings the client reads: system property URL_PROPERTY = the base URL and CERT_PROPERTY = the
 * server's certificate (PEM), which the client trusts for that URL only; close() clears them.
 */
public class CloudPrintServer implements Closeable {

    /** System property: base URL of the print service (unset: the real service). */
    public static final String URL_PROPERTY = "snap2pdf.cloudprint.url";
    /** System property: PEM certificate file the client trusts for URL_PROPERTY. */
    public static final String CERT_PROPERTY = "snap2pdf.cloudprint.cert";

    public static final int ERROR_BAD_REQUEST = 1;
    public static final int ERROR_NO_SUCH_PRINTER = 2;

    private static final String BASE_PATH = "/cloudprint";

    /** A printer the service offers. */
    public static class Printer {
        public final String mId;
        public final String mDisplayName;
        public final String mConnectionStatus;

        public Printer(String aId, String aDisplayName, String aConnectionStatus) {
            mId = aId;
            mDisplayName = aDisplayName;
            mConnectionStatus = aConnectionStatus;
        }
    }

    /** A submitted print job, as received. */
    public static class Job {
        public final String mId;
        public final String mPrinterId;
        public final String mTitle;
        public final String mContentType;
        public final String mFileName;
        public final int mCopies;
        public final byte[] mContent;
        public final long mCreateTime;

        Job(String aId, String aPrinterId, String aTitle, String aContentType, String aFileName, int aCopies,
                byte[] aContent, long aCreateTime) {
            mId = aId;
            mPrinterId = aPrinterId;
            mTitle = aTitle;
            mContentType = aContentType;
            mFileName = aFileName;
            mCopies = aCopies;
            mContent = aContent;
            mCreateTime = aCreateTime;
        }
    }

    private final List<Printer> mPrinters;
    private final List<Job> mJobs = new ArrayList<Job>();
    private final File mKeyDir;
    private final File mCertificate;
    private final SSLServerSocket mServerSocket;
    private final String mBaseUrl;

    /** Starts a server offering aPrinters and points the client's settings at it. */
    public static CloudPrintServer start(Printer... aPrinters) throws IOException {
        CloudPrintServer server = new CloudPrintServer(Arrays.asList(aPrinters));
        System.setProperty(URL_PROPERTY, server.mBaseUrl);
        System.setProperty(CERT_PROPERTY, server.mCertificate.getPath());
        return server;
    }

    private CloudPrintServer(List<Printer> aPrinters) throws IOException {
        mPrinters = aPrinters;
        mKeyDir = java.nio.file.Files.createTempDirectory("cloudprint").toFile();
        File keyStoreFile = new File(mKeyDir, "server.p12");
        mCertificate = new File(mKeyDir, "server.pem");
        String password = UUID.randomUUID().toString();
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", password, "-keypass", password);
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keyStoreFile.getPath(), "-storepass", password,
                "-file", mCertificate.getPath());
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            mServerSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50,
                    InetAddress.getByName("127.0.0.1"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mBaseUrl = "https://localhost:" + mServerSocket.getLocalPort() + BASE_PATH;
        Thread acceptor = new Thread("CloudPrintServer") {
            @Override
            public void run() {
                acceptLoop();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** The jobs received so far, oldest first. */
    public List<Job> jobs() {
        synchronized (mJobs) {
            return new ArrayList<Job>(mJobs);
        }
    }

    @Override
    public void close() throws IOException {
        if (mBaseUrl.equals(System.getProperty(URL_PROPERTY))) {
            System.clearProperty(URL_PROPERTY);
            System.clearProperty(CERT_PROPERTY);
        }
        mServerSocket.close();
        for (File file : mKeyDir.listFiles()) {
            file.delete();
        }
        mKeyDir.delete();
    }

    private static void keytool(String... aArgs) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(aArgs));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                new Thread("CloudPrintServer connection") {
                    @Override
                    public void run() {
                        try (Socket s = socket) {
                            serve(s.getInputStream(), s.getOutputStream());
                        } catch (IOException e) {
                            // the client went away; nothing to answer
                        }
                    }
                }.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads one request and answers it; the connection closes after the answer. */
    private void serve(InputStream aIn, OutputStream aOut) throws IOException {
        String requestLine = readLine(aIn);
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(aIn); line.length() > 0; line = readLine(aIn)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        byte[] body = readBody(aIn, headers);

        // METHOD SP TARGET SP VERSION; the target may hold raw JSON, so cut at the outer spaces
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        String method = first > 0 ? requestLine.substring(0, first) : "";
        String target = last > first ? requestLine.substring(first + 1, last) : "";
        int question = target.indexOf('?');
        String path = question >= 0 ? target.substring(0, question) : target;
        Map<String, String> params = parseQuery(question >= 0 ? target.substring(question + 1) : "");

        String token = params.get("access_token");
        // Only search and submit are answered; every other call the real service offered gets 404
        // here.
        if (!path.equals(BASE_PATH + "/search") && !path.equals(BASE_PATH + "/submit")) {
            respond(aOut, 404, "{\"success\":false,\"message\":\"No such call\"}");
        } else if (token == null || token.length() == 0 || token.equals("null")) {
            respond(aOut, 403, "{\"success\":false,\"message\":\"Missing access token\"}");
        } else if (path.endsWith("/search")) {
            respond(aOut, 200, search(params.get("printerid")));
        } else {
            respond(aOut, 200, submit(method, params, headers.get("content-type"), body));
        }
    }

    private String search(String aPrinterId) {
        StringBuilder json = new StringBuilder("{\"success\":true,\"printers\":[");
        String separator = "";
        for (Printer printer : mPrinters) {
            if (aPrinterId == null || aPrinterId.equals(printer.mId)) {
                json.append(separator).append("{\"id\":").append(quote(printer.mId)).append(",\"displayName\":")
                        .append(quote(printer.mDisplayName)).append(",\"connectionStatus\":")
                        .append(quote(printer.mConnectionStatus)).append('}');
                separator = ",";
            }
        }
        return json.append("]}").toString();
    }

    private String submit(String aMethod, Map<String, String> aParams, String aContentType, byte[] aBody) {
        long now = System.currentTimeMillis();
        String printerId = aParams.get("printerid");
        boolean known = false;
        for (Printer printer : mPrinters) {
            known |= printer.mId.equals(printerId);
        }
        if (!known) {
            return failure(ERROR_NO_SUCH_PRINTER, "No such printer", now);
        }
        int copies;
        try {
            copies = new JSONObject(aParams.get("ticket")).getJSONObject("print").getJSONObject("copies")
                    .getInt("copies");
        } catch (JSONException | NullPointerException e) {
            return failure(ERROR_BAD_REQUEST, "Invalid ticket", now);
        }
        String[] part = aMethod.equals("POST") ? contentPart(aContentType, aBody) : null;
        if (part == null) {
            return failure(ERROR_BAD_REQUEST, "No document", now);
        }
        Job job;
        synchronized (mJobs) {
            job = new Job("job" + (mJobs.size() + 1), printerId, aParams.get("title"), aParams.get("contentType"),
                    part[0], copies, part[1].getBytes(StandardCharsets.ISO_8859_1), now);
            mJobs.add(job);
        }
        return "{\"success\":true,\"errorCode\":0,\"message\":\"Print job added.\",\"job\":{\"id\":" + quote(job.mId)
                + ",\"printerid\":" + quote(printerId) + ",\"title\":" + quote(job.mTitle) + ",\"createTime\":\""
                + now + "\"}}";
    }

    /** The answer LogHelper reads for a refused job: all four fields, compact. */
    private static String failure(int aErrorCode, String aMessage, long aTime) {
        return "{\"success\":false,\"errorCode\":" + aErrorCode + ",\"message\":" + quote(aMessage)
                + ",\"createTime\":\"" + aTime + "\"}";
    }

    /**
     * {file name, content as ISO-8859-1 text} of the multipart part named "content", or null.
     */
    private static String[] contentPart(String aContentType, byte[] aBody) {
        int at = aContentType == null ? -1 : aContentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delimiter = "--" + aContentType.substring(at + "boundary=".length()).trim();
        String body = new String(aBody, StandardCharsets.ISO_8859_1);
        for (int start = body.indexOf(delimiter); start >= 0; ) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = body.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || next < headersEnd) {
                return null;
            }
            String partHeaders = body.substring(headersStart, headersEnd);
            if (partHeaders.contains("name=\"content\"")) {
                int nameAt = partHeaders.indexOf("filename=\"");
                String fileName = nameAt < 0 ? ""
                        : partHeaders.substring(nameAt + 10, partHeaders.indexOf('"', nameAt + 10));
                return new String[] { fileName, body.substring(headersEnd + 4, next) };
            }
            start = next + 2;
        }
        return null;
    }

    private static Map<String, String> parseQuery(String aQuery) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : aQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String value = pair.substring(equals + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                    // keep it raw
                }
                params.put(pair.substring(0, equals), value);
            }
        }
        return params;
    }

    private static byte[] readBody(InputStream aIn, Map<String, String> aHeaders) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(aHeaders.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(aIn).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(aIn).split(";")[0].trim(), 16)) {
                body.write(readExactly(aIn, size));
                readLine(aIn);
            }
            while (readLine(aIn).length() > 0) {
                // trailer lines
            }
        } else if (aHeaders.containsKey("content-length")) {
            body.write(readExactly(aIn, Integer.parseInt(aHeaders.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readExactly(InputStream aIn, int aCount) throws IOException {
        byte[] bytes = new byte[aCount];
        for (int done = 0; done < aCount; ) {
            int n = aIn.read(bytes, done, aCount - done);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            done += n;
        }
        return bytes;
    }

    /** One CRLF-ended line, as ISO-8859-1 ("" at the end of the stream). */
    private static String readLine(InputStream aIn) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = aIn.read(); c >= 0 && c != '\n'; c = aIn.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readAll(InputStream aIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = aIn.read(buffer); n >= 0; n = aIn.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(OutputStream aOut, int aStatus, String aJson) throws IOException {
        byte[] body = aJson.getBytes(StandardCharsets.UTF_8);
        String reason = aStatus == 200 ? "OK" : aStatus == 403 ? "Forbidden" : "Not Found";
        String head = "HTTP/1.1 " + aStatus + " " + reason + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        aOut.write(head.getBytes(StandardCharsets.ISO_8859_1));
        aOut.write(body);
        aOut.flush();
    }

    /** A JSON string of aText (null gives ""). */
    private static String quote(String aText) {
        return JSONObject.quote(aText == null ? "" : aText);
    }
}
