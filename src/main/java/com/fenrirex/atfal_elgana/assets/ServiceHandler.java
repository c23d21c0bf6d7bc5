/*
 * Opens one blocking HttpURLConnection to url, writes a form-encoded request body first when
 * method is 2, then reads the whole response into memory and returns it as UTF-8 text.
 */
package com.fenrirex.atfal_elgana.assets;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceHandler {

    /**
     * Sends params to url, form-encoded; method 2 is a POST, any other a GET without them.
     * Returns the response body.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (method == 2) {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                // Puts '&' only between pairs, so the pairs name=a and x=b give "name=a&x=b" with
                // no leading or trailing separator.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = con.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
        }
        // For an error status such as 404, HttpURLConnection throws an IOException here, so
        // callers get an exception rather than an error body.
        InputStream is = con.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count;
        while ((count = is.read(data)) != -1) {
            response.write(data, 0, count);
        }
        is.close();
        // Decoding only after every chunk is collected keeps intact any multi-byte character split
        // across two 1024-byte reads.
        return response.toString("UTF-8");
    }
}
