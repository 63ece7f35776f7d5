package com.cytelix.android.media;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Abstract class that contains convenience methods for the programmer that deal with TextViews.
 */
public abstract class SCText
{
    public static final int DEF_MARQUEE_DELAY = 2000;

    /**
     * Makes the desired TextView glow according to some parameters.
     *
     * @param inTextView      - The TextView to make glow.
     * @param inRadius        - The glow's radius, in terms of the size of one of its shadows (it stays shadowless, just glows).
     * @param inShadowColorID - The color resource ID of its shadow.
     * @param inTextColorID   - The color ID of the text to change; can be null.
     * @param inDoGlow        - A boolean representing whether the text should glow (true: glow, false: stop glowing).
     * @param inOldColor      - The original state color (used when turning off a glow)
     */
    public static void makeTextViewGlow(final TextView inTextView, int inRadius, int inShadowColorID,
                                        Integer inTextColorID, boolean inDoGlow, ColorStateList inOldColor)
    {
        if(inDoGlow)
        {
            // Zero offsets centre the shadow under the text, so it reads as a glow rather than a
            // drop shadow.
            inTextView.setShadowLayer(inRadius, 0, 0, inTextView.getContext().getResources().getColor(inShadowColorID));
            // A null id keeps the current text color, and only the shadow changes.
            if (inTextColorID != null)
            {
                inTextView.setTextColor(inTextView.getContext().getResources().getColor(inTextColorID));
            }
        }
        else
        {
            // A zero radius removes the shadow layer; the color passed here has no effect.
            inTextView.setShadowLayer(0, 0, 0, Color.BLACK);
            // inOldColor should be captured, for example with getTextColors(), before the glow is
            // turned on, since the glow may have replaced the color.
            inTextView.setTextColor(inOldColor);
        }
    }

	/**
	 * Flips the TextView's "isSelected" flag after a certain delay, allowing the text to scroll.
     *
     * @param inTextView    - The TextView whose text to set (scrolling).
     * @param inMarqueeDelay - The delay, in milliseconds, before the text starts scrolling.
     * @return Whether the marquee was scheduled (false if the view is null or gone).
	 */
	public static boolean startTextViewMarquee(final TextView inTextView, int inMarqueeDelay)
	{
		if (inTextView != null && inTextView.getVisibility() != View.GONE)
		{
			// Clearing the flag first makes the later setSelected(true) a real change, so the
			// marquee restarts even if the view was already selected.
			inTextView.setSelected(false);
            inTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inTextView.setSelected(true);
                }
            }, inMarqueeDelay);

			return true;
		}

		return false;
	}

    public static boolean startTextViewMarquee(final TextView inTextView)
    {
        return startTextViewMarquee(inTextView, DEF_MARQUEE_DELAY);
    }
}
