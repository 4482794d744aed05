/*
 * Loads the FFmpegAndroid binary through a Context wrapper and turns every outcome, including
 * exceptions thrown while loading, into one call on the LoadCallback.
 */
package com.lm.android.library.audioconvert;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lm.android.library.audioconvert.callback.LoadCallback;

/** Audio conversion through FFmpegAndroid: loads the FFmpeg binary for this device's CPU. */
public class AudioConverter {

    private AudioConverter() {
    }

    /**
     * Copies FFmpegAndroid's binary for this CPU into the app's files and reports the outcome:
     * onSuccess, or onFailure when the library cannot load it (unsupported CPU, the binary could
     * not be installed, or the library's native CPU probe is missing).
     */
    public static void load(Context context, final LoadCallback callback) {
        // FFmpegAndroid 0.3.2 tests the debug flag with "flags &= FLAG_DEBUGGABLE", writing into
        // the ApplicationInfo it is handed: it gets a copy, so the app's own flags (installed,
        // has code, ...) stay as they are.
        Context ffmpegContext = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper keeps a getApplicationContext() call on it from reaching
                // the real application context, whose getApplicationInfo() is not copied.
                return this;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                // A fresh copy on every call, so any write into its flags lands on a throwaway
                // object.
                return new ApplicationInfo(super.getApplicationInfo());
            }
        };
        try {
            FFmpeg.getInstance(ffmpegContext).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onFailure() {
                    callback.onFailure(new Exception("FFmpeg binary could not be loaded"));
                }
            });
        } catch (FFmpegNotSupportedException e) {
            callback.onFailure(e);
        } catch (LinkageError e) {
            // Wrapped as FFmpegNotSupportedException so callers see one failure type, whether the
            // CPU was refused or the native probe failed to link.
            callback.onFailure(new FFmpegNotSupportedException(String.valueOf(e)));
        }
    }
}
