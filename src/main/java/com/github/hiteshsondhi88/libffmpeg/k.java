/*
 * Starts an external command through Runtime.exec and returns its Process, or null when the start
 * fails.
 */
package com.github.hiteshsondhi88.libffmpeg;

import java.io.IOException;
import java.util.Arrays;

class k {

    Process a(String[] cmdArray) {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmdArray);
        } catch (IOException e) {
            // On IOException the command text and exception go to i.a and process stays null, so
            // callers must check for null.
            i.a("Exception while trying to run: " + Arrays.toString(cmdArray), e);
        }

        return process;
    }



}
