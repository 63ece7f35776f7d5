package com.cytelix.android.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Entry point is with(context). Each call wraps the context in a new SCPrefContext that caches no
 * state.
 */
public abstract class SCPref
{
    public interface SCPreference
    {
        /**
         * @param inContext - A context (e.g, your Application).
         * @return A key, which can be used to fetch the preference from SCPrefContext
         */
        String getKey(Context inContext);
    }

    /**
     * Static class that allows users to abstract simple key/value pair preference management
     * (along with some other, auxiliary convenience functionality).
     * Users should use SCPref.with(context) to retrieve an SCPrefContext, and use pref() to get
     * a context specifically for them to get/put a particular preference (enumerated on a class implementing SCPreference).
     */
    public static final class SCPrefContext
    {
        /**
         * Can help the user operate on a particular SCPreference
         * @param <EnumType> - The enum type that defines which preference to operate on
         */
        public static final class SCPrefContextPref<EnumType extends SCPreference>
        {
            /**
             * The key is recomputed through getKey() on every read and write, not stored.
             */
            EnumType _enum;
            SCPrefContext _dpContext;

            public SCPrefContextPref(EnumType inEnum, SCPrefContext inContext)
            {
                _enum = inEnum;
                _dpContext = inContext;
            }

            /**
             * @return Whether the SCPrefContextPref (which contains the SCPreference + SCPrefContext) has a pref stored.
             */
            public boolean contains()
            {
                // Checks presence only, not type. A typed getter on a key stored as another type
                // throws ClassCastException.
                return _dpContext.getPrefs().contains(_enum.getKey(_dpContext._context));
            }

            /**
             * Returns the Boolean for the preference held by the SCPrefContextPref.
             * This method returns null if nothing has been set
             * @return The Boolean status representing the stored preference (returns null if no value is saved).
             */
            public Boolean getBoolean()
            {
                // The false default is never used, because contains() already found a value.
                // Checking first is what lets an unset preference return null instead of false.
                // The check and the read are separate lookups, so a removal between them yields
                // the default.
                return (contains()) ? _dpContext.getPrefs().getBoolean(_enum.getKey(_dpContext._context), false) : null;
            }

            /**
             * Returns the Boolean for the preference held by the SCPrefContextPref.
             * This method returns inDefault if nothing has been set
             * @param inDefault - The default value
             * @return The Boolean status representing the stored preference (returns inDefault if no value is saved).
             */
            public boolean getBoolean(boolean inDefault)
            {
                return _dpContext.getPrefs().getBoolean(_enum.getKey(_dpContext._context), inDefault);
            }

            /**
             * Returns the Float for the preference held by the SCPrefContextPref.  If
             * no value has been set, it returns null. Too see how to differentiate zero
             * from null, @see #getBoolean().
             *
             * @return The float
             */
            public Float getFloat()
            {
                return (contains()) ? _dpContext.getPrefs().getFloat(_enum.getKey(_dpContext._context), 0) : null;
            }

            /**
             * Returns the float for the preference held by the SCPrefContextPref.
             * This method returns inDefault if nothing has been set
             * @param inDefault - The default value
             * @return The float (returns inDefault if no value is saved).
             */
            public float getFloat(float inDefault)
            {
                return _dpContext.getPrefs().getFloat(_enum.getKey(_dpContext._context), inDefault);
            }

            /**
             * Returns the int for the preference held by the SCPrefContextPref.  If
             * no value has been set, it returns null. Too see how to differentiate zero
             * from null, @see #getBoolean().
             *
             * @return The int
             */
            public Integer getInt()
            {
                return (contains()) ? _dpContext.getPrefs().getInt(_enum.getKey(_dpContext._context), 0) : null;
            }

            /**
             * Returns the int for the preference held by the SCPrefContextPref.
             * This method returns inDefault if nothing has been set
             * @param inDefault - The default value
             * @return The int (returns inDefault if no value is saved).
             */
            public int getInt(int inDefault)
            {
                return _dpContext.getPrefs().getInt(_enum.getKey(_dpContext._context), inDefault);
            }

            /**
             * Returns the long for the preference held by the SCPrefContextPref.  If
             * no value has been set, it returns null. Too see how to differentiate zero
             * from null, @see #getBoolean().
             *
             * @return The long
             */
            public Long getLong()
            {
                return (contains()) ? _dpContext.getPrefs().getLong(_enum.getKey(_dpContext._context), 0) : null;
            }

            /**
             * Returns the long for the preference held by the SCPrefContextPref.
             * This method returns inDefault if nothing has been set
             * @param inDefault - The default value
             * @return The long (returns inDefault if no value is saved).
             */
            public long getLong(long inDefault)
            {
                return _dpContext.getPrefs().getLong(_enum.getKey(_dpContext._context), inDefault);
            }

            /**
             * Returns the String for the preference held by the SCPrefContextPref.  If
             * no value has been set, it returns NULL (which differentiates it from ""). See
             * @see #getBoolean()} for a true example of why this happens.
             *
             * @return - The string if value is set, null if unset.
             */
            public String getString()
            {
                // putString(null) removes the key in SharedPreferences, so a null stored that way
                // also reads back as null here.
                return (contains()) ? _dpContext.getPrefs().getString(_enum.getKey(_dpContext._context), "") : null;
            }

            /**
             * Returns the String for the preference held by the SCPrefContextPref.
             * This method returns inDefault if nothing has been set
             * @param inDefault - The default value
             * @return The String (returns inDefault if no value is saved).
             */
            public String getString(String inDefault)
            {
                return _dpContext.getPrefs().getString(_enum.getKey(_dpContext._context), inDefault);
            }

            /**
             * Sets the boolean for the preference held by the SCPrefContextPref.
             *
             * @param inVal - The Boolean value to be saved.
             */
            public void putBoolean(boolean inVal)
            {
                // Each put opens its own editor. apply() updates memory at once and writes to disk
                // asynchronously.
                _dpContext.getPrefEditor().putBoolean(_enum.getKey(_dpContext._context), inVal).apply();
            }

            /**
             * Sets the float for the preference held by the SCPrefContextPref.
             *
             * @param inVal - The float to be saved
             */
            public void putFloat(float inVal)
            {
                _dpContext.getPrefEditor().putFloat(_enum.getKey(_dpContext._context), inVal).apply();
            }

            /**
             * Sets the int for the preference held by the SCPrefContextPref.
             *
             * @param inVal - The int to be saved
             */
            public void putInt(int inVal)
            {
                _dpContext.getPrefEditor().putInt(_enum.getKey(_dpContext._context), inVal).apply();
            }

            /**
             * Sets the long for the preference held by the SCPrefContextPref.
             *
             * @param inVal - The long to be saved.
             */
            public void putLong(long inVal)
            {
                _dpContext.getPrefEditor().putLong(_enum.getKey(_dpContext._context), inVal).apply();
            }

            /**
             * Sets the String for the preference held by the SCPrefContextPref.
             *
             * @param inVal - The String to be saved.
             */
            public void putString(String inVal)
            {
                _dpContext.getPrefEditor().putString(_enum.getKey(_dpContext._context), inVal).apply();
            }

            /**
             * Sets the boolean for the preference held by the SCPrefContextPref if not already set
             *
             * @param inVal - The boolean to be saved.
             */
            public void initBoolean(boolean inVal)
            {
                // Check and put are separate steps, not atomic, so two threads can both see the
                // key missing and both write.
                if (!contains())
                    putBoolean(inVal);
            }

            /**
             * Sets the float for the preference held by the SCPrefContextPref if not already set
             *
             * @param inVal - The float to be saved
             */
            public void initFloat(float inVal)
            {
                if (!contains())
                    putFloat(inVal);
            }

            /**
             * Sets the int for the preference held by the SCPrefContextPref if not already set
             *
             * @param inVal - The int to be saved
             */
            public void initInt(int inVal)
            {
                if (!contains())
                    putInt(inVal);
            }

            /**
             * Sets the long for the preference held by the SCPrefContextPref if not already set
             *
             * @param inVal - The long to be saved.
             */
            public void initLong(long inVal)
            {
                 if (!contains())
                     putLong(inVal);
            }

            /**
             * Sets the String for the preference held by the SCPrefContextPref if not already set
             *
             * @param inVal - The String to be saved.
             */
            public void initString(String inVal)
            {
                if (!contains())
                    putString(inVal);
            }

            /**
             * Checks whether the current boolean preference is equal to some other boolean, and if so sets it.
             * @param inOldVal - The old boolean preference to check.
             * @param inNewVal - The new boolean preference to update to.
             * @param inAlwaysPut - A boolean that forces the new value to always be put.
             * @return Whether the stored preference matched inOldVal.
             */
            public boolean compareAndSet(boolean inOldVal, boolean inNewVal, boolean inAlwaysPut)
            {
                // Reading with !inOldVal as the default means an unset preference never matches.
                // Example: unset, inOldVal true, the read gives false, so nothing is written
                // unless inAlwaysPut.
                boolean changed = getBoolean(!inOldVal) == inOldVal;

                // inAlwaysPut writes inNewVal even on a mismatch, but the return value still
                // reports only whether it matched.
                if (changed || inAlwaysPut)
                {
                    putBoolean(inNewVal);
                }

                return changed;
            }

            /**
             * Checks whether the current boolean preference is equal to some other boolean, and if so sets it.
             * @param inOldVal - The old boolean preference to check.
             * @param inNewVal - The new boolean preference to update to.
             * @return Whether the stored preference matched inOldVal.
             */
            public boolean compareAndSet(boolean inOldVal, boolean inNewVal)
            {
                return compareAndSet(inOldVal, inNewVal, false);
            }

            /**
             * Clears the preference
             */
            public void reset()
            {
                // Removes just this key, so a later init call will set it again.
                _dpContext.getPrefEditor().remove(_enum.getKey(_dpContext._context)).apply();
            }
        }

        Context _context;

        public SCPrefContext(Context inContext)
        {
            _context = inContext;
        }

        /**
         * A new wrapper per call, holding only the enum and this context.
         */
        public <EnumType extends SCPreference> SCPrefContextPref<EnumType> pref(EnumType inEnum)
        {
            return new SCPrefContextPref<>(inEnum, this);
        }

        /**
         * @return The shared preferences of our application (there are only one set of preferences per SCPrefContext).
         */
        public SharedPreferences getPrefs()
        {
            // Looked up on every call. Contexts of the same application all read these same
            // default preferences.
            return PreferenceManager.getDefaultSharedPreferences(_context);
        }

        /**
         * @return The SharedPreferences.Editor for the current set of application preferences.
         */
        public SharedPreferences.Editor getPrefEditor()
        {
            // A new editor on every call: changes made through one are not visible until it is
            // applied or committed.
            return getPrefs().edit();
        }

        /**
         * @param inPrefs - The enum(s) to get the keys of.
         * @return An array of all of the keys that correspond to SCPreferences that are passed to this method.
         */
        public <PType extends SCPreference> String[] getKeys(PType[] inPrefs)
        {
            // Keys keep the order of inPrefs, and duplicates are kept.
            ArrayList<String> res = new ArrayList<>(inPrefs.length);
            for(PType pref : inPrefs)
            {
                res.add(pref.getKey(_context));
            }
            return res.toArray(new String[res.size()]);
        }

        /**
         * @param inStrings - String "sets" of keys to accumulate.
         * @return A HashSet of all of the keys that correspond to inStrings
         */
        public HashSet<String> accumulateKeys(String[] ... inStrings)
        {
            // The set drops duplicate keys, both within one array and across arrays.
            HashSet<String> res = new HashSet<>();
            for(String[] strlist : inStrings)
            {
                res.addAll(Arrays.asList(strlist));
            }
            return res;
        }

        /**
         * Removes all preferences except for those with a key inside of inKeysToKeep.
         *
         * @param inKeysToKeep - A set of the keys for which to keep values.
         * @param inDoPrintLog - Whether or not to print a logcat log marking the progress. Used for debugging.
         */
        public void clearExcept(HashSet<String> inKeysToKeep, boolean inDoPrintLog)
        {
            if (inDoPrintLog)
                Log.i("SCPref", "Beginning clearExcept()");
            int removed = 0;
            // Every stored key of any type is considered, so keys that no SCPreference names are
            // removed too unless listed in inKeysToKeep.
            Map<String, ?> allMap = getPrefs().getAll();
            SharedPreferences.Editor editor = getPrefEditor();
            for(String key : allMap.keySet())
            {
                if (!inKeysToKeep.contains(key))
                {
                    // Removals are only staged on the editor; storage does not change until
                    // commit() after the loop.
                    editor.remove(key);
                    removed++;
                    if (inDoPrintLog)
                        Log.i("SCPref", "Removed key: " + key);
                }
            }
            if (inDoPrintLog)
                Log.i("SCPref", "Finished clearExcept(), removed " + Integer.toString(removed) + " keys");
            // commit() writes synchronously, unlike the apply() used elsewhere, so the removals
            // are on disk when this returns.
            editor.commit();
        }

        public void clearExcept(HashSet<String> inKeysToKeep)
        {
            clearExcept(inKeysToKeep, false);
        }

        /**
         * Clears the all the preferences from our application
         */
        public void clear()
        {
            // Removes every key in the default preferences, including ones not defined through an
            // SCPreference.
            getPrefEditor().clear().apply();
        }
    }

    /**
     * @param inContext - Used to get SharedPreferences information from.
     * @return An SCPrefContext (allows the enclosing class to retrieve preferences through a Context).
     */
    public static SCPrefContext with(Context inContext)
    {
        return new SCPrefContext(inContext);
    }
}
