package rallario.dvend.img;

import android.widget.ImageView;

import com.cytelix.android.media.SCAnim;

import rallario.dvend.R;

/**
 * Unlike AnimEngram, this sets no fade durations and carries no API-level annotation.
 */
public class AnimGlimmer extends SCAnim {
	/** 
	 * Container for a animation object 
	 * @param inImageView The image view on which to handle the animation
	 */
	public AnimGlimmer (ImageView inImageView) { super(inImageView, R.drawable.anim_glimmer); }
}
