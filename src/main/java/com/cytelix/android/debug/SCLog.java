package com.cytelix.android.debug;

import android.util.Log;

/** Log function that uses the Log class and is an enum.
 * ...also works for when the thing being logged is null!
 */
public enum SCLog {
    
    /**
     * Each constant name matches the android.util.Log method it calls, and the switches below map
     * each constant to that method.
     */
    d, i, e, v, w, wtf;
    
    /** Have the log operate, depending on the enum, based on the given parameters. */
    public void log(String inTag, String inMessage, Throwable inThrowable) {
        // A null throwable goes to the two-argument Log overloads, so callers can pass whatever
        // they caught without checking it.
        if(inThrowable == null) {
            switch(this) {
                case d: Log.d(inTag, inMessage); break;
                case i: Log.i(inTag, inMessage); break;
                case e: Log.e(inTag, inMessage); break;
                case v: Log.v(inTag, inMessage); break;
                case w: Log.w(inTag, inMessage); break;
                case wtf: Log.wtf(inTag, inMessage); break;
                default: break;
            }
        } else {
            switch(this) {
                case d: Log.d(inTag, inMessage, inThrowable); break;
                case i: Log.i(inTag, inMessage, inThrowable); break;
                case e: Log.e(inTag, inMessage, inThrowable); break;
                case v: Log.v(inTag, inMessage, inThrowable); break;
                case w: Log.w(inTag, inMessage, inThrowable); break;
                case wtf: Log.wtf(inTag, inMessage, inThrowable); break;
                default: break;
            }
        }
    }
    
    /** Have the log operate, depending on the enum, based on the given parameters and no throwable. */
    public void log(String inTag, String inMessage) {
        log(inTag, inMessage, null);
    }
    
    /** Works like so:
     *  If(SCLog.e.ifNullLog(TAG, "obj", thing, sthing)) {
     *      ...
     *  }
     * 
     * @param inTag as in the log tag
     * @param inNameTag the basic name of the whole thing
     *                  ("inNameTag" + ".'nameOfThisThing'" is the tag used)
     * @param inNamesAndObjects names of some objects and objects ('inNamesAndObjects[1] != null')
     *                          in that order
     *                          {"name",name,...,"nameX",nameX}
     *                          if there are any 'names' that are not String, then we return
     *                          true
     * @return true if any of the given objects are null
     *          OR if the 'inNamesAndObjects' are shafted
     */
    public boolean ifNullLog(String inTag, String inNameTag, Object... inNamesAndObjects) {
        // Pairs must be complete. Zero, one or an odd number of arguments logs an error under tag
        // "SCLog" and returns true without checking anything.
        if(inNamesAndObjects.length < 2 || (inNamesAndObjects.length % 2) != 0) {
            Log.e("SCLog", "Incorrect number of parameters!"); 
            return true;
        }
        boolean result = false;
        Object name, obj;
        for(int x = 0; x < inNamesAndObjects.length-1; x += 2) {
            name = inNamesAndObjects[x];
            // A non-String name stops the scan at once and returns true, even if every earlier
            // pair was non-null. Nulls already logged stay logged.
            if(!(name instanceof String)) {
                Log.e("SCLog", "The names were not all Strings!");
                return true;
            }
            obj = inNamesAndObjects[x+1];
            if(obj == null) {
                // Logged at this constant's level under inTag. Example: inNameTag "obj" with the
                // pair "a", null gives the message "obj.a was null". A null inNameTag gives "a was
                // null".
                log(inTag, ((inNameTag == null) ? "" :
                            inNameTag + ".") + inNamesAndObjects[x] + " was null"
                    );
                // Scanning continues so that every null in the list is logged, not only the first.
                result = true;
            }
        }        
        return result;
    }
    
    /** Log class for if null log.
     * Includes a tag for the nameInfo work.
     */
    public static class ifNullLogger {
        
        private final String _tag,_obj_tag;
        
        /** Regular constructor: no fancy build */
        public ifNullLogger(String inTag, String inObjTag) {
            // A call with exactly two Strings resolves to this constructor rather than the varargs
            // one.
            _tag = inTag;_obj_tag = inObjTag;
        }
        /** Fancy constructor, builds the tag with the last string.
         *  Example "obj_tag","1","23" for "obj_tag.1.23"
         *  */
        public ifNullLogger(String inTag, String inObjTagName,String... inObjTagBuild) {
            _tag = inTag;
            for(String build : inObjTagBuild) {
                // Example: "obj_tag","1","23" builds "obj_tag.1.23". With no extra parts the name
                // stays as given. A null name is concatenated as "null".
                inObjTagName += "." + build;
            }
            _obj_tag = inObjTagName;
        }
        
        public boolean d(Object... inNamesAndObjects) {
            return SCLog.d.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        public boolean i(Object... inNamesAndObjects) {
            return SCLog.i.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        public boolean e(Object... inNamesAndObjects) {
            return SCLog.e.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        public boolean v(Object... inNamesAndObjects) {
            return SCLog.v.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        public boolean w(Object... inNamesAndObjects) {
            return SCLog.w.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        public boolean wtf(Object... inNamesAndObjects) {
            return SCLog.wtf.ifNullLog(_tag,_obj_tag, inNamesAndObjects);
        }
        
    }
}
