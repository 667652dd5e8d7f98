/*
 * Declares two argument-free callbacks, an update and a cancel, for implementers.
 */
package com.soltatix.soltatix.login;

public interface UpdateSparkTagsDefinitionsListener {

    void onUpdateSparkTagsDefinition();
    void onCancelSparkTagsProcess();
}
