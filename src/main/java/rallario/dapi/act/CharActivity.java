/*
 * Interface for getting a DChars object and for changing by integer ID or with no argument, each
 * change returning a boolean.
 */
package rallario.dapi.act;

import rallario.dapi.user.DChars;

public interface CharActivity
{
    DChars getChars();
    
    boolean changeChar(int inCharID);
    
    boolean changeChar();
}
