/*
 * Runs blocking OkHttp GET and POST calls and wraps each Response in an ApiResponse. GET turns a
 * JSON object into query parameters and adds a portal header. POST sends raw bytes with a content
 * type taken from the caller's headers. Both build the client through HttpClientFactory with the
 * request host and the given timeouts. Both execute on the calling thread, so on Android they must
 * not be called from the main thread.
 */
package app.util;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import billing2.ApiResponse;
import billing2.HttpClientFactory;

public class HttpRequests {

    private static OkHttpClient createClient(String portal, String serverName, int connectTimeout, int readTimeout) {
        return HttpClientFactory.create(portal, serverName, true, connectTimeout, readTimeout);
    }

    public static ApiResponse get(
            String portal,
            String url,
            Map<String, String> headers,
            JSONObject data,
            int connectTimeout,
            int readTimeout) throws IOException {
        if (data == null) {
            data = new JSONObject();
        }
        StringBuilder sb = new StringBuilder(url);
        String unformatUrl = "";
        try {
            if (!url.contains("?")) {
                sb.append("?");
            }
            new StringBuilder().append("#okGet(): URL: ").append(sb);
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = String.valueOf(data.get(key));
                sb.append(key).append("=").append(value);
                // The builder already holds the '=' that was just appended, so this test passes
                // every time and each pair is followed by '&'; the last one is removed after the
                // loop.
                if (sb.toString().contains("=")) {
                    sb.append("&");
                }
            }
            unformatUrl = sb.toString();
            if (unformatUrl.lastIndexOf("&") == unformatUrl.length() - 1) {
                unformatUrl = unformatUrl.substring(0, unformatUrl.length() - 1);
            }
            new StringBuilder().append("#okGet(): request data : ").append(unformatUrl);
        } catch (Exception e) {
        }
        URL nurl = new URL(unformatUrl);
        Request.Builder builder = new Request.Builder();
        builder.url(nurl);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // This is added after the caller's headers with addHeader, so a caller-supplied portal
        // header is sent alongside this value rather than replaced by it.
        builder.addHeader("portal", portal);

        OkHttpClient client = createClient(portal, nurl.getHost(), connectTimeout, readTimeout);
        Response response = client.newCall(builder.build()).execute();
        return new ApiResponse(response);
    }

    public static ApiResponse post(
            String portal,
            String url,
            Map<String, String> headers,
            byte[] data,
            int connectTimeout,
            int readTimeout) throws IOException{
        StringBuilder sb = new StringBuilder(url);
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        URL requestUrl = new URL(sb.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        String contentType = "application/octet-stream";
        // Without a Content-Type entry the body is sent as application/octet-stream; every header
        // in the map is also copied onto the request above.
        boolean containsKey = headers.containsKey("Content-Type");
        if (containsKey) {
            contentType = headers.get("Content-Type");
        }
        builder.post(okhttp3.RequestBody.create(MediaType.parse(contentType), data));
        OkHttpClient client = createClient(portal, requestUrl.getHost(), connectTimeout, readTimeout);
        try {
            Response response = client.newCall(builder.build()).execute();
            return new ApiResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
