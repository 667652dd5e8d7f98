package com.teltevan.pfapi;

/**
 * Hears the end of a request: the HTTP status code and reply, or the error that stopped it
 * (responseCode 0 and reply null then).
 */
public interface TCSURLConnectionDelegate {
    void done(TCSURLConnection connection, int responseCode, String reply, Exception error);
}
