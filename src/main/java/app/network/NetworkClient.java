/*
 * Sends one NetworkRequest synchronously on the calling thread and hands the outcome to the
 * request's callback as a Response. execute picks the body or query encoding from the request's
 * method and priority string, opens an HttpURLConnection, reads the whole reply, and maps either
 * the server's status field or the caught exception to a numeric code. For priority Plan_1_CSR it
 * also times the exchange with SystemClock and reports result, failure message and duration as a
 * tracking event through reportCsrResult.
 */
package app.network;

import android.os.SystemClock;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import app.ads.PayloadCodec;
import app.network.ResponseCallback.Response;

import org.json.JSONObject;

/**
 * Sends a NetworkRequest synchronously over HttpURLConnection and turns every outcome, success or
 * failure, into one Response for the request's callback.
 */
public class NetworkClient {

    protected boolean enabled = true;

    /**
     * Builds a JSON event from the CSR outcome and sends it as s_csr_request_result; any exception
     * while building or sending is swallowed, so reporting cannot stop the callback from running.
     */
    private static void reportCsrResult(boolean result, String failReason, long duration) {
        try {
            JsonBuilder jsonObjectBuilder = new JsonBuilder();
            jsonObjectBuilder.putBoolean("result", result);
            jsonObjectBuilder.putString("s_fail_reason", failReason);
            jsonObjectBuilder.putLong("s_duration", duration);
            GlDataManager.thinking.eventTracking("s_csr_request_result", jsonObjectBuilder.getJson());
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("uploadCSRRequestResultEvent name= s_csr_request_result\uff0cvalue = ");
            logBuilder.append(jsonObjectBuilder.getJson().toString());
      }catch (Exception ignored) {
        }
    }

    /**
     * Outcomes map to codes: 0 when the server status is 1, 1 when it is 0, other server statuses
     * unchanged, 3 for an HTTP code other than 200 or 302 whose body still reads, 2 for a timeout,
     * 4 for a protocol error, 5 for other I/O errors and 6 for anything else. Because
     * HttpURLConnection's getInputStream throws for statuses of 400 and up, those statuses end as
     * code 5, not 3.
     */
    public void execute(NetworkRequest networkRequest) {
        HttpURLConnection httpURLConnection;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("request :");
        // buildHeaders runs outside the try, so an exception from it, such as one from a null
        // Context, reaches the caller and no callback runs.
        logBuilder.append(networkRequest.buildHeaders().toString());
        logBuilder.toString();
        // These three feed only the Plan_1_CSR report; startTime stays 0 if an exception comes
        // before the timer starts.
        boolean result = false;
        String failReason = "";
        long startTime = 0L;
        Response response;
        StringBuilder messageBuilder;
        try {
            StringBuilder builder;
            // Only the exact string POST takes the body branches; any other method, such as GET or
            // post, sends data in the query string. A null method throws here and ends as code 6.
            if (networkRequest.getMethod().equals("POST")) {
                // Plan_1 sends the header map, encoded by PayloadCodec, as the single form field
                // params with 10-second timeouts.
                if (networkRequest.getPriority().equals("Plan_1")) {
                    builder = new StringBuilder();
                    builder.append("params");
                    builder.append("=");
                    builder.append(PayloadCodec.encodeParams(networkRequest.buildHeaders()));
                    logBuilder = new StringBuilder();
                    logBuilder.append("builderparams: ");
                    logBuilder.append(builder);
                    logBuilder.toString();
                    httpURLConnection = (HttpURLConnection) (new URL(networkRequest.getUrl())).openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestMethod(networkRequest.getMethod());
                    httpURLConnection.setDoOutput(true);
                    // getOutputStream connects, so the timeouts and method above must already be
                    // set; the body bytes use the platform default charset.
                    httpURLConnection.getOutputStream().write(builder.toString().getBytes());
                } else if (networkRequest.getPriority().equals("Plan_1_CSR")) {
                    builder = new StringBuilder();
                    builder.append("params");
                    builder.append("=");
                    builder.append(PayloadCodec.encodeParams(networkRequest.buildParams()));
                    logBuilder = new StringBuilder();
                    logBuilder.append("csr builderparams: ");
                    logBuilder.append(builder);
                    logBuilder.toString();
                    httpURLConnection = (HttpURLConnection) (new URL(networkRequest.getUrl())).openConnection();
                    httpURLConnection.setReadTimeout(3000);
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setRequestMethod(networkRequest.getMethod());
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.getOutputStream().write(builder.toString().getBytes());
              }else if (networkRequest.getPriority().equals("PROTO_JSON") ){
                    logBuilder = new StringBuilder();
                    logBuilder.append("request Plan_JSON:");
                    logBuilder.append(networkRequest.getBody().toString());
                    String json = (new JSONObject(networkRequest.getBody()).toString());

                    httpURLConnection = (HttpURLConnection) (new URL(networkRequest.getUrl())).openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestMethod(networkRequest.getMethod());
                    httpURLConnection.setDoOutput(true);
                    logBuilder = new StringBuilder();
                    logBuilder.append("");
                    logBuilder.append(json);
                    httpURLConnection.getOutputStream().write(logBuilder.toString().getBytes());
                } else {
                    // Any other POST priority, including the default Normal, sends the header map
                    // as JSON, URL-encoded in UTF-8, after params=. Example: a map {a=b c} becomes
                    // params=%7B%22a%22%3A%22b+c%22%7D.
                    String builderString = (new JSONObject(networkRequest.buildHeaders())).toString();
                    builderString = URLEncoder.encode(builderString, "UTF-8");
                    httpURLConnection = (HttpURLConnection) (new URL(networkRequest.getUrl())).openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestMethod(networkRequest.getMethod());
                    httpURLConnection.setDoOutput(true);
                    logBuilder = new StringBuilder();
                    logBuilder.append("params=");
                    logBuilder.append(builderString);
                    httpURLConnection.getOutputStream().write(logBuilder.toString().getBytes());
                }
            } else {
                StringBuilder queryBuilder = new StringBuilder();
                Iterator<Map.Entry<String, String>> entryIterator = networkRequest.buildHeaders().entrySet().iterator();

                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> entry = entryIterator.next();
                    // A null value is replaced in the map itself, since URLEncoder.encode throws
                    // on null; the header map keeps the empty string afterwards.
                    if (entry.getValue() == null) {
                        entry.setValue("");
                    }

                    queryBuilder.append(entry.getKey());
                    queryBuilder.append("=");
                    queryBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    queryBuilder.append("&");
                }

                // Drops the trailing &: {a=1, b=x y} gives a=1&b=x+y& and then a=1&b=x+y. An empty
                // map leaves the string empty, so the URL ends in a bare ?.
                if (queryBuilder.length() > 0) {
                    queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                }

                StringBuilder urlBuilder;
                if (networkRequest.getPriority().equals("Plan_1")) {
                    // The headers encoded as for a Plan_1 POST, URL-encoded into the query field
                    // params.
                    String headerString = PayloadCodec.encodeParams(networkRequest.buildHeaders());
                    urlBuilder = new StringBuilder();
                    urlBuilder.append(networkRequest.getUrl());
                    urlBuilder.append("?params=");
                    urlBuilder.append(URLEncoder.encode(headerString, "UTF-8"));
                    httpURLConnection = (HttpURLConnection) (new URL(urlBuilder.toString())).openConnection();
                } else {
                    urlBuilder = new StringBuilder();
                    urlBuilder.append(networkRequest.getUrl());
                    urlBuilder.append("?");
                    urlBuilder.append(queryBuilder.toString());
                    httpURLConnection = (HttpURLConnection) (new URL(urlBuilder.toString())).openConnection();
                }

                // No output stream is opened here, so the connection starts at getInputStream
                // below.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setRequestMethod(networkRequest.getMethod());
            }

            // For a CSR POST the timer starts after getOutputStream has already connected and
            // sent, so the measured span covers waiting for and reading the reply.
            if (networkRequest.getPriority().equals("Plan_1_CSR")) {
                startTime = SystemClock.elapsedRealtime();
                messageBuilder = new StringBuilder();
                messageBuilder.append("----NetworkClient---------connect start timeStamp =");
                messageBuilder.append(startTime);
                messageBuilder.toString();
            }

            // getInputStream waits for the status line, so getResponseCode after it needs no
            // further round trip.
            InputStream inputStream = httpURLConnection.getInputStream();
            int responseCode = httpURLConnection.getResponseCode();
            ByteArrayOutputStream responseBuilder = new ByteArrayOutputStream();
            // Reads in 1 MiB chunks until end of stream; the whole body is decoded once with the
            // platform default charset, so no character is split between chunks.
            byte[] buffer = new byte[1048576];

            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                responseBuilder.write(buffer, 0, byteRead);
            }

            builder = new StringBuilder();
            builder.append("Response URL :");
            builder.append(networkRequest.getUrl());
            builder.toString();
            builder = new StringBuilder();
            builder.append("Code : ");
            builder.append(responseCode);
            builder.toString();
            builder = new StringBuilder();
            builder.append("Json : ");
            builder.append(responseBuilder.toString());
            builder.toString();
            // Only 200 and 302 count as HTTP success; other codes reaching here still parse the
            // body as JSON, and a non-JSON body throws and ends as code 6.
            if (responseCode != 200 && responseCode != 302) {
                // Error bodies are parsed as plain JSON even for Plan_1 priorities, with no
                // PayloadCodec decoding.
                response = new Response(3, new JSONObject(responseBuilder.toString()));
            } else {
                int status;
                JSONObject responseJson;
                // Plan_1 and Plan_1_CSR responses arrive encoded
                if (!networkRequest.getPriority().equals("Plan_1") && !networkRequest.getPriority().equals("Plan_1_CSR")) {
                    responseJson = new JSONObject(responseBuilder.toString());
                } else {
                    // The bytes go to a String and back with the default charset before
                    // PayloadCodec.decodeString reads them.
                    responseJson = new JSONObject(PayloadCodec.decodeString(responseBuilder.toString().getBytes()));
                }

                // A missing or non-numeric status throws JSONException, which ends as code 6.
                status = responseJson.getInt("status");

                // a server status of 1 is reported as code 0
                if (status == 1) {
                    response = new Response(0, responseJson);
                } else {
                    // A server status of 0 is reported as code 1, so it does not read as success.
                    // Other statuses pass through unchanged, so values 2 to 6 look the same as
                    // local failure codes.
                    response = new Response(status == 0 ? 1 : status, responseJson);
                }
            }

            inputStream.close();
        } catch (ProtocolException protocolException) {
            messageBuilder = new StringBuilder();
            messageBuilder.append("_connect throw ProtocolException ");
            messageBuilder.append(protocolException);
            messageBuilder.toString();
            response = new Response(4, (new JsonBuilder()).putString("msg", "connect throw ProtocolException").getJson());
        } catch (SocketTimeoutException timeoutException) {
            messageBuilder = new StringBuilder();
            messageBuilder.append("_connect throw SocketTimeoutException ");
            messageBuilder.append(timeoutException);
            messageBuilder.toString();
            response = new Response(2, (new JsonBuilder()).putString("msg", "connect throw SocketTimeoutException").getJson());
        } catch (IOException ioException) {
            messageBuilder = new StringBuilder();
            messageBuilder.append("_connect throw IOException ");
            messageBuilder.append(ioException);
            messageBuilder.toString();
            response = new Response(5, (new JsonBuilder()).putString("msg", "connect throw IOException").getJson());
        } catch (Exception exception) {
            messageBuilder = new StringBuilder();
            messageBuilder.append("_connect throw Exception ");
            messageBuilder.append(exception);
            messageBuilder.toString();
            response = new Response(6, (new JsonBuilder()).putString("msg", "connect throw Exception").getJson());
        }

        // The report is sent after both success and caught failures.
        if (networkRequest.getPriority().equals("Plan_1_CSR")) {
            long endTime = SystemClock.elapsedRealtime();
            // Server replies without msg give an empty reason; local failures give text such as
            // connect throw IOException.
            if (response.getData() != null) {
                failReason = response.getData().optString("msg", "");
            }

            // Only code 0, meaning a server status of 1, counts as a successful CSR result.
            if (response.getCode() == 0) {
                result = true;
            }

            // Example: start at 5000 ms and end at 5800 ms after boot give 800. If the failure
            // came before the timer started, startTime is 0 and the duration equals the whole
            // elapsedRealtime value.
            long duration = endTime - startTime;
            this.reportCsrResult(result, failReason, duration);
            messageBuilder = new StringBuilder();
            messageBuilder.append("----NetworkClient---------connect end startTime =");
            messageBuilder.append(startTime);
            messageBuilder.toString();
            messageBuilder = new StringBuilder();
            messageBuilder.append("----NetworkClient---------connect end duration =");
            messageBuilder.append(duration);
            messageBuilder.toString();
        }

        // The callback is optional; any exception it throws, including the JSONException its
        // signature allows, is swallowed, so execute returns normally.
        if (networkRequest.getCallback() != null) {
            try {
                networkRequest.getCallback().onResponse(response);
            } catch (Exception callbackException) {
                messageBuilder = new StringBuilder();
                messageBuilder.append(networkRequest.getUrl());
                messageBuilder.append(" onResponse throw Exception ");
                messageBuilder.append(callbackException);
                messageBuilder.toString();
            }
        }

    }
}
