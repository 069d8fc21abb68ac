/*
 * Performs one HTTP exchange on a background thread and reports the outcome to native code through
 * JNI callbacks. The constructor takes a prepared HttpURLConnection, an optional request body and
 * two flags. doInBackground writes the body and reads the status, message and headers. It then
 * either pushes the response body to native code chunk by chunk or buffers it whole. Every run
 * ends with one nativeCall carrying the status, headers, message and any buffered body, made after
 * the streams are closed and the connection is disconnected; executeOnExecutorPrivate starts the
 * task on a shared cached thread pool.
 */
package com.linecorp.trident.interop.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class TridentHttpUrlConnectionAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = TridentHttpUrlConnectionAsyncTask.class.getSimpleName();

    private static final int BUF_SIZE = 4096;

    /**
     * Shared by all instances; a cached pool starts a new thread when none is idle, so a slow
     * request does not hold up the others.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private HttpURLConnection m_connection = null;
    private byte[] m_data = null;
    /**
     * Opaque value passed back unchanged, together with m_requestId, as the first arguments of
     * every native callback.
     */
    private long m_ctx;
    private int m_requestId;
    private boolean m_isChunkedUpload = false;
    private boolean m_isStreamResponse = false;

    public TridentHttpUrlConnectionAsyncTask(long ctx, HttpURLConnection connection, byte[] data, int requestId, boolean isChunkedUpload, boolean isStreamResponse) {
        m_ctx = ctx;
        m_connection = connection;
        m_data = data;
        m_requestId = requestId;
        m_isChunkedUpload = isChunkedUpload;
        m_isStreamResponse = isStreamResponse;
    }

    private void executeOnExecutorPrivate() {
        executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... aVoid) {
        // These defaults reach nativeCall unchanged if there is no connection or the exchange
        // fails early; a read or write error later sets responseCode back to -1.
        long responseCode = -1;
        String headers = null;
        String responseMessage = null;
        byte[] body = null;

        if (m_connection != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            OutputStream requestOutputStream = null;
            try {
                if (m_data != null) {
                    m_connection.setDoOutput(true);

                    if (m_isChunkedUpload) {
                        // Must be set before getOutputStream, which connects; the body is then
                        // sent in 4096-byte chunks instead of being buffered whole to compute a
                        // Content-Length.
                        m_connection.setChunkedStreamingMode(BUF_SIZE);
                    }

                    requestOutputStream = m_connection.getOutputStream();
                    requestOutputStream.write(m_data);
                    requestOutputStream.flush();
                }
                // getResponseCode sends the request if it has not been sent yet and blocks until
                // the status line arrives.
                responseCode = m_connection.getResponseCode();
                responseMessage = m_connection.getResponseMessage();
                headers = HttpURLConnectionUtils.getResponseHeaders(m_connection);

                if (m_isStreamResponse) {
                    // In stream mode the status and headers are delivered before any body bytes,
                    // but only when at least one header was formatted.
                    if (headers != null && headers.length() > 0) {
                        nativeResponseCall(m_ctx, m_requestId, responseCode, headers);
                    }
                    try {
                        inputStream = m_connection.getInputStream();
                        String encoding = m_connection.getContentEncoding();
                        if (encoding != null) {
                            if (encoding.equalsIgnoreCase("gzip")) {
                                inputStream = new GZIPInputStream(m_connection.getInputStream());
                            } else if (encoding.equalsIgnoreCase("deflate")) {
                                inputStream = new InflaterInputStream(m_connection.getInputStream());
                            }
                        }
                    } catch (IOException e) {
                        // getInputStream throws for error statuses such as 404, so the server's
                        // error body is read instead and the status already read is kept.
                        inputStream = m_connection.getErrorStream();
                    }

                    byte[] buffer = new byte[BUF_SIZE];
                    int n = -1;
                    while ( (n = inputStream.read(buffer, 0, BUF_SIZE)) != -1 ) {
                        // The same buffer is refilled by each read, so only its first n bytes are
                        // valid in each call and its contents change on the next iteration.
                        nativeStreamCall(m_ctx, m_requestId, buffer, n);
                    }
                } else {
                    int n = -1;
                    try {
                        inputStream = m_connection.getInputStream();
                        String encoding = m_connection.getContentEncoding();
                        if (encoding != null) {
                            if (encoding.equalsIgnoreCase("gzip")) {
                                inputStream = new GZIPInputStream(m_connection.getInputStream());
                            } else if (encoding.equalsIgnoreCase("deflate")) {
                                inputStream = new InflaterInputStream(m_connection.getInputStream());
                            }
                        }
                    } catch (IOException e) {
                        inputStream = m_connection.getErrorStream();
                    }

                    byte[] buffer = new byte[BUF_SIZE];
                    outputStream = new ByteArrayOutputStream();
                    while ( (n = inputStream.read(buffer, 0, BUF_SIZE)) != -1 ) {
                        outputStream.write(buffer, 0, n);
                    }
                    // Holds the whole decoded response; for example, a 10000-byte reply could
                    // arrive as reads of 4096, 4096 and 1808 bytes before being joined here.
                    body = outputStream.toByteArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure at any point, even after the status was read, reports -1; headers
                // and message read before the failure are still passed on.
                responseCode = -1;
            } catch (Exception e) {
                // Other exceptions keep whatever status had already been read.
                e.printStackTrace();
            } finally {
                if (requestOutputStream != null) {
                    try {
                        requestOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not reading succeeded, so the connection is released before the
                // result is reported.
                m_connection.disconnect();
            }
        }
        // Reached once per run, including when m_connection is null, in which case it reports -1
        // and null values; in stream mode body is always null here.
        nativeCall(m_ctx, m_requestId, responseCode, headers, responseMessage, body);
        return null;
    }

    private native static void nativeResponseCall(final long ctx, final int requestId, final long responseCode, final String headers);

    private native static void nativeStreamCall(final long ctx, final int requestId, final byte[] body, final int bodyLen);

    private native static void nativeCall(final long ctx, final int requestId, final long responseCode, final String headers, final String responseMessage, final byte[] body);
}
