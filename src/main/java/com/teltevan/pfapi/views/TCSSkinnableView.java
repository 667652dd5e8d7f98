/*
 * Single no-argument method, so implementers apply a skin to themselves.
 */
package com.teltevan.pfapi.views;

public interface TCSSkinnableView {
    void setSkin();
}
