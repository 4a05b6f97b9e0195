/*
 * Blocking HTTP helpers on HttpURLConnection: a bitmap download, a GET and a JSON POST that return
 * the body as a string, and an upload that streams a text head, a '|' byte and a file in one POST
 * body. Each method opens its own connection, applies the shared timeouts and disconnects in
 * finally; downloadBitmap, doGet and doPostJson also run the HTTPS setup. Failures are printed and
 * swallowed: the string methods return "" and downloadBitmap returns null, so a caller cannot tell
 * an error from an empty body. Every call blocks the calling thread until the exchange ends.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpClientUtil {
    /**
     * Timeouts in milliseconds, read as each connection is set up, so a change only affects later
     * requests.
     */
    public static int connectTimeout = 15 * 1000;           // 15秒
    public static int readTimeout = 30 * 1000;

    /**
     * Returns null when the URL is malformed, the request fails or the body is not a decodable
     * image; for an error status such as 404, getInputStream throws and the exception ends in the
     * catch.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection urlConn = null;
        InputStream ins = null;
        try {
            URL myFileUrl = new URL(url);
            urlConn = (HttpURLConnection) myFileUrl.openConnection();
            configureHttpsIfNeeded(urlConn);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(connectTimeout);
            urlConn.setReadTimeout(readTimeout);
            urlConn.connect();
            ins = urlConn.getInputStream();
            bitmap = BitmapFactory.decodeStream(ins);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both are null-checked because the exception may come before either was assigned.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * A non-empty sessionId is sent as a JSESSIONID cookie. repetition 0 allows one retry and any
     * other value none. The result is the body's lines joined with their line breaks dropped, or
     * "" on a non-200 status or an exception before reading.
     */
    public static String doGet(String uri, String sessionId, int repetition) {
        String result = "";
        if (AppConfig.debug)
            LogUtil2.info("HttpConnect", uri + " sessionId:" + sessionId);
        long t_http = 0;
        if (AppConfig.debug) {
            // In debug builds t_http first holds the start time and is later replaced by the
            // elapsed ms.
            t_http = System.currentTimeMillis();
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            configureHttpsIfNeeded(connection);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            if (!TextUtils.isEmpty(sessionId))
                connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream in = connection.getInputStream();
                // Decoded with the platform default charset; readLine strips line terminators, so
                // a body "a\nb" comes back as "ab".
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                LogUtil2.info("HttpConnect", uri + " getResult responseCode = " + connection.getResponseCode() + " " + connection.getResponseMessage());
                // Only an HTTPS connection answering 400 is retried, once: a first call with
                // repetition 0 that gets 400 returns the result of a call with repetition 1, whose
                // own 400 falls through and yields "". The retry runs before the finally block
                // disconnects this first connection.
                if (responseCode == 400 && connection instanceof HttpsURLConnection) {
                    if (repetition == 0) {
                        // HTTPS 请求返回 400 时重试一次
                        return doGet(uri, sessionId, 1);
                    }
                }
            }
            if (AppConfig.debug) {
                t_http = System.currentTimeMillis() - t_http;
                LogUtil2.info("HttpConnect", uri + " http_use_time:" + t_http);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        // If an exception interrupts the read loop, the lines appended before it are still
        // returned, and the debug timing is skipped.
        result = builder.toString();
        if (AppConfig.debug)
            LogUtil2.info("HttpConnect", uri + " result:" + result);
        return result;
    }

    /**
     * Same flow as doGet with a POST: json is sent as UTF-8 with Content-Type application/json,
     * and a null json throws inside the try, giving "". Unlike doGet, a non-200 status is not
     * logged.
     */
    public static String doPostJson(String url, String json, String sessionId, int repetition) {
        long t_http = 0;
        if (AppConfig.debug) {
            t_http = System.currentTimeMillis();
        }
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        StringBuilder builder = new StringBuilder();
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            configureHttpsIfNeeded(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            if (!TextUtils.isEmpty(sessionId))
                connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            byte[] data = json.getBytes("UTF-8");
            OutputStream outStream = connection.getOutputStream();
            outStream.write(data);
            outStream.flush();
            // The body is fully written and the stream closed before getResponseCode, which
            // completes the request and waits for the server's status line.
            outStream.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                // Same single HTTPS-400 retry as doGet; on any other status the empty builder
                // gives "".
                if (responseCode == 400 && connection instanceof HttpsURLConnection) {
                    if (repetition == 0) {
                        // HTTPS 请求返回 400 时重试一次
                        return doPostJson(url, json, sessionId, 1);
                    }
                }
            }
            if (AppConfig.debug) {
                t_http = System.currentTimeMillis() - t_http;
                LogUtil2.info("HttpConnect", url + " http_use_time:" + t_http);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        return builder.toString();
    }

    /**
     * The body is sent as it is given; the callers pass a JSON string, so it goes the doPostJson
     * way (same retry and "" on failure).
     */
    public static String doPost(String url, String body, String sessionId, int repetition) {
        return doPostJson(url, body, sessionId, repetition);
    }

    /**
     * The body is head's UTF-8 bytes, one '|' byte, then the file's raw bytes, with no multipart
     * framing, so the server must split at that separator. Returns "" on a non-200 status, which
     * is only logged, or on any failure; there is no retry.
     */
    public static String uploadFile(String uri, String head, File file, String sessionId) {
        String result = "";
        if (AppConfig.debug)
            LogUtil2.info("HttpConnect", uri + " sessionId:" + sessionId + "\n" + head);
        DataOutputStream request = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            // Chunked streaming with 1 MiB chunks sends the body as it is written instead of
            // buffering the whole file in memory, and no Content-Length has to be known up front.
            connection.setChunkedStreamingMode(1024 * 1024);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            if (!TextUtils.isEmpty(sessionId))
                connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            byte[] jsons = head.getBytes("UTF-8");
            request = new DataOutputStream(connection.getOutputStream());
            request.write(jsons);
            request.write('|');
            // The file is copied in 1 KiB pieces, and its stream is closed in its own finally even
            // when a write to the connection fails.
            DataInputStream ins = new DataInputStream(new FileInputStream(file));
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = ins.read(buffer)) != -1) {
                    request.write(buffer, 0, length);
                }
            } finally {
                ins.close();
            }
            request.flush();
            request.close();
            if (connection.getResponseCode() != 200) {
                LogUtil2.info("HttpConnect", "uploadFile responseCode = " + connection.getResponseCode());
            } else {
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        // Holds the whole response, or the lines read before an exception, or nothing.
        result = builder.toString();
        if (AppConfig.debug)
            LogUtil2.info("HttpConnect", uri + " result:" + result);
        return result;
    }

    /**
     * Plain HTTP connections pass through unchanged; only HTTPS connections get a new socket
     * factory and hostname verifier.
     */
    public static void configureHttpsIfNeeded(HttpURLConnection urlConnection) throws Exception {
        if (urlConnection instanceof HttpsURLConnection) {
            configureHttps((HttpsURLConnection) urlConnection);
        }
    }

    /**
     * 使用系统默认的证书校验与主机名校验
     *
     * @param https
     * @throws Exception
     */
    public static void configureHttps(HttpsURLConnection https) throws Exception {
        // A new SSLContext is created and initialised for every HTTPS request; the two nulls make
        // init fall back to the provider's default key and trust managers.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());
        https.setSSLSocketFactory(sslContext.getSocketFactory());
        https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
