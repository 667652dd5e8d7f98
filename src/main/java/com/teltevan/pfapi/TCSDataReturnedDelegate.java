package com.teltevan.pfapi;

import org.json.JSONObject;

/**
 * result is the reply object when error is null.
 */
public interface TCSDataReturnedDelegate {
    void done(JSONObject result, Error error);
}
