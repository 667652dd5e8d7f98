/*
 * Static helpers for a player app. They cover a blocking JSON POST over HttpURLConnection and an
 * AsyncTask wrapper that runs it off the main thread and hands the reply to a handler. Others keep
 * a device id in shared preferences, describe the device and OS, clean up strings, and copy Wi-Fi
 * details into a plain holder. The default post handler and GenerateUUID write to the same
 * preferences file.
 */
package com.braderel.coreplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolKit {

    private static final String LOG_TAG = ToolKit.class.getSimpleName();

    /**
     * readLine drops line terminators, so "a\nb" comes back as "ab". The stream is closed before
     * returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Blocking, so it cannot run on the main thread. Returns the response body only for HTTP 200,
     * and an empty string for any other code or any exception. The connect and read steps each
     * time out after 10 seconds.
     */
    public static String POST(String urlstring, JSONObject obj) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        String result = "";
        Log.d(LOG_TAG, "POST to : " + urlstring + " - JSON: " + obj.toString());
        try {
            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            // The body is the JSON text encoded as UTF-8.
            os.write(obj.toString().getBytes("UTF-8"));
            os.close();

            int code = urlConnection.getResponseCode();
            if (code == 200) {
                inputStream = urlConnection.getInputStream();
                result = convertInputStreamToString(inputStream);
            } else {
                Log.i(LOG_TAG, "failed request:" + urlConnection.getResponseMessage());
                System.out.println();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "failed exception :" + e.getLocalizedMessage());
        } finally {
            // Also closes the streams that an error left open.
            if (urlConnection != null) urlConnection.disconnect();
        }
        Log.i(LOG_TAG, "result :" + result);
        return result;
    }

    /**
     * params must be the URL String followed by the JSONObject, in that order. Other types fail
     * with ClassCastException inside doInBackground.
     */
    public static class HttpAsyncTask extends AsyncTask<Object, Void, String> {

        public static interface PostExecuteHandler {
            public void onPostExecute(String result);
        }

        PostExecuteHandler mHandler;

        public HttpAsyncTask(PostExecuteHandler handler) {
            mHandler = handler;
        }

        @Override
        protected String doInBackground(Object... params) {
            String url = (String) params[0];
            JSONObject json = (JSONObject) params[1];
            return ToolKit.POST(url, json);
        }

        // hands the result of the AsyncTask to the handler
        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls this on the main thread, so the handler may touch the UI.
            mHandler.onPostExecute(result);
        }

        public static class DefaultPostExecuteHandler implements PostExecuteHandler {
            Context mContext;

            public DefaultPostExecuteHandler(Context c) {
                mContext = c;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // A failed POST yields an empty string, which JSONObject rejects, so that case
                    // ends in the logged parsing failure.
                    JSONObject rootresult = new JSONObject(result);
                    if (rootresult.has("data")) {

                        // Only a reply with a data key sets the flag. commit writes synchronously,
                        // here on the main thread.
                        SharedPreferences prefs = mContext.getSharedPreferences("VogoTSharedPref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("datasuccess", "datasuccess");
                        editor.commit();
                    }
                } catch (JSONException e) {
                    Log.i(LOG_TAG, "onPostExecute / json parsing failed");
                }
            }
        }
    }

    public static void postJSONAsync(String url, JSONObject json, Context context) {
        // Fire and forget: the only effect of the reply is the preference flag set by
        // DefaultPostExecuteHandler.
        new HttpAsyncTask(new HttpAsyncTask.DefaultPostExecuteHandler(context)).execute(url, json);
    }

    public static void postJSONAsync(String url, JSONObject json, HttpAsyncTask.PostExecuteHandler handler) {
        new HttpAsyncTask(handler).execute(url, json);
    }

    /**
     * The first call stores a random UUID, and every later call returns that stored value.
     */
    public static String GenerateUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VogoTSharedPref",
                Context.MODE_PRIVATE);
        String deviceid = prefs.getString("deviceid", null);
        if (deviceid == null) {
            // generates the uuid
            deviceid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceid", deviceid);
            editor.commit();
        }
        return deviceid;
    }

    /**
     * Only the first character changes. "abc" gives "Abc", "Abc" is returned as is, and null or
     * empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String GetDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model already begins with it. The check is
        // case-sensitive, so manufacturer "maker" with model "Maker X1" gives "Maker Maker X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String GetBundleVersion(Context context) {
        String appversionname = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appversionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversionname;
    }

    public static String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String GetOSType() {
        return "Android";
    }


    public static String GetCountryCode() {
        // Locale.toString joins language and country with an underscore, such as en_US, or gives
        // just the language when no country is set.
        return Locale.getDefault().toString();
    }

    public static String sanitizeString(String inputString) {
        // Keeps only ASCII letters and digits, so "a-b_1é" becomes "ab1".
        return inputString.replaceAll("[^A-Za-z0-9]", "");
    }

    public static boolean isValidBSSID(String bssid) {
        // Rejects null, empty and the all-zero address. getVOGOWifiInfo relies on this check to
        // decide whether to fill its holder.
        return (bssid != null) && !bssid.isEmpty() && !bssid.equals("00:00:00:00:00:00");
    }

    public static String timeSinceEpochToString(Long time_ms) {
        // Gives the 24-hour time of day in the default time zone and drops the date. A null
        // time_ms throws on unboxing.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(time_ms));
    }

    /**
     * Follows IEEE 802.11 channel numbering. 2412 MHz gives (2412 - 2407) / 5 = 1, 2484 is the
     * special case 14, and 5180 MHz gives 1036 - 1000 = 36.
     */
    public static int ieee80211_frequency_to_channel(int freq) {
        if (freq == 2484) {
            return 14;
        }
        if (freq < 2484) {
            return (freq - 2407) / 5;
        }
        return freq/5 - 1000;
    }

    public static String convertCStringToJniSafeString(byte[] input) {
        String res = "";
        try {
            // Malformed UTF-8 sequences are replaced rather than thrown. The catch only covers an
            // unsupported charset name.
            res = new String(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Couldn't convert the jbyteArray to jstring");
        }
        return res;
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks. The method returns null for
     * any input. Setting the parameter to null does not clear the caller's variable, so callers
     * must assign the result themselves.
     */
    static public Timer cleanAndPurge(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        return timer;
    }

    public static class VOGOWifiInfo
    {
        public int m_iWifiRssi = 0;
        public int m_iWifiLinkspeed = 0;
        public String m_szSSID = "";
        public String m_szBSSID = "";
        public String m_szDetailsBSSID = "";
        public String m_szIpAdress = "";
    };

    static public VOGOWifiInfo getVOGOWifiInfo(WifiInfo srcInfo) {
        VOGOWifiInfo res = new VOGOWifiInfo();
        // With no WifiInfo or an invalid BSSID, the holder keeps its defaults of 0 and empty
        // strings.
        if ((srcInfo != null) && isValidBSSID(srcInfo.getBSSID())) {
            res.m_iWifiRssi = srcInfo.getRssi();
            res.m_iWifiLinkspeed = srcInfo.getLinkSpeed();
            res.m_szIpAdress = Formatter.formatIpAddress(srcInfo.getIpAddress());
            res.m_szSSID = srcInfo.getSSID();
            res.m_szBSSID = srcInfo.getBSSID();
            // WifiInfo.getFrequency exists from API 21, so older devices leave the channel text
            // empty. For example, 2437 MHz gives "Ch6".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                res.m_szDetailsBSSID = "Ch" + ieee80211_frequency_to_channel(srcInfo.getFrequency());
            }
        }
        return res;
    }
}
