/*
 * Sends a form-encoded HTTP POST on a background thread and exposes a static connectivity check.
 * Callers queue name/value pairs with setKeyAndPara and then call execute with the target URL.
 * doInBackground hands that URL to downloadContent, which joins the queued pairs into the request
 * body, writes it, and reads back the response text. onPostExecute only logs the result. The two
 * lists are the only shared state, and they must be filled before execute runs.
 */
package com.belviro.adventskalender;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class HttpPostRequest extends AsyncTask<String, Void, String> {

    /**
     * Parallel lists: index i of keys and index i of paras form one pair, and the body keeps the
     * order in which pairs were added.
     */
    private List<String> keys = new ArrayList<>(), paras = new ArrayList<>();

    /**
     * Returns true only when the Wi-Fi or the mobile network info reports connected; a null
     * context or a missing ConnectivityManager gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // devices without Wi-Fi or mobile data return no info for that type
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean wifi = wifiInfo != null && wifiInfo.isConnected();
                boolean mobile = mobileInfo != null && mobileInfo.isConnected();

                return wifi || mobile;
            }
            return false;
        }
        return false;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first argument passed to execute is used; any further URLs are ignored.
        return downloadContent(urls[0]);
    }

    @Override
    protected void onPostExecute(String result){
        Log.d("HttpRequest", result);
    }

    /**
     * Must be called before execute, because downloadContent reads both lists on the worker
     * thread.
     */
    public void setKeyAndPara(String key, String para) {
        keys.add(key);
        paras.add(para);
    }

    private String downloadContent(String myurl) {
        Log.d("Http", myurl);
        try {
            URL url = new URL(myurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            StringBuilder builder = new StringBuilder();
            // Only values are URL-encoded, not keys. For example, pairs (email, "a@b") and (coins,
            // "30") become "email=a%40b&coins=30"; "&" separates every pair after the first.
            for (int i = 0; i < keys.size(); i++) {
                if (builder.length() == 0) {
                    builder.append(keys.get(i)).append("=").append(URLEncoder.encode(paras.get(i), "UTF-8"));
                } else {
                    builder.append("&").append(keys.get(i)).append("=").append(URLEncoder.encode(paras.get(i), "UTF-8"));
                }
            }
            // Output has to be enabled before getOutputStream, or the connection cannot send a
            // request body.
            connection.setDoOutput(true);
            PrintWriter pw = new PrintWriter(connection.getOutputStream());
            pw.print(builder);
            // Closing flushes the body. It must happen before getInputStream, which completes the
            // request and opens the response.
            pw.close();

            builder = new StringBuilder();
            Scanner scanner = new Scanner(connection.getInputStream());

            // Response lines are joined with no line breaks between them.
            while (scanner.hasNext())
                builder.append(scanner.nextLine());
            scanner.close();

            return builder.toString();
        } catch (MalformedURLException e){
            Log.d("http", e.getMessage());
        } catch (IOException e1){
            Log.d("---------http", e1.getMessage());
        }
        // Reached after either exception is logged, so a failed request yields an empty string
        // rather than null.
        return "";
    }
}
