/*
 * Image button that cycles through three states on each click and shows a background drawable for
 * the current state. The constructor reads the initial state and three optional drawable
 * references from XML attributes, and falls back to each state's default drawable when one is
 * absent. Clicks go through performClick, which advances the state and repaints before calling the
 * superclass, so click listeners already see the new state through getState.
 */
package com.cytelix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.widget.ImageButton;

import com.cytelix.android.R;

public class SCTripleButton extends ImageButton
{
    /**
     * Non-null after construction, because getByIntVal falls back to the default state instead of
     * returning null.
     */
    private SCTripleState _state;
    
    private final int _img_id_off;
    private final int _img_id_mid;
    private final int _img_id_on;
    
    public SCTripleButton(Context inContext, AttributeSet inAttrs)
    {
        super(inContext, inAttrs);
        
        final TypedArray a = inContext.obtainStyledAttributes(inAttrs,R.styleable.SCTripleButton);
        try
        {
            // An XML value that matches no state, for example 7, resolves to OFF through
            // getByIntVal's fallback.
            _state = SCTripleState.getByIntVal(a.getInteger(R.styleable.SCTripleButton_triple_state, SCTripleState.getDefault().getIntVal()));
            
            TypedValue tv = new TypedValue();
            if (a.getValue(R.styleable.SCTripleButton_img_id_off, tv))
                _img_id_off = tv.resourceId;
            else
                _img_id_off = SCTripleState.OFF.getDefImgID();
            
            tv = new TypedValue();
            if (a.getValue(R.styleable.SCTripleButton_img_id_mid, tv))
                _img_id_mid = tv.resourceId;
            else
                _img_id_mid = SCTripleState.MID.getDefImgID();
            
            tv = new TypedValue();
            if (a.getValue(R.styleable.SCTripleButton_img_id_on, tv))
                _img_id_on = tv.resourceId;
            else
                _img_id_on = SCTripleState.ON.getDefImgID();
        }
        finally
        {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        updateBackgroundResource();
    }
    
    private void updateBackgroundResource()
    {
        switch(_state)
        {
        case OFF:
            setBackgroundResource(_img_id_off);
            break;
        case MID:
            setBackgroundResource(_img_id_mid);
            break;
        case ON:
            setBackgroundResource(_img_id_on);
            break;
        }
    }
    
    /**
     * Only advances the state, so callers must call updateBackgroundResource afterwards to redraw.
     */
    private void nextState()
    {
        _state = _state.getNext();
    }
    
    public SCTripleState getState()
    {
        return _state;
    }
    
    /**
     * Repaints at once but skips haptic feedback and click listeners. A null argument makes the
     * switch in updateBackgroundResource throw NullPointerException.
     */
    public void setState(SCTripleState inState)
    {
        _state = inState;
        updateBackgroundResource();
    }
    
    @Override
    public boolean performClick()
    {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        
        // Advance and repaint before super.performClick so that listeners read the updated state.
        nextState();
        updateBackgroundResource();
        return super.performClick();
    }
}
