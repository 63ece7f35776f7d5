package rallario.dvend.img;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.ImageView;

import com.cytelix.android.media.SCAnim;

import rallario.dvend.R;

/**
 * The fade setters called in the constructor are API 11 calls, so this class carries the Honeycomb
 * target.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnimEngram extends SCAnim {

	/** 
	 * Container for a animation object 
	 * @param inImageView The image view on which to handle the animation
	 */
	public AnimEngram (ImageView inImageView) { 
		super(inImageView, R.drawable.anim_engrams); 
		// Frames fade in and out over 600 ms each.
		_animDrawable.setEnterFadeDuration(600);
		_animDrawable.setExitFadeDuration(600);
	}
}
