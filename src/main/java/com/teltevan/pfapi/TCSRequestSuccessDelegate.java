/*
 * Receives whether a request succeeded and its reply or error text.
 */
package com.teltevan.pfapi;

public interface TCSRequestSuccessDelegate {
    void done(boolean success, String reply);
}
