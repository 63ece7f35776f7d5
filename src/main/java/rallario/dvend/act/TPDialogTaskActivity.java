/*
 * Chooses the loading animation for dialog tasks: AnimEngram when the loading-icon setting is "2"
 * on Honeycomb or later, otherwise AnimGlimmer.
 */
package rallario.dvend.act;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.cytelix.android.act.SCDialogTaskActivity;
import com.cytelix.android.media.SCAnim;
import com.cytelix.android.pref.SCPref;

import rallario.dvend.glob.DPSet;
import rallario.dvend.img.AnimEngram;
import rallario.dvend.img.AnimGlimmer;

public class TPDialogTaskActivity extends SCDialogTaskActivity {
	@Override
	protected SCAnim getAnim(ImageView inImg, Context inContext) {
		// The setting defaults to "1". A non-numeric stored value makes parseInt throw
		// NumberFormatException.
		if(
				Integer.parseInt(
						SCPref
						.with(inContext)
						.pref(DPSet.SETTING_LOADING_ICON)
						.getString("1")
						) == 2
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
			) {
			return new AnimEngram(inImg);
		} else {
			return new AnimGlimmer(inImg);
		}
	}
}
