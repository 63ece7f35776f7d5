/*
 * Items tab: labelled "Items", marks its rows as non-bounty, and shows the item adapter held by
 * its host ActivityVendor.
 */
package rallario.dvend.frag;

import rallario.dvend.act.ActivityVendor;
import rallario.dvend.list.AdapterVendor;

public class FragmentVendorItems extends FragmentVendor
{
    public FragmentVendorItems()
    {
        super("Items");
    }

    @Override
    protected boolean isBounty()
    {
        return false;
    }

    @Override
    protected AdapterVendor getAdapter()
    {
        return ((ActivityVendor) getActivity())._vendorsItem;
    }
}
