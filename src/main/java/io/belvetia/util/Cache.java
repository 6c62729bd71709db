/*
 * Persists one Java-serialized object per file in the app's private file storage, and reads it
 * back. Write errors and read errors are printed rather than thrown, so a failed read simply
 * yields null. Anything written must implement Serializable.
 */
package io.belvetia.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Cache {

    public static void witeObjectToFile(Context context, Object object, String filename) {

        ObjectOutputStream objectOut = null;
        try {

            // MODE_PRIVATE replaces any existing file of that name rather than appending.
            FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            // Syncing the descriptor forces the bytes to storage before close, so the file
            // survives a crash right after the write.
            fileOut.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }
    }

    /**
     * Returns the deserialized object, or null when the file is missing, unreadable or holds an
     * unknown class; the caller must cast the result.
     */
    public static Object readObjectFromFile(Context context, String filename) {
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        Object object = null;
        try {
            // The application context is used to open the file, so any context from the same app
            // reads the same storage.
            fileIn = context.getApplicationContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();

        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (FileNotFoundException f) {
            f.printStackTrace();
        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream under it. The file stream is
            // closed on its own only when the object stream was never built, for example when the
            // header was corrupt.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }
}
