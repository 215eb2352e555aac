/*
 * Stand-in for the lifecycle client library (dk.tv2.lifecycle), which can't be had: it sends the
 * app's start to the lifecycle service (the placeholder host lifecycle.example, stubs/hosts).
 */
package dk.tv2.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LifeCycleRequest extends AsyncTask<Void, Void, Integer> {

    private static final String SERVICE_URL = "http://lifecycle.example/lifecycle/start";

    private final Context context;

    public LifeCycleRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String body = "app=" + context.getPackageName() + "&os=android&sdk=" + Build.VERSION.SDK_INT;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            Log.w("LifeCycleRequest", "start not sent: " + e);
            return -1;
        }
    }
}
