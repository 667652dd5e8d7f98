package com.teltevan.pfapi;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends requests to the platform server. Its base address (for example http://127.0.0.1:8090) is
 * the "baseUrl" value of the "TCSPlatformPref" preferences, read by loadSettings; a request is sent
 * to baseUrl + "/" + requestType + additionalPath.
 */
public class TCSAPIConnector {

    public static final String PREFERENCES_NAME = "TCSPlatformPref";
    public static final String PREF_BASE_URL = "baseUrl";

    private static TCSAPIConnector apiConnector;

    private String baseUrl;

    public static TCSAPIConnector getInstance() {
        if (apiConnector == null) {
            apiConnector = new TCSAPIConnector();
        }

        return apiConnector;
    }

    public void loadSettings(Context context){
        baseUrl = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREF_BASE_URL, null);
    }

    /**
     * Throws when no base address has been set; otherwise the callback hears the outcome.
     */
    public void requestWithArgs(TCSRequestArgs requestArgs) throws MalformedURLException {
        String additionalPath = requestArgs.additionalPath != null ? requestArgs.additionalPath : "";
        URL url = new URL(baseUrl + "/" + requestArgs.requestType + additionalPath);
        new TCSURLConnection(url, requestArgs).execute();
    }
}
