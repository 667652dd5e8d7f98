package com.tcs.unityar;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

// Implemented by the Activity hosting the UnityPlayer
public interface UnityAR {
    // Gets the URL associated with the Application.
    String getAppUrl();

    // Gets the Application Instance identifier.
    String getAppInstanceUid();

    // Gets the Cloud Recognition service access key.
    String getCloudTargetAccessKey();

    // Gets the Cloud Recognition service secret key.
    String getCloudTargetSecretKey();

    // Gets the Cloud Plugin service license key.
    String getCloudLicenseKey();

    // Gets the end user access token.
    String getEndUserAccessToken();

    // Gets the Unity player.
    UnityPlayer getUnityPlayer();

    // Gets the Unity player messages.
    List<UnityMessage> getUniytAppConfigurations();

    // Notifies an app action received from Unity.
    boolean didReceiveAppAction(JSONObject appAction);

    // Notifies that native Unity is ready for use.
    boolean unityAwake();

    // Notifies that a target has been recognized by either Cloud Recognition or Target Management.
    // @param target - The target ID (Cloud) or label (TM).
    boolean targetRecognition(String target);

    // Notifies that a Unity build has been downloaded and the application is ready for augmentation.
    boolean unityDownload();

    // Notifies that an exit request has been sent to the Unity Player.
    boolean unityExit();

    // Notifies that a recording request has been sent to the Unity Player.
    boolean unityRecord();

    // Notifies that a share request has been sent to the Unity Player.
    boolean unityShare();
}
