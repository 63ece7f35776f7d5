/*
 * A saved wishlist entry: a small immutable Item (hash, name, icon, roll percent) and Vendor
 * (hash, name), plus the numeric id of the file holding it. It moves between components as a
 * Parcel with names and icon, but is stored on disk with only hashes, percent and id. fileSave
 * first takes a new id from a preference counter and names the file after it, and
 * writeToDataStream stores that same counter value. fileRead picks the record layout from the file
 * extension, and fileDelete removes both possible file names for the id.
 */
package rallario.dvend.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cytelix.android.pref.SCPref;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import rallario.dapi.dapi.DFile;
import rallario.dapi.img.DBitmap;
import rallario.dvend.glob.DPFile;

public class DWish implements Serializable, Parcelable, DBitmap.HasBitmap, Comparable<DWish>, DFile.HasRegularFile {
    public static final int BITMAP_W = 96;
    public static final int BITMAP_H = 96;
    /**
     * Files with EXT hold a percent field; EXT_1 files do not, and are read with a percent of 0.
     */
    public static final String EXT = ".savedItem2";
    public static final String EXT_1 = ".savedItem";

    protected Item _item;
    protected Vendor _vendor;
    protected long _fileHandle;
    // file order: hash, per, vendor hash, fileHandle

    public DWish(String inHash, int inPer, String inVHash, long inFileHandle) {
        _item = new Item(inHash, inPer);
        _vendor = new Vendor(inVHash);
        _fileHandle = inFileHandle;
    }
    public DWish(String inHash, String inName, DBitmap inBitmap, int inPer, String inVHash, String inVName, long inFileHandle) {
        _item = new Item(inHash, inName, inBitmap, inPer);
        _vendor = new Vendor(inVHash, inVName);
        _fileHandle = inFileHandle;
    }
    /**
     * Takes the upper bound of the item's roll percent, truncated to int. A handle of -1 marks a
     * wish that has no file yet, which fileDelete refuses to act on.
     */
    public DWish(DItem inItem, DVendor inVendor) {
        _item = new Item(inItem._hash, inItem._name, inItem._bitmap, (int) inItem.getRollPer().max);
        _vendor = new Vendor(inVendor._hash, inVendor._name);
        _fileHandle = -1;
    }
    /**
     * inPos is a flat index across all of the vendor's categories, resolved by DVendor.getItem.
     */
    public DWish(DVendor inVendor, int inPos) { this(inVendor.getItem(inPos), inVendor); }

    public DWish(Parcel inParcel) {
        // order: hash, name, bitmap, per, vendor hash, vendor name, fileHandle
        String hash = inParcel.readString();
        String name = inParcel.readString();
        DBitmap bitmap = inParcel.readParcelable(DBitmap.class.getClassLoader());
        int per = inParcel.readInt();
        _item = new Item(hash, name, bitmap, per);

        hash = inParcel.readString();
        name = inParcel.readString();
        _vendor = new Vendor(hash, name);
        _fileHandle = inParcel.readLong();
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // order: hash, name, bitmap, per, vendor hash, vendor name, fileHandle
        out.writeString(_item.hash);
        out.writeString(_item.name);
        // A wish read from its file has no bitmap
        out.writeParcelable(_item.bitmap, flags);
        out.writeInt(_item.per);

        out.writeString(_vendor.hash);
        out.writeString(_vendor.name);
        out.writeLong(_fileHandle);
    }
    public static final Parcelable.Creator<DWish> CREATOR = new Parcelable.Creator<DWish>() {
        @Override
        public DWish createFromParcel(Parcel in) {
            return new DWish(in);
        }
        @Override
        public DWish[] newArray(int size) {
            return new DWish[size];
        }
    };

    public Item getItem() { return _item; }
    public Vendor getVendor() { return _vendor; }
    public long getFileHandle() { return _fileHandle; }

    public DWish setItem(Item inItem) {
        _item = inItem;
        return this;
    }
    public DWish setVendor(Vendor inVendor) {
        _vendor = inVendor;
        return this;
    }

    private String getFileName(Long inFileID) { return inFileID.toString() + EXT; }
    /**
     * Increments and stores the counter before returning the name, so ids start at 1 on a fresh
     * install ("1" + EXT) and no two saves share a file.
     */
    private String getUniqueFileName(Context inContext) {
        SCPref.SCPrefContext.SCPrefContextPref pref = SCPref.with(inContext).pref(DPFile.UNIQUE_FILE_ID);
        long fileID = pref.getLong(0) + 1;
        pref.putLong(fileID);
        return getFileName(fileID);
    }
    /**
     * Lists the name under both extensions because the file for an id may have been written under
     * either one.
     */
    private ArrayList<String> getAllFileNames(Long inFileID) {
        String fileID = inFileID.toString();
        ArrayList<String> result = new ArrayList<>(2);
        result.add(fileID + EXT);
        result.add(fileID + EXT_1);
        return result;
    }
    public static boolean isSupportedFile(String inFilename) { return inFilename.endsWith(EXT) || inFilename.endsWith(EXT_1); }
    @Override
    public boolean writeToDataStream(DataOutputStream out, Context inContext) {
        try {
            // keep in order: hash, per, vendor hash, fileHandle
            out.writeUTF(_item.hash);
            out.writeInt(_item.per);

            out.writeUTF(_vendor.hash);

            out.writeLong(SCPref.with(inContext).pref(DPFile.UNIQUE_FILE_ID).getLong(0));
        } catch (Exception e) {
            Log.e("writeToDataStream", "Error writing to file: ", e);
            return false;
        }
        return true;
    }
    /**
     * Any other extension, or a read error such as a truncated file, yields null.
     */
    public static DWish readFromDataStream(String inFilename, DataInputStream in) {
        try {
            String hash, vHash;
            int per;
            long fileHandle;
            // keep in order: hash, per, vendor hash, fileHandle
            if (inFilename.endsWith(EXT)) {
                hash = in.readUTF();
                per = in.readInt();
                vHash = in.readUTF();
                fileHandle = in.readLong();
            } else if (inFilename.endsWith(EXT_1)) {
                hash = in.readUTF();
                per = 0;
                vHash = in.readUTF();
                fileHandle = in.readLong();
            } else return null;

            return new DWish(hash, per, vHash, fileHandle);
        } catch (Exception e) {
            Log.e("readFromDataStream", "Error reading file: ", e);
        }
        return null;
    }
    /**
     * getUniqueFileName runs before the save starts, so the counter advances even if the save then
     * fails, and this object's _fileHandle is left as it was.
     */
    public boolean fileSave(Context inContext) {
        return DFile.fileSave(getUniqueFileName(inContext), inContext, new DFile.DFileSaveCallback() {
            @Override
            public void saveToStream(DataOutputStream out, Context inContext) {
                DWish.this.writeToDataStream(out, inContext);
            }
        });
    }
    public static DWish fileRead(final String inFilename, Context inContext) {
        return DFile.fileRead(inFilename, inContext, new DFile.DFileReadCallback<DWish>() {
                    @Override
                    public DWish readFromStream(DataInputStream in, Context inContext) {
                        return readFromDataStream(inFilename, in);
                    }
                });
    }
    public void fileDelete(final Context inContext) {
        if(_fileHandle >= 0) {
            ArrayList<String> filenames = getAllFileNames(_fileHandle);
            for (String filename : filenames) DFile.fileDelete(filename, inContext);
        } else Log.w("DWish", "_fileHandle was less than 0");
    }
    /**
     * Counts only regular files in the app's files directory whose names end with either wish
     * extension.
     */
    public static int fileCount(Context inContext) {
        int res = 0;
        File directory = inContext.getFilesDir();
        File[] fList = directory.listFiles();
        for(File file : fList) if(file.isFile() && isSupportedFile(file.getName())) ++res;
        return res;
    }

    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor, Context inContext, boolean inJustRead, boolean inOnlyUpdateIfNull) {
        // Only the item icon is refreshed; wishes read from a file have none and are skipped.
        if(_item.bitmap != null) _item.bitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
    }

    @Override
    public int compareTo(@NonNull DWish dWish) {
        int compVendor = DVendor.getVendorSortName(_vendor.name).compareTo(DVendor.getVendorSortName(dWish._vendor.name));
        int compName = _item.name.compareTo(dWish._item.name);
        if(compVendor == 0) compVendor = compName;
        return compVendor;
    }

    /**
     * All fields are final; to change one, build a new Item and pass it to setItem.
     */
    public static class Item implements Serializable {
        public final String hash;
        public final String name;
        public final DBitmap bitmap;
        public final int per;

        public Item(String inHash, String inName, DBitmap inBitmap, int inPer) {
            hash = inHash;
            name = inName;
            bitmap = inBitmap;
            per = inPer;
        }
        public Item(String inHash, int inPer) {
            hash = inHash;
            name = null;
            bitmap = null;
            per = inPer;
        }
    }
    public static class Vendor implements Serializable {
        public final String hash;
        public final String name;

        public Vendor(String inHash, String inName) {
            hash = inHash;
            name = inName;
        }
        public Vendor(String inHash) {
            hash = inHash;
            name = null;
        }
    }
}
