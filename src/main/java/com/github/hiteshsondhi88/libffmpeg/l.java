/*
 * Static helpers for streams and processes: a debuggable-build check, quiet stream closing,
 * reading a stream into one string, and stopping or polling a Process. The close, destroy and poll
 * helpers accept null and then do nothing.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class l {

    static boolean a(Context context) {
        ApplicationInfo info = context.getApplicationContext().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static void a(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {//ignored
            }
        }
    }

    static void a(OutputStream os) {
        if (os != null) {
            try {
                // Flushes first so buffered bytes are written; if flush throws, close is skipped
                // and the exception is swallowed.
                os.flush();
                os.close();
            } catch (IOException e) {//ignored
            }
        }
    }

    static String b(InputStream inputStream) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder total = new StringBuilder();
            // readLine strips line terminators and nothing is put between lines, so "a\nb" comes
            // back as "ab".
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            return total.toString();
        } catch (IOException e) {
            i.a("error converting input stream to string", e);
        }
        return null;
    }

    static void a(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    static boolean b(Process process) {
        if (process != null) {
            boolean isEnd;
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // so a normal return means it has ended.
                process.exitValue();
                isEnd = true;
            } catch (IllegalThreadStateException e) {
                isEnd = false;
            }
            return isEnd;
        }
        // A null process counts as ended, so a failed start from k.a reads as finished.
        return true;
    }

}
