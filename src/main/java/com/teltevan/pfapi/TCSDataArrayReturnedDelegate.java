/*
 * Receives a request's success flag and the returned rows.
 */
package com.teltevan.pfapi;

import org.json.JSONArray;

public interface TCSDataArrayReturnedDelegate {
    void done(boolean success, JSONArray objectList);
}
