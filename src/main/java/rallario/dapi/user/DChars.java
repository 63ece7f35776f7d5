/*
 * Holds a player's characters plus the index of the selected one, which may be null. It parcels
 * the list followed by the index, joins the character IDs into one string, and passes bitmap
 * refreshes to every character.
 */
package rallario.dapi.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import rallario.dapi.img.DBitmap;

public class DChars implements Parcelable, DBitmap.HasBitmap {

  public static final Parcelable.Creator<DChars> CREATOR = new Parcelable.Creator<DChars>() {
    @Override
    public DChars createFromParcel(final Parcel inParcel) {
      return new DChars(inParcel);
    }
    @Override
    public DChars[] newArray(final int inSize) {
        return new DChars[inSize];
    }
  };
  
  public ArrayList<DChar> _chars;
  public Integer _charIndex;
  
  public DChars(final ArrayList<DChar> inChars, final Integer inIndex) {
    _chars = inChars;
    _charIndex = inIndex;
  }
  
  public DChars(final Parcel inParcel) {
    _chars = new ArrayList<DChar>(3);
    inParcel.readTypedList(_chars, DChar.CREATOR);
    // The index always comes back as a non-null int, so a null index before parcelling becomes -1
    // after it.
    _charIndex = inParcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeTypedList(_chars);
    // A missing index is written as -1, which getCurrUser treats as no selection
    parcel.writeInt((_charIndex != null) ? _charIndex : -1);
  }
  
  public boolean isEmpty() {
    return ((_chars != null) && _chars.isEmpty());
  }
  
  /**
   * Returns null when the list or the index is missing or the index is out of range, including the
   * -1 that a parcel round trip produces.
   */
  public DChar getCurrUser() {
    if ((_chars != null) && (_charIndex != null) && (_charIndex >= 0) && (_charIndex < _chars.size())) {
      return _chars.get(_charIndex);
    }
    return null;
  }
  
  /**
   * Puts ";" only between entries: IDs "a", "b" and "c" give "a;b;c", and an empty list gives an
   * empty string.
   */
  public String getAllChars() {
    String allCharIDs = "";
    if (_chars.size() > 0) {
      for (int y = 0; y < _chars.size(); y++) {
        allCharIDs += _chars.get(y).getCharID() + ((y < (_chars.size() - 1)) ? ";" : "");
      }
    }
    return allCharIDs;
  }

  @Override
  public void updateBitmaps(final DBitmap.Executor inExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull) {
    for (int x = 0; x < _chars.size(); x++) {
      _chars.get(x).updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
    }
  }

}
