package rallario.dapi.dapi;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Functions and interfaces to help with storing and retrieving files
 */

public class DFile {

    public interface HasFile<T extends Serializable> {
        boolean fileSave(Context inContext);
    }

    public interface HasRegularFile {
        boolean writeToDataStream(DataOutputStream inStream, Context inContext);
    }

    /**
     * DFile opens and closes the stream; the callback only writes the content.
     */
    public static abstract class DFileSaveCallback {
        public abstract void saveToStream(DataOutputStream inStream, Context inContext);
    }

    /**
     * Any exception thrown here makes the read return null.
     */
    public static abstract class DFileReadCallback<T> {
        public abstract T readFromStream(DataInputStream inStream, Context inContext);
    }

    /**
     * The private-storage file name used by the instance save, read and delete methods.
     */
    public final String _filename;

    public DFile(String inFilename) {
        _filename = inFilename;
    }

    /**
     * @return true if the file exists, false otherwise
     */
    public static boolean fileExists(Context inContext, String inFilename) {
        File tempFile = inContext.getFileStreamPath(inFilename);
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place fileSave and fileRead use, so this does not see files written by fileSaveToSD.
        return tempFile != null && tempFile.exists();
    }

    /**
     * Writes out a file on the SD card using a callback
     * @param inFilename
     * @param inDirName
     * @param inContext
     * @param inCallback
     * @return success flag
     */
    public static boolean fileSaveToSD(String inFilename, String inDirName, Context inContext, DFileSaveCallback inCallback) {
        // Stays true only when both the write and the close finish without an exception.
        boolean res = true;
        DataOutputStream out = null;
        try {
            File dirRoot = Environment.getExternalStorageDirectory();
            File dir = new File(dirRoot.getAbsolutePath() + "/" + inDirName);
            // The mkdirs result is ignored, because it is also false when the directory already
            // exists; a directory that really is missing makes the FileOutputStream below throw.
            dir.mkdirs(); //make sure it exists
            File file = new File(dir, inFilename);
            FileOutputStream fout = new FileOutputStream(file);
            out = new DataOutputStream(new BufferedOutputStream(fout));
            // The callback returns nothing, so it can only report failure by throwing, which turns
            // the result false.
            inCallback.saveToStream(out, inContext);
            Log.i("fileSave()", "File saved successfully: " + inFilename);
        } catch (Exception ex) {
            Log.e("fileSave()", "Error trying to save " + inFilename, ex);
            res = false;
        } finally {
            // Closing flushes the buffered writer, so a failed close can leave the file incomplete
            // and is reported as a failed save.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                Log.e("fileSave()", "Error trying to close the out stream.", ex);
                res = false;
            }
        }
        return res;
    }

    /**
     * Saves a file to the application's private storage with the given filename using a callback
     * @param inFilename
     * @param inContext
     * @param inCallback
     * @return success flag
     */
    public static boolean fileSave(String inFilename, Context inContext, DFileSaveCallback inCallback) {
        boolean res = true;
        DataOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            FileOutputStream fout = inContext.openFileOutput(inFilename, Context.MODE_PRIVATE);
            out = new DataOutputStream(new BufferedOutputStream(fout));
            inCallback.saveToStream(out, inContext);
            Log.i("fileSave()", "File saved successfully: " + inFilename);
        } catch (Exception ex) {
            Log.e("fileSave()", "Error trying to save " + inFilename, ex);
            res = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                Log.e("fileSave()", "Error trying to close the out stream.", ex);
                res = false;
            }
        }
        return res;
    }

    /**
     * Saves an object as a file to the application's private storage with the given filename
     * @param inToSave
     * @param inFilename
     * @param inContext
     * @param <T>
     * @return success flag
     */
    public static <T extends Serializable> boolean fileSave(T inToSave, String inFilename, Context inContext) {
        boolean res = true;
        ObjectOutputStream out = null;
        try {
            FileOutputStream fout = inContext.openFileOutput(inFilename, Context.MODE_PRIVATE);
            // ObjectOutputStream writes its stream header here, before writeObject runs.
            out = new ObjectOutputStream(fout);
            out.writeObject(inToSave);
            Log.i("fileSave()", "File saved successfully: " + inFilename);
        } catch (Exception ex) {
            Log.e("fileSave()", "Error trying to save " + inFilename, ex);
            res = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                Log.e("fileSave()", "Error trying to close the out stream.", ex);
                res = false;
            }
        }
        return res;
    }

    /**
     * Saves the given object to the application's private storage under this instance's filename
     * @param inToSave
     * @param inContext
     * @param <T>
     * @return success flag
     */
    public <T extends Serializable> boolean fileSave(T inToSave, Context inContext) {
        return fileSave(inToSave, _filename, inContext);
    }

    /**
     * Reads in an asset stream using a callback
     * @param inFIN
     * @param inContext
     * @param inCallback
     * @param <T>
     * @return the value read, or null on failure
     */
    public static <T> T assetRead(InputStream inFIN, Context inContext, DFileReadCallback<T> inCallback) {
        // A null result cannot be told apart from a callback that itself returned null.
        T result = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(inFIN));
            result = inCallback.readFromStream(in, inContext);
            Log.i("assetRead()", "File read from assets successfully");
        } catch (Exception ex) {
            Log.e("assetRead()", "Unexpected error while trying to read in asset file: ", ex);
        } finally {
            try {
                if (in != null) {
                    // Closing the wrapper also closes the caller's inFIN, so the stream must not
                    // be reused after this call.
                    in.close();
                }
            } catch (Exception ex) {
                Log.e("assetRead()", "Error trying to close the in stream.", ex);
            }
        }
        return result;
    }

    /**
     * Reads in a file using a callback
     * @param inFilename
     * @param inContext
     * @param inCallback
     * @param <T>
     * @return the value read, or null on failure
     */
    public static <T> T fileRead(String inFilename, Context inContext, DFileReadCallback<T> inCallback) {
        T result = null;
        DataInputStream in = null;
        try {
            FileInputStream fin = inContext.openFileInput(inFilename);
            in = new DataInputStream(new BufferedInputStream(fin));
            result = inCallback.readFromStream(in, inContext);
            Log.i("fileRead()", "File read successfully: " + inFilename);
        } catch (FileNotFoundException e) {
            Log.w("fileRead()", "File did not exist: " + inFilename);
        } catch (Exception ex) {
            Log.e("fileRead()", "Unexpected error while trying to read in " + inFilename, ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                Log.e("fileRead()", "Error trying to close the in stream.", ex);
            }
        }
        return result;
    }

    /**
     * Reads a serialized object from the application's private storage
     *
     * @param inFilename the filename to read from
     * @param inContext
     * @return the object read, or null on failure
     */
    public static Object fileRead(String inFilename, Context inContext) {
        Object result = null;
        FileInputStream fin = null;
        ObjectInputStream in = null;
        try {
            fin = inContext.openFileInput(inFilename);
            in = new ObjectInputStream(fin);
            // The caller must cast the result and should check it for null.
            result = in.readObject();
            Log.i("fileRead()", "File read successfully: " + inFilename);
        } catch (FileNotFoundException e) {
            Log.w("fileRead()", "File did not exist: " + inFilename);
        } catch (InvalidClassException e) {
            Log.w("fileRead()", "The file format changed and no longer matches the saved data: " + e.getMessage());
        } catch (Exception ex) {
            Log.e("fileRead()", "Unexpected error while trying to read in " + inFilename, ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                } else if (fin != null) {
                    // A header that could not be read leaves only the file stream open
                    fin.close();
                }
            } catch (Exception ex) {
                Log.e("fileRead()", "Error trying to close the in stream.", ex);
            }
        }
        return result;
    }

    /**
     * Loads the object from this instance's save file
     */
    public Object fileRead(Context inContext) {
        return fileRead(_filename, inContext);
    }

    /**
     * Deletes the save file specified by the given name
     * @param inFileName
     * @param inContext
     */
    public static void fileDelete(String inFileName, Context inContext) {
        // The boolean from deleteFile is not checked, so a name with no file is not treated as an
        // error.
        inContext.deleteFile(inFileName);
        Log.i("fileDelete()", "File deleted successfully: " + inFileName);
    }

    public void fileDelete(Context inContext) {
        fileDelete(_filename, inContext);
    }
    /**
     * Clears the entire cache of the application
     * @param context
     */
    public static void clearEntireCache(Context context) {
        try {
            File rootCacheDir = context.getCacheDir();
            if (rootCacheDir != null) {
                if (rootCacheDir.isDirectory()) {
                        // deleteDir removes the cache directory itself as well as its contents, so
                        // it is recreated below.
                        deleteDir(rootCacheDir);
                }
                //recreate it
                rootCacheDir.mkdirs();
            }
        } catch (Exception ex) {
            Log.e("clearEntireCache()", "Error clearing the entire cache", ex);
        }
    }

    /**
     * Deletes a directory recursively
     * @param dir
     * @param inDoLog iff true, logs each file deleted
     */
    public static void deleteDir(File dir, boolean inDoLog) {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries. A plain file skips the loop and is deleted directly.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteDir(child, inDoLog);
            }
        }
        if (inDoLog) {
            Log.i("deleteDir", "Deleting: " + dir.getName());
        }
        // The delete result is ignored, so a file that cannot be removed is skipped without any
        // notice.
        dir.delete();
    }

    /**
     * Deletes a directory recursively
     * @param dir
     */
    public static void deleteDir(File dir) {
        deleteDir(dir, false);
    }

}
