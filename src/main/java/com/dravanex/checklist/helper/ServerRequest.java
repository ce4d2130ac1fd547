/*
 * Sends JSON, form or GET requests over HttpURLConnection through one shared send method. That
 * method applies the timeouts and headers, writes an optional body and reads the answer as UTF-8
 * text. The public methods only build the body bytes and the content type. The connection is
 * opened and disconnected within each call, so an instance holds nothing but its timeout.
 */
package com.dravanex.checklist.helper;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request to the account or report server. Each call returns the HTTP status and the
 * body; error answers return the body of the error stream. Blank header values are not sent.
 */
public class ServerRequest {

    /**
     * In milliseconds, used for both the connect and the read timeout; the no-argument constructor
     * keeps 15 seconds.
     */
    private int timeoutMillis = 15000;

    public ServerRequest() {
    }

    public ServerRequest(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public Pair<Integer, String> postJsonToServer(String url, LinkedHashMap<String, String> headers, JSONObject body) throws IOException {
        return send("POST", url, headers, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Posts the parameters form-encoded; blank keys and values are left out.
     */
    public Pair<Integer, String> postFormToServer(String url, LinkedHashMap<String, String> headers, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Parameters are joined in the map's iteration order, which a LinkedHashMap keeps as
        // insertion order; for example {"a b": "x&y", "n": "1"} gives "a+b=x%26y&n=1".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (StringUtils.isBlank(param.getKey()) || StringUtils.isBlank(param.getValue())) {
                continue;
            }
            // The ampersand goes before every kept pair except the first, so skipped pairs leave
            // no empty separators.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return send("POST", url, headers, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    public Pair<Integer, String> getFromServer(String url, LinkedHashMap<String, String> headers) throws IOException {
        // A null body makes send skip the output stream and the Content-Type header.
        return send("GET", url, headers, null, null);
    }

    private Pair<Integer, String> send(String method, String url, LinkedHashMap<String, String> headers, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (StringUtils.isBlank(header.getKey()) || StringUtils.isBlank(header.getValue())) {
                        continue;
                    }
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status first sends the request. For error statuses getInputStream throws
            // an IOException, and the catch below falls back to the error stream so that the
            // server's error body is still returned.
            int status = connection.getResponseCode();
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            // Stays empty when neither stream is available, so the returned body is never null.
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new Pair<>(status, text);
        } finally {
            // Runs both on success and on any exception, including a failed write or read.
            connection.disconnect();
        }
    }
}
