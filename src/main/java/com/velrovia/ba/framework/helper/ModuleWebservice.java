/*
 * Builds a form POST with chained setters and sends it on a new thread when read() is called. The
 * host of the url can be replaced by a system property, which lets every request go to another
 * server. The outcome reaches the Listener through UBase's handler: onSuccess with the UTF-8 body
 * for a 200 answer, otherwise onFail with the status code. Each read() is independent, so one
 * instance can be read again after its settings change.
 */
package com.velrovia.ba.framework.helper;

import android.util.Log;

import com.velrovia.ba.framework.core.UBase;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ModuleWebservice {

    public interface Listener {
        void onSuccess(String result);

        void onFail(int statusCode);
    }

    // host[:port] that takes the place of the host of every url, path and fields unchanged
    public static final String SERVER_PROPERTY = "bsw.server";

    private String url;
    private List<NameValuePair> inputArguments = new ArrayList<>();
    private boolean enableCache;
    /**
     * Timeouts are in seconds and read() multiplies them by 1000; for HttpURLConnection a value of
     * 0 means no limit.
     */
    private int connectionTimeout = 5;
    private int socketTimeout = 5;
    private Listener listener;

    public ModuleWebservice url(String url) {
        this.url = url;
        return this;
    }

    public ModuleWebservice inputArguments(List<NameValuePair> inputArguments) {
        this.inputArguments = inputArguments;
        return this;
    }

    public ModuleWebservice enableCache(boolean enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public ModuleWebservice connectionTimeout(int seconds) {
        connectionTimeout = seconds;
        return this;
    }

    public ModuleWebservice socketTimeout(int seconds) {
        socketTimeout = seconds;
        return this;
    }

    public ModuleWebservice listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    // POSTs the fields off the main thread; the listener is called on the main thread
    public void read() {
        // Settings are copied into finals here, so setter calls made after read() do not change
        // the request in flight.
        final String address = address();
        final String body = formBody();
        final boolean useCaches = enableCache;
        final int connectMillis = connectionTimeout * 1000;
        final int readMillis = socketTimeout * 1000;
        final Listener callback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status stays 0 when the connection fails before a response code arrives, so
                // onFail(0) means there was no answer.
                int status = 0;
                String result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setUseCaches(useCaches);
                    connection.setConnectTimeout(connectMillis);
                    connection.setReadTimeout(readMillis);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Only a 200 answer gives a body; any other code goes to onFail with that
                    // code, and if reading the body throws, status is already 200 and onFail(200)
                    // follows.
                    if (status == HttpURLConnection.HTTP_OK)
                        result = readAll(connection.getInputStream());
                    connection.disconnect();
                } catch (Exception ex) {
                    Log.i("LOG", "webservice " + address + ": " + ex);
                }
                final int statusCode = status;
                final String data = result;
                // Exactly one of onSuccess or onFail runs for each read(), on the thread of
                // UBase's handler.
                UBase.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null)
                            callback.onSuccess(data);
                        else
                            callback.onFail(statusCode);
                    }
                });
            }
        }).start();
    }

    private String address() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return url;
        return url.replaceFirst("^(\\w+://)[^/]+", "$1" + server);
    }

    private String formBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : inputArguments) {
                if (body.length() > 0)
                    body.append('&');
                // Null values are sent as empty, and names and values are form-encoded in UTF-8,
                // so a pair named a b with a null value becomes a+b=.
                String value = pair.getValue() == null ? "" : pair.getValue();
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            // Java must support UTF-8, so this only turns a checked exception into an unchecked
            // one.
            throw new IllegalStateException(ex);
        }
        return body.toString();
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes all the bytes at once as UTF-8, so a
     * multi-byte character split across two chunks stays whole.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        in.close();
        return bytes.toString("UTF-8");
    }
}
