/*
 * Fetches the device's public IP address from a public echo service on an AsyncTask and hands it
 * to a listener. The listener is called on the main thread.
 */
package com.wellarel.dxmore.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public interface OnPublicIPAddressListener {
        void onIPAddressObtained(String ipAddress);
    }

    public static void getPublicIPAddress(final OnPublicIPAddressListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String ipAddress = null;
                BufferedReader in = null;
                try {
                    URL url = new URL("http://checkip.amazonaws.com");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // The service answers with the address as the first line of the response body.
                    ipAddress = in.readLine();
                } catch(IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(in != null) {
                            in.close();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                // Null when the connection or the read fails.
                return ipAddress;
            }

            @Override
            protected void onPostExecute(String ipAddress) {
                // onPostExecute runs on the main thread, so the listener may touch views directly.
                // A null listener just discards the result.
                if(listener != null) {
                    listener.onIPAddressObtained(ipAddress);
                }
            }
        }.execute();
    }
}
