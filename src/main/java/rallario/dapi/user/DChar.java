/*
 * Describes one character by an ID, a 32 by 32 icon bitmap, a level and a class name, each held in
 * a final field. It can be built from raw API values or restored from a parcel, and bitmap
 * refreshes go to its single icon.
 */
package rallario.dapi.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import rallario.dapi.dapi.DAPI;
import rallario.dapi.img.DBitmap;

public class DChar implements Serializable, DBitmap.HasBitmap, Parcelable {

  public static final int BITMAP_W = 32;
  public static final int BITMAP_H = 32;
  
  public static final Parcelable.Creator<DChar> CREATOR = new Parcelable.Creator<DChar>() {
    @Override
    public DChar createFromParcel(final Parcel inParcel) {
      return new DChar(inParcel);
    }
    @Override
    public DChar[] newArray(final int inSize) {
        return new DChar[inSize];
    }
  };

  protected final String _charID;
  protected final DBitmap _bitmap;
  protected final String _level;
  protected final String _class;
  
  /**
   * Turns raw values into display form: the icon path goes through DBitmap.appendURL, the level
   * becomes text (7 becomes "7"), and the class code is resolved to its name through
   * DAPI.ClassCode.
   */
  public DChar(final DBitmap.Executor inExecutor, final Context inContext, final String inCharID, final String inIcon, final int inLevel, final int inClassCode) {
    _charID = inCharID;
    _bitmap = new DBitmap(inExecutor, inContext, DBitmap.appendURL(inIcon), BITMAP_W, BITMAP_H);
    _level = Integer.toString(inLevel);
    _class = DAPI.ClassCode.findByCode(inClassCode).getName();
  }
  
  /**
   * Field order must match writeToParcel: ID, bitmap, level, class.
   */
  public DChar(final Parcel inParcel) {
    _charID = inParcel.readString();
    _bitmap = DBitmap.CREATOR.createFromParcel(inParcel);
    _level = inParcel.readString();
    _class = inParcel.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(_charID);
    _bitmap.writeToParcel(parcel, flags);
    parcel.writeString(_level);
    parcel.writeString(_class);
  }

  public String getCharID() {
    return _charID;
  }
  
  public DBitmap getBitmap() {
    return _bitmap;
  }
  
  public String getLevel() {
    return _level;
  }
  
  public String getClassName() {
    return _class;
  }
  
  @Override
  public void updateBitmaps(final DBitmap.Executor inExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull) {
    _bitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
  }
  
}
