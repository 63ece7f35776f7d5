/*
 * Keeps the list of linked accounts, picks the active one by an index stored in preferences, and
 * turns the list into labels for a selection dialog. Parcelling writes and reads the list as a
 * typed list of DAcc. Bitmap refreshes go to each account in list order.
 */
package rallario.dapi.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ArrayAdapter;

import com.cytelix.android.pref.SCPref;

import java.util.ArrayList;

import rallario.dapi.glob.DPAcc;
import rallario.dapi.img.DBitmap;

public class DAccs implements Parcelable, DBitmap.HasBitmap {

  public static final Parcelable.Creator<DAccs> CREATOR = new Parcelable.Creator<DAccs>() {
    @Override
    public DAccs createFromParcel(final Parcel inParcel) {
      return new DAccs(inParcel);
    }
    @Override
    public DAccs[] newArray(final int inSize) {
        return new DAccs[inSize];
    }
  };
  
  public ArrayList<DAcc> accs;
  
  public DAccs(final ArrayList<DAcc> inAccs) {
    accs = inAccs;
  }
  
  public DAccs(final Parcel inParcel) {
    accs = new ArrayList<DAcc>(2);
    inParcel.readTypedList(accs, DAcc.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeTypedList(accs);
  }
  
  /**
   * Returns false when the list is null, so only a list that exists and has no entries counts as
   * empty.
   */
  public boolean isEmpty() {
    return ((accs != null) && accs.isEmpty());
  }
  
  /**
   * Reads the stored account index under DPAcc.ACC and returns null when the list is missing or
   * the index falls outside it. With two accounts, index 1 gives the second and index 2 gives
   * null.
   */
  public DAcc getCurrAcc(final Context inContext) {
    int accIndex = SCPref.with(inContext).pref(DPAcc.ACC).getInt(0);
    if ((accs != null) && (accIndex >= 0) && (accIndex < accs.size())) {
      return accs.get(accIndex);
    }
    return null;
  }
  
  /**
   * Labels keep the list's order, so a position picked from getAdapter's dialog is also an index
   * into accs. Type "2" yields "PSN", and any unknown type yields "--".
   */
  public ArrayList<String> getList() {
    ArrayList<String> res = new ArrayList<String>(2);
    for (final DAcc acc : accs) {
      switch (acc.mType) {
        case "1":
          res.add("Xbox");
          break;
        case "2":
          res.add("PSN");
          break;
        default:
          res.add("--");
      }
    }
    return res;
  }
  
  public ArrayAdapter<String> getAdapter(final Context inContext) {
    ArrayAdapter<String> res = new ArrayAdapter<String>(inContext, android.R.layout.select_dialog_item);
    ArrayList<String> list = getList();
    for (final String item : list) {
      res.add(item);
    }
    return res;
  }

  @Override
  public void updateBitmaps(final DBitmap.Executor inExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull) {
    for (int x = 0; x < accs.size(); x++) {
      accs.get(x).updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
    }
  }

}
