package rallario.dvend.filt;

import rallario.dvend.item.DItem;

/**
 * DVendor Filter interface.
 * <p>
 * All Filter Objects should implement this interface
 * which ensures that all of the individual filter objects
 * will be able to compare newly refreshed items to themselves.
 */

public interface FilterInterface
{
    /***********************************************************************************************
     * INTERFACE FUNCTIONS
     **********************************************************************************************/

    /**
     * Checks if the Item satisfies the the filter.
     * <p>
     * If it does, return a string representing how it satisfies the filter.
     * If it does not, return null.
     * <p>
     * Usually, an FilterInterface will want to check if the item actually
     * passes through its filter and return null immediately if it does not.
     * <p>
     * Filter should use this as a way to 'burrow' down to the Vendor's
     * categories to check them.
     * <p>
     * @param inItem    A refreshed item.
     * @return          a string if the filter is satisfied (otherwise, null). Non-null satisfaction
     *                  should be 'burrowed' back up to all of its' parent filters until the vendor.
     */

    String satisfies(final DItem inItem);
}
