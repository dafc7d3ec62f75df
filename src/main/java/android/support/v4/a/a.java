package android.support.v4.a;

import android.app.Activity;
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
public class a {

    /**
     * Reads the first length bytes of the file into a new array.
     */
    public static byte[] a(String path, int length) throws IOException {
        byte[] data = new byte[length];
        a(data, path, length);
        return data;
    }

    /**
     * Reads exactly length bytes from the start of the file into dst; a missing or short file
     * throws.
     */
    public static void a(byte[] dst, String path, int length) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path)))) {
            in.readFully(dst, 0, length);
        }
    }

    /**
     * Serializes the object to Base64 text.
     */
    public static String a(Object serializable) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(serializable);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads back an object written by a(Object); text that holds none throws.
     */
    public static Object c(String text) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void c(Activity activity) {
    }

    public static void d(Activity activity) {
    }
}
