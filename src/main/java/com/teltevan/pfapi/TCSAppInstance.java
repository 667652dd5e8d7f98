/*
 * Builds one TCSRequestArgs per call, with a callback that turns the raw status, reply and
 * exception into the shape of the caller's delegate, and hands it to the TCSAPIConnector
 * singleton. Each request method can report a failure by two routes: from that callback after the
 * request has run, or at once from its catch block when requestWithArgs throws. In the second case
 * the delegate runs on the calling thread before the method returns. One shared instance, created
 * lazily by getInstance, holds the awake flag and the skin.
 */
package com.teltevan.pfapi;

import com.teltevan.pfapi.views.TCSSkin;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's view of the platform: leaderboard, profile and profile image requests through
 * TCSAPIConnector, the selected skin, and whether the app is in the foreground (the app sets it).
 * Delegates are called on the main thread.
 */
public class TCSAppInstance {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TCSAppInstance appInstance;

    /**
     * False until the app first calls setApplicationIsAwake.
     */
    private boolean applicationIsAwake = false;
    private TCSSkin selectedSkin = new TCSSkin();

    public static TCSAppInstance getInstance() {
        if (appInstance == null) {
            appInstance = new TCSAppInstance();
        }

        return appInstance;
    }

    public boolean isApplicationIsAwake() {
        return applicationIsAwake;
    }

    public void setApplicationIsAwake(boolean applicationIsAwake) {
        this.applicationIsAwake = applicationIsAwake;
    }

    public TCSSkin getSelectedSkin() {
        return selectedSkin;
    }

    /**
     * Asks for the first totalRows rows (rank, userName, totalPoints). On failure the delegate
     * gets false and an empty array.
     */
    public void getLeaderboard(int totalRows, final TCSDataArrayReturnedDelegate delegate){

        TCSRequestArgs requestArgs = new TCSRequestArgs();
        requestArgs.requestType = "GetLeaderboard";
        // For example, totalRows 10 gives the path GetLeaderboard?rows=10 after the base address.
        requestArgs.additionalPath = "?rows=" + totalRows;
        requestArgs.callback = new TCSURLConnectionDelegate() {
            @Override
            public void done(TCSURLConnection connection, int responseCode, String reply, Exception error) {
                JSONArray rows = null;
                // rows stays null on an exception, on any status other than 200, or when a 200
                // reply is not a JSON array, so all three end as a failure.
                if(error == null && responseCode == 200){
                    try {
                        rows = new JSONArray(reply);
                    } catch (JSONException e) {

                    }
                }
                delegate.done(rows != null, rows != null ? rows : new JSONArray());
            }
        };

        try {
            TCSAPIConnector.getInstance().requestWithArgs(requestArgs);
        }
        catch(Exception e){
            // Reached when requestWithArgs throws, for example MalformedURLException when no base
            // address was loaded; the callback above then never runs.
            delegate.done(false, new JSONArray());
        }
    }

    /**
     * Sends the profile (userName, firstName, lastName, attributes). The delegate gets the
     * server's reply, or the error's text.
     */
    public void updateUserProfile(JSONObject profile, final TCSRequestSuccessDelegate delegate){

        TCSRequestArgs requestArgs = new TCSRequestArgs();
        requestArgs.requestType = "UpdateUserProfile";
        requestArgs.payload = profile;
        requestArgs.callback = new TCSURLConnectionDelegate() {
            @Override
            public void done(TCSURLConnection connection, int responseCode, String reply, Exception error) {
                if(error != null){
                    // String.valueOf gives the exception's toString, its class name and message.
                    delegate.done(false, String.valueOf(error));
                }
                else {
                    // A non-200 status still passes the reply body, with success false.
                    delegate.done(responseCode == 200, reply);
                }
            }
        };

        try {
            TCSAPIConnector.getInstance().requestWithArgs(requestArgs);
        }
        catch(Exception e){
            delegate.done(false, String.valueOf(e));
        }
    }

    /**
     * Uploads the image file. The reply's "definition" names the stored image.
     */
    public void setImageProfile(String filePath, final TCSDataReturnedDelegate delegate){

        TCSRequestArgs requestArgs = new TCSRequestArgs();
        requestArgs.requestType = "SetImageProfile";
        requestArgs.filePath = filePath;
        // Only the last path segment is sent: /sdcard/a/me.jpg gives ?fileName=me.jpg.
        requestArgs.additionalPath = "?fileName=" + new File(filePath).getName();
        requestArgs.callback = new TCSURLConnectionDelegate() {
            @Override
            public void done(TCSURLConnection connection, int responseCode, String reply, Exception error) {
                if(error != null){
                    delegate.done(null, new Error(error));
                }
                else if(responseCode != 200){
                    delegate.done(null, new Error("HTTP " + responseCode + ": " + reply));
                }
                else {
                    try {
                        // A 200 reply that is not a JSON object becomes an Error instead of a
                        // result.
                        delegate.done(new JSONObject(reply), null);
                    } catch (JSONException e) {
                        delegate.done(null, new Error(e));
                    }
                }
            }
        };

        try {
            TCSAPIConnector.getInstance().requestWithArgs(requestArgs);
        }
        catch(Exception e){
            delegate.done(null, new Error(e));
        }
    }
}
