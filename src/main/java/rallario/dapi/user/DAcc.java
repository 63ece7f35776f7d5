/*
 * Holds one linked account, made of its character list, a type code and an ID, and carries it
 * between components as a Parcelable. Bitmap refreshes are forwarded to the character list.
 */
package rallario.dapi.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import rallario.dapi.img.DBitmap;

public class DAcc implements Parcelable, DBitmap.HasBitmap {

  public static final Parcelable.Creator<DAcc> CREATOR = new Parcelable.Creator<DAcc>() {
    @Override
    public DAcc createFromParcel(final Parcel inParcel) {
      return new DAcc(inParcel);
    }
    @Override
    public DAcc[] newArray(final int inSize) {
        return new DAcc[inSize];
    }
  };
  
  public final DChars mChars;
  public final String mType;
  public final String mID;
  
  public DAcc(final DChars inChars, final String inType, final String inID) {
    mChars = inChars;
    mType = inType;
    mID = inID;
  }
  
  /**
   * Reads fields in the same order writeToParcel writes them: characters first, then type, then
   * ID. Changing either side alone would misread the parcel.
   */
  public DAcc(final Parcel inParcel) {
    mChars = DChars.CREATOR.createFromParcel(inParcel);
    mType = inParcel.readString();
    mID = inParcel.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    mChars.writeToParcel(parcel, flags);
    parcel.writeString(mType);
    parcel.writeString(mID);
  }

  /**
   * Only the character list holds bitmaps, so the call is passed straight through.
   */
  @Override
  public void updateBitmaps(final DBitmap.Executor inExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull) {
    mChars.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
  }

}
