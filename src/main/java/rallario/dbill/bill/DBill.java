/*
 * Rebuilds a key string from a scrambled form and keeps five donation flags in preferences in step
 * with billing results. getKey runs decode, which splits the input into quarters, reorders them,
 * splits again and rotates each quarter, optionally flipping its characters. The two listener
 * factories write the PURCHASED_* flags from an inventory query or from a finished purchase. Both
 * accept a purchase only if its payload is "donate", which is the payload DialogDonate attaches to
 * each purchase request.
 */
package rallario.dbill.bill;

import android.content.Context;
import android.content.res.Resources;

import com.cytelix.android.pref.SCPref;

import rallario.dbill.R;
import rallario.dbill.glob.DPBill;

public abstract class DBill
{
    private static final int KEY_ENCODE = 12;
    /**
     * Quarter i of the reordered string is quarter SPLIT_ORDER[i] of the input, so the result is
     * pieces 1, 3, 0, 2 in that order; the array must hold four indexes in 0..3.
     */
    private static final int[] SPLIT_ORDER = { 1, 3, 0, 2 };

    /**
     * Finds the lowest and highest char codes, then maps each char through the branch chosen by
     * comparing its code with half the range. Trace for "ab": min 97, max 98, mid 0.5, so both
     * chars take the second branch, 97 becomes 98 and 98 becomes 97, giving "ba". An empty string
     * returns empty.
     */
    private static String flip(String inString)
    {
        char[] chars = inString.toCharArray();
        int min = -1;
        int max = -1;

        for (char curr : chars)
        {
            int currInt = curr;
            if (currInt < min || min < 0) min = currInt;
            if (currInt > max || max < 0) max = currInt;
        }

        int dist = (max - min);
        float mid = ((float) dist / 2.f);

        char[] res = new char[chars.length];

        for (int x = 0; x < res.length; x++)
        {
            int currInt = chars[x];
            int currDist = (currInt < mid ? currInt - min : max - currInt);
            res[x] = (char) (currInt < mid ? max - currDist : min + currDist);
        }

        return String.copyValueOf(res);
    }

    /**
     * Rotates left: res[x] = chars[(x + inShift) mod length], e.g. ("abcd", 1) gives "bcda". Only
     * one wrap-around subtraction is done, so inShift must lie between 0 and the length or
     * indexing fails.
     */
    private static String shift(String inString, int inShift)
    {
        char[] chars = inString.toCharArray();

        char[] res = new char[chars.length];
        for (int x = 0; x < chars.length; x++)
        {
            int shifted = (x + inShift);
            if (shifted >= chars.length) shifted -= chars.length;

            res[x] = chars[shifted];
        }

        return String.copyValueOf(res);
    }

    private static String[] split(String inString)
    {
        // Integer division: a length of 10 gives splitInd 2 and pieces of 2, 2, 2 and 4
        // characters, with the remainder always in the last piece; under 4 characters the first
        // three pieces are empty.
        int splitInd = inString.length() / 4;
        String[] res = {
                inString.substring(0, splitInd),
                inString.substring(splitInd, splitInd * 2),
                inString.substring(splitInd * 2, splitInd * 3),
                inString.substring(splitInd * 3)
        };
        return res;
    }

    private static String decode(String inString, int[] inSplitOrder,
            int inKey, boolean inDoFlip)
    {
        String[] split1 = split(inString);
        String unsplit = split1[inSplitOrder[0]] + split1[inSplitOrder[1]] +
                split1[inSplitOrder[2]] + split1[inSplitOrder[3]];
        // Splitting again cuts at the same offsets, since the length is unchanged, but the
        // quarters now hold the reordered text.
        String[] split2 = split(unsplit);
        for (int x = 0; x < split2.length; x++) {
            // A left rotation by length - (x + 1) * inKey equals a right rotation by (x + 1) *
            // inKey, so quarter x must be at least that long, e.g. 48 characters for the last
            // quarter with key 12; a shorter quarter gives a negative shift and an index error.
            split2[x] = shift(split2[x], split2[x].length() - ((x + 1) * inKey));
            if (inDoFlip) split2[x] = flip(split2[x]);
        }
        return (split2[0] + split2[1] + split2[2] + split2[3]);
    }

    public static String getKey(String inKey, boolean inDoFlip)
    { return decode(inKey, SPLIT_ORDER, KEY_ENCODE, inDoFlip); }

    /**
     * On success every one of the five flags is overwritten from the inventory, a null purchase
     * becoming false through testPurchased; on failure nothing is written, so earlier flags stand.
     */
    public static IabHelper.QueryInventoryFinishedListener getQueryFinishedListener(
            final Context inContext)
    {
        return new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv)
            {
                if (!result.isFailure())
                {
                    Resources res = inContext.getResources();

                    Purchase purchase_small = inv.getPurchase(
                            res.getString(R.string.sku_donate_small));
                    Purchase purchase_medsmall = inv.getPurchase(
                            res.getString(R.string.sku_donate_medsmall));
                    Purchase purchase_med = inv.getPurchase(
                            res.getString(R.string.sku_donate_med));
                    Purchase purchase_medlarge = inv.getPurchase(
                            res.getString(R.string.sku_donate_medlarge));
                    Purchase purchase_large = inv.getPurchase(
                            res.getString(R.string.sku_donate_large));

                    SCPref.with(inContext).pref(DPBill.PURCHASED_SMALL)
                            .putBoolean(testPurchased(purchase_small));
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MEDSMALL)
                            .putBoolean(testPurchased(purchase_medsmall));
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MED)
                            .putBoolean(testPurchased(purchase_med));
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MEDLARGE)
                            .putBoolean(testPurchased(purchase_medlarge));
                    SCPref.with(inContext).pref(DPBill.PURCHASED_LARGE)
                            .putBoolean(testPurchased(purchase_large));
                }
            }
        };
    }

    /**
     * Only the flag whose SKU resource equals the purchased SKU is written, true only for purchase
     * state 0; an SKU matching none of the five writes nothing.
     */
    public static IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListner(
            final Context inContext)
    {
        return new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(
                    IabResult result, Purchase info)
            {
                // Both checks come before getSku, and verifyDeveloperPayload returns false for a
                // null info, so the code below always has a purchase.
                if (result.isFailure() ||
                        !verifyDeveloperPayload(info)) return;

                String sku = info.getSku();
                Resources res = inContext.getResources();
                if (sku.equals(res.getString(R.string.sku_donate_small)))
                {
                    SCPref.with(inContext).pref(DPBill.PURCHASED_SMALL)
                    .putBoolean(info.getPurchaseState() == 0);
                }
                else if (sku.equals(res.getString(R.string.sku_donate_medsmall)))
                {
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MEDSMALL)
                    .putBoolean(info.getPurchaseState() == 0);
                }
                else if (sku.equals(res.getString(R.string.sku_donate_med)))
                {
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MED)
                    .putBoolean(info.getPurchaseState() == 0);
                }
                else if (sku.equals(res.getString(R.string.sku_donate_medlarge)))
                {
                    SCPref.with(inContext).pref(DPBill.PURCHASED_MEDLARGE)
                    .putBoolean(info.getPurchaseState() == 0);
                }
                else if (sku.equals(res.getString(R.string.sku_donate_large)))
                {
                    SCPref.with(inContext).pref(DPBill.PURCHASED_LARGE)
                    .putBoolean(info.getPurchaseState() == 0);
                }
            }
        };
    }

    public static boolean testPurchased(Purchase inPurchase)
    { return (verifyDeveloperPayload(inPurchase) && inPurchase.getPurchaseState() == 0); }

    /**
     * Accepts only a non-null purchase whose payload equals "donate" exactly, the string
     * DialogDonate passes to launchPurchaseFlow.
     */
    public static boolean verifyDeveloperPayload(Purchase inPurchase)
    {
        if (inPurchase == null) return false;
        String payload = inPurchase.getDeveloperPayload();
        return (payload != null && payload.equals("donate"));
    }
}
