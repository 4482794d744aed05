package com.lm.android.imagecompress;

import java.io.File;

/** Progress of one Luban compression, reported on the main thread. */
public interface CompressListener {

    /** Compression is about to start. */
    void onStart();

    /** The compressed image was written to this file. */
    void onSuccess(File file);

    /** The image could not be compressed (no image, unreadable, or not writable). */
    void onError(Throwable e);
}
