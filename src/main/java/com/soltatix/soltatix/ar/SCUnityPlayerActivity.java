/*
 * Unity player activity that reads three values from the launching intent's extras and sends them
 * to the Unity object "Engine" through UnitySendMessage. It also has public boolean methods: a
 * fixed awake flag, a handler that parses an app action as JSON, and a check for a file in the
 * APK's assets.
 */
package com.soltatix.soltatix.ar;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.tcs.unityar.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SCUnityPlayerActivity extends UnityPlayerActivity
{

    private String appInstanceUid;
    private String appUrl;
    private String endUserAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i("UNITY************", "Activity");
        Log.i("UNITY", "Activity");
        Intent intent = getIntent();


        appUrl = intent.getStringExtra("AppUrl");
        Log.i("UNITY", appUrl);

        appInstanceUid = intent.getStringExtra("AppInstanceUid");
        Log.i("UNITY", appInstanceUid);

        endUserAccessToken = intent.getStringExtra("EndUserAccessToken");

        // Only the token is replaced when missing; AppUrl and AppInstanceUid are used as the
        // intent gives them.
        if(endUserAccessToken != null)
        {
            Log.i("UNITY", "endUserAccessToken present");
        }
        else
        {
            Log.i("UNITY", "endUserAccesToken null");
            // An empty string stands in for a missing token, so UnitySendMessage always gets a
            // non-null token.
            endUserAccessToken = "";
        }

        UnityPlayer.UnitySendMessage("Engine", "setAppUrl", appUrl);
        UnityPlayer.UnitySendMessage("Engine", "setAppInstanceUid", appInstanceUid);
        UnityPlayer.UnitySendMessage("Engine", "setEndUserAccessToken", endUserAccessToken);
    }

    public boolean unityAwake() {
        return true;
    }

    public boolean didReceiveAppAction(String inAppAction) {
        try {

            // A string that is not a JSON object throws JSONException, which the catch prints;
            // either way the method returns true.
            JSONObject lParams = new JSONObject(inAppAction);
            if (lParams == null) {
                return false;
            }

            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        return true;
    }

    public boolean doesAssetExist(String fileName){

        AssetManager assetManager = getAssets();

        List<String> files;

        if(assetManager != null){
            try {
                // Lists only the top level of assets, so a file inside a subfolder is not found,
                // and names must match exactly.
                files = Arrays.asList(assetManager.list(""));
                return files.contains(fileName);
            }catch(IOException e){
                // Unreadable assets count as missing
            }
        }
        return false;
    }

}
