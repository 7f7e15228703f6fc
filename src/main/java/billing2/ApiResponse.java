/*
 * Copies the status, reason and body text out of an OkHttp Response while it is being built, so
 * the object stays usable after the connection is released.
 */
package billing2;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP result of HttpRequests.get/post. The body is read into a string and the response is
 * closed here, because no caller closes it.
 */
public class ApiResponse {
    private final int statusCode;
    private final String message;
    private final String content;

    public ApiResponse(Response response) throws IOException {
        try {
            statusCode = response.code();
            message = response.message();
            ResponseBody body = response.body();
            // body.string() reads the whole body into memory and may throw IOException; the
            // finally block still closes the response, and the exception reaches the caller with
            // no object built.
            content = body == null ? "" : body.string();
        } finally {
            response.close();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "ApiResponse{statusCode=" + statusCode + ", message='" + message + "', content='" + content + "'}";
    }
}
