/*
 * Holds an item talent: a name, a description, a 32x32 icon held in a DBitmap, a flag for being
 * exclusive with nodes, and an optional grid position. One constructor builds the icon from an API
 * path with an executor and context, and another takes a full icon URL; Android rebuilds instances
 * from a Parcel through CREATOR. setRowCol attaches a position afterwards, and compareTo uses it
 * to order positioned talents by column and then row. Equality and hashCode use only the name.
 */
package rallario.dvend.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;

import rallario.dapi.img.DBitmap;

public class DTalent implements Serializable, DBitmap.HasBitmap, Comparable<DTalent>, Parcelable {
    public static final Creator<DTalent> CREATOR = new Creator<DTalent>() {
        @Override
        public DTalent createFromParcel(Parcel inParcel) {
            return new DTalent(inParcel);
        }

        @Override
        public DTalent[] newArray(int inSize) {
            return new DTalent[inSize];
        }
    };
    /**
     * This icon size is passed to both DBitmap constructors.
     */
    public static final int BITMAP_H = 32;
    public static final int BITMAP_W = 32;
    public final String _name;
    public final String _desc;
    public final DBitmap _bitmap;
    /**
     * Set only at construction, and stored in a parcel as 1 or 0.
     */
    public final boolean _exlusiveWithNodes;
    /**
     * The position fields are public and mutable; _row and _col mean something only when
     * _hasRowCol is true, and they start as false, 0 and 0.
     */
    public boolean _hasRowCol;
    public int _row;
    public int _col;

    public DTalent(DBitmap.Executor inExecutor, Context inContext, String inName, String inDesc, String inPath, boolean inExclusive) {
        _name = inName;
        _desc = inDesc;
        // inPath is appended directly to the API's address, so it must begin with a slash.
        String fullIconURL = DBitmap.appendURL(inPath);
        _bitmap = new DBitmap(inExecutor, inContext, fullIconURL, DTalent.BITMAP_W, DTalent.BITMAP_H, true);
        _exlusiveWithNodes = inExclusive;
        _hasRowCol = false;
        _row = 0;
        _col = 0;
    }

    public DTalent(String inName, String inDesc, String inFullIconURL, boolean inExclusive) {
        _name = inName;
        _desc = inDesc;
        _bitmap = new DBitmap(inFullIconURL, DTalent.BITMAP_W, DTalent.BITMAP_H);
        _exlusiveWithNodes = inExclusive;
        _hasRowCol = false;
        _row = 0;
        _col = 0;
    }

    /**
     * Must read fields in the same order writeToParcel writes them: name, description, inline
     * bitmap, exclusive flag, position flag, row, column.
     */
    public DTalent(Parcel inParcel) {
        _name = inParcel.readString();
        _desc = inParcel.readString();
        _bitmap = DBitmap.CREATOR.createFromParcel(inParcel);
        _exlusiveWithNodes = inParcel.readInt() == 1;
        _hasRowCol = inParcel.readInt() == 1;
        _row = inParcel.readInt();
        _col = inParcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int unused) {
        outParcel.writeString(_name);
        outParcel.writeString(_desc);
        // The bitmap is written inline, which is why the Parcel constructor reads it back in place
        // through DBitmap.CREATOR.
        _bitmap.writeToParcel(outParcel, unused);
        outParcel.writeInt(_exlusiveWithNodes ? 1 : 0);
        outParcel.writeInt(!(_hasRowCol) ? 0 : 1);
        outParcel.writeInt(_row);
        outParcel.writeInt(_col);
    }

    public boolean hasRowCol() {
        return _hasRowCol;
    }

    /**
     * Marks the talent as positioned and returns this so calls can be chained. Values are not
     * range-checked, so negative rows or columns are stored as given.
     */
    public DTalent setRowCol(int inRow, int inCol) {
        _hasRowCol = true;
        _row = inRow;
        _col = inCol;
        return this;
    }

    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor, Context inContext, boolean inOnlyReadExisting, boolean inOnlyUpdateIfHasNoBitmap) {
        if (_bitmap != null) {
            // Passes the executor, context and both flags unchanged to the single icon.
            _bitmap.updateBitmap(inExecutor, inContext, inOnlyReadExisting, inOnlyUpdateIfHasNoBitmap);
        }
    }

    @Override
    public boolean equals(Object inTalent) {
        // Talents with the same name are equal even if their positions differ, although compareTo
        // can still order them as different.
        return (inTalent instanceof DTalent) && _name.equals(((DTalent)inTalent)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public int compareTo(@NonNull DTalent inTalent) {
        int comp;
        // Column is compared before row, so a talent at row 2, column 0 sorts before one at row 0,
        // column 1.
        if (hasRowCol() && inTalent.hasRowCol()) {
            comp = Integer.valueOf(_col).compareTo(inTalent._col);
            if (comp == 0) {
                comp = Integer.valueOf(_row).compareTo(inTalent._row);
            }
        } else if (hasRowCol() != inTalent.hasRowCol()) {
            // A talent with a position sorts before one without, keeping the order consistent.
            comp = hasRowCol() ? -1 : 1;
        } else {
            // If neither talent has a position, ordering falls back to the name.
            comp = _name.compareTo(inTalent._name);
        }
        return comp;
    }
}
