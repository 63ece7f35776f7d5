/*
 * Three button states, each with an integer value used by XML attributes and a default drawable.
 * getByIntVal maps a stored integer back to a state.
 */
package com.cytelix.android.widget;

import com.cytelix.android.R;

public enum SCTripleState
{
    OFF(0, R.drawable.state_off),
    MID(1, R.drawable.state_mid),
    ON(2, R.drawable.state_on);
    
    private final int _intVal;
    private final int _defImgID;
    
    private SCTripleState(int inIntVal, int inDefImgID)
    {
        _intVal = inIntVal;
        _defImgID = inDefImgID;
    }
    
    public static SCTripleState getDefault()
    {
        return SCTripleState.OFF;
    }
    
    /**
     * Scans values() in order; an unmatched value such as 5 yields OFF rather than null.
     */
    public static SCTripleState getByIntVal(int inIntVal)
    {
        for(SCTripleState state : SCTripleState.values())
        {
            if (state._intVal == inIntVal)
                return state;
        }
        return SCTripleState.getDefault();
    }
    
    public int getIntVal()
    {
        return _intVal;
    }
    
    public int getDefImgID()
    {
        return _defImgID;
    }
    
    public int getNumStates()
    {
        return SCTripleState.values().length;
    }
    
    /**
     * Cycles OFF to ON to MID and back to OFF, the reverse of the declared order; no current
     * constant reaches the default branch.
     */
    public SCTripleState getNext()
    {
        SCTripleState next;
        switch(this)
        {
        case ON:
            next = SCTripleState.MID;
            break;
        case MID:
            next = SCTripleState.OFF;
            break;
        case OFF:
            next = SCTripleState.ON;
            break;
        default:
            next = SCTripleState.getDefault();
            break;
        }
        return next;
    }
}
