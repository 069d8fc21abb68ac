package com.linecorp.trident.interop.network;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class HttpURLConnectionUtils {
    /**
     * The response's header fields as text, one "Name: value" line per field; a field with
     * several values has them joined by ", ". The status line is left out.
     */
    public static String getResponseHeaders(HttpURLConnection connection) {
        StringBuilder headers = new StringBuilder();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue;
            }
            headers.append(field.getKey()).append(": ")
                    .append(String.join(", ", field.getValue())).append("\n");
        }
        return headers.toString();
    }
}
