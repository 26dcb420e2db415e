/*
 * Stores strings, JSON objects and serialized objects as files under "ACache" in the app's cache
 * dir, one file for each key. Each get() call builds a new instance over the same directory, so
 * values last across instances and restarts. put writes whole files, the getAs methods read them
 * back, and clear deletes every file.
 */
package com.ixtavex.ycxf.audio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key/value cache kept as one file a key in the app's cache dir, so values last across
 * get(Context) calls and restarts.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the directory on first use so that the later writes have a place to go.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal; for example, key "a" is stored in file
        // "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * Each write replaces the whole file. An IOException is printed and the put is dropped.
     */
    private synchronized void write(String key, byte[] value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        // Encodes with the platform default charset, the same one getAsString uses to decode.
        write(key, value.getBytes());
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        // Serializes into memory first, so a failure returns before the file is touched and any
        // old value stays.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, bytes.toByteArray());
    }

    /**
     * The stored text, or null when the key is absent.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        // An absent key gives null rather than an empty string.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read() returns -1.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored object, or null when the key is absent or holds no JSON object.
     */
    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        // A missing key passes through as null.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that is not a JSON object also gives null, so callers see no difference from a
            // missing key.
            return null;
        }
    }

    public synchronized void clear() {
        // listFiles() gives null when the directory cannot be listed; then nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
