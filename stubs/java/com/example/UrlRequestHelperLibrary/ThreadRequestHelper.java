/*
 * Stand-in for the outside UrlRequestHelperLibrary, which no registry serves: a thread that POSTs
 * form fields to a URL and hands the reply body to a Handler. Written from how the app calls it.
 */
package com.example.UrlRequestHelperLibrary;

import android.os.Handler;
import android.os.Message;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ThreadRequestHelper extends Thread {
    private final String url;
    private final List<? extends NameValuePair> params;
    private final Handler handler;

    public ThreadRequestHelper(String url, List<? extends NameValuePair> params, Handler handler) {
        this.url = url;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        // On any failure the screens get an empty body, which their JSON parsing rejects.
        message.obj = "";
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    message.obj = body.toString("UTF-8");
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            message.obj = "";
        }
        handler.sendMessage(message);
    }
}
