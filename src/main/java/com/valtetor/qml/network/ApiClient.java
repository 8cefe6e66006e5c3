/*
 * Posts form-encoded parameters to the app's service URL over HttpURLConnection and turns a 200
 * response body into an object with Gson. The constructor resolves the URL once. post writes the
 * UTF-8 form body, reads the response, and returns null on any other status or on an exception,
 * logging failures to Crashlytics. fetchResult builds the sync request and casts the parsed object
 * to ApiResult.
 */
package com.valtetor.qml.network;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.valtetor.qml.SoodexApp;
import com.valtetor.qml.model.ApiModels.ApiResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private URL url;
    /**
     * Both values are in milliseconds: 3 s to connect, 5 s per read.
     */
    private int connectTimeout = 3000, readTimeout = 5000;

    public ApiClient() {
        try {
            url = new URL(SoodexApp.getServiceUrl());
        } catch (MalformedURLException ex) {
            Crashlytics.logException(ex);
        }
    }

    public Object post(HashMap<String, String> parms, Class clazz) {
        String wsResponse = "";
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException ex) {
            Crashlytics.logException(ex);
            return null;
        }

        try {
            conn.setReadTimeout(readTimeout /* milliseconds */);
            conn.setConnectTimeout(connectTimeout /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            BufferedWriter writer;

            // The body must be fully written and the stream closed before getResponseCode, which
            // completes the request.
            OutputStream os = conn.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeForm(parms));
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine strips line breaks, so a multi-line JSON body is joined into one line,
                // which Gson still parses.
                while ((line = br.readLine()) != null) {
                    wsResponse += line;
                }

                Gson gson = new Gson();
                wsResponse.trim();
                return gson.fromJson(wsResponse, clazz);
            }
            return null;
        } catch (Exception ex) {
            // Attaches whatever response text was read to the crash report.
            Crashlytics.setString("WSResponse", wsResponse);
            Crashlytics.logException(ex);
            return null;
        } finally {
            // Runs on every exit after the connection opened, including the early null return for
            // a non-200 status.
            conn.disconnect();
        }
    }

    /**
     * Joins URL-encoded pairs with "&" in HashMap iteration order; for example {a: "x y"} becomes
     * "a=x+y". A null key or value makes URLEncoder throw, and post catches this and returns null.
     */
    private String encodeForm(HashMap<String, String> parms) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> pairs : parms.entrySet()) {
            if (first)
                first = false;
            else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pairs.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pairs.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Sends the app id, the fixed value "su" and the local version code; the result is null
     * whenever post fails.
     */
    public ApiResult fetchResult() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("i01", SoodexApp.getAppId());
        postParams.put("i02", "su");
        postParams.put("i04", String.valueOf(SoodexApp.getVersionCode()));
        return (ApiResult) post(postParams, ApiResult.class);
    }
}
