/*
 * Reads the bundled asset a.json fully into memory and returns it as a String; AdInitializer
 * passes that text to both DU SDK init calls.
 */
package com.dallavel.gplayer.ads.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import top.jaylin.mvparch.Logger;

public class AssetReader {
    // Reads assets/a.json; on a read error, returns what was read so far
    public static String readAsset(Context ctx) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(ctx.getAssets().open("a.json"));
            // Reads in 4096-byte chunks; a 10,000-byte file takes reads of 4096, 4096 and 1808
            // bytes, then -1 ends the loop.
            byte[] buf = new byte[4096];
            int offset = 0;
            while ((offset = in.read(buf)) > 0) {
                output.write(buf, 0, offset);
            }
        } catch (IOException ex) {
            Logger.log(ex);
        } finally {
            // Runs on success and on failure; if open itself threw, in is still null and
            // closeQuietly returns at once.
            closeQuietly(in);
        }

        // Bytes are decoded with the platform default charset.
        return output.toString();
    }

    /**
     * Close errors are swallowed, so a failed close never throws out of readAsset after the data
     * was read.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;

        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
