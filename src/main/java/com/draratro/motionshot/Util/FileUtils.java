/*
 * Static helpers for reading a file's leading bytes, turning serializable objects into Base64 text
 * and back, and closing streams without throwing. serialize and deserialize work as a pair: the
 * Java serialization bytes are encoded without line breaks and decoded with the default flags.
 */
package com.draratro.motionshot.Util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's own file and serialization helpers.
 */
public final class FileUtils {

    /**
     * Reads the first length bytes of the file into a new array.
     */
    public static byte[] readFile(String path, int length) throws IOException {
        byte[] data = new byte[length];
        readFile(data, path, length);
        return data;
    }

    /**
     * Reads exactly length bytes from the start of the file into dst; a missing or short file
     * throws.
     */
    public static void readFile(byte[] dst, String path, int length) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path)))) {
            // readFully keeps reading until length bytes have arrived and throws EOFException if
            // the file ends first; a length greater than dst.length throws
            // IndexOutOfBoundsException.
            in.readFully(dst, 0, length);
        }
    }

    /**
     * Serializes the object to Base64 text.
     */
    public static String serialize(Object serializable) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes it, and the try block ends before toByteArray, so
        // the bytes are complete when they are encoded.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(serializable);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads back an object written by serialize; text that holds none throws.
     */
    public static Object deserialize(String text) throws IOException {
        // Base64.decode throws IllegalArgumentException on malformed text; both that and an
        // unknown class surface as IOException, so callers handle a single exception type.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
