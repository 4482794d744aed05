/*
 * Callback interface reporting whether an image save succeeded or failed.
 */
package com.lm.android.widgets.drawpaint;

public interface SaveImageCallback {
    void saveSuccess();
    void saveFailed();
}
