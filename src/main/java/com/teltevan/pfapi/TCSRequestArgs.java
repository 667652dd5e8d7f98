package com.teltevan.pfapi;

import org.json.JSONObject;

/**
 * One request to the platform server. requestType names the endpoint and additionalPath (a query
 * string, or null) is appended to it. The body is the file at filePath if set, else the payload
 * as JSON; with neither the request is a GET.
 */
public class TCSRequestArgs {
    public String requestType;
    public JSONObject payload;
    public String additionalPath;
    public String filePath;
    public TCSURLConnectionDelegate callback;
}
