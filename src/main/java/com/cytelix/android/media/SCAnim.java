package com.cytelix.android.media;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Abstract class that allows classes to run animations on a particular Image View.
 */
public abstract class SCAnim implements Runnable
{
	protected final ImageView _img;
	protected final AnimationDrawable _animDrawable;
	protected final Animation _anim;

    /**
     * Constructor specifically for animation lists; this instantiates the background for the view after setting it.
     *
     * @param inImageView     - The view on which to set the background (the animation will be added).
     * @param inAnimResource  - The id resource of a predefined animation list.
     */
	public SCAnim(ImageView inImageView, int inAnimResource)
	{
		// The resource must be an animation list: getBackground() is cast to AnimationDrawable and
		// throws ClassCastException otherwise.
		_img = inImageView;
		_img.setBackgroundResource(inAnimResource);
		_animDrawable = (AnimationDrawable)_img.getBackground();
		_anim = null;
	}

    /**
     * Constructor for transitions; this sets the image resource and prepares the animation.
     *
     * @param inImageView         - The view on which to set the image (the animation will be added).
     * @param inImageViewResource - The id resource of image set onto the view.
     * @param inAnim              - The setup animation itself
     */
	public SCAnim(ImageView inImageView, int inImageViewResource, Animation inAnim)
	{
		// inAnim must not be null. run() would otherwise take the drawable branch, and this
		// constructor leaves _animDrawable null.
		_img = inImageView;
		_anim = inAnim;
		_img.setImageResource(inImageViewResource);
		_animDrawable = null;
	}

    /**
     * Begins the animation on an imageview.
     * @return - The animation itself (as an SCAnim), after having started it.
     */
    public final SCAnim start()
    {
        // Posting runs the start from the view's UI-thread queue rather than inside the caller.
        _img.post(this);
        return this;
    }

    @Override
    public final void run()
    {
        if (_anim != null)
        {
            _img.startAnimation(_anim);
        }
        else
        {
            _animDrawable.start();
        }
    }
}
