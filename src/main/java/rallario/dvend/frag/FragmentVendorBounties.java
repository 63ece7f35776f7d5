/*
 * Bounties tab: labelled "Bounties", marks its rows as bounties, and shows the bounty adapter held
 * by its host ActivityVendor.
 */
package rallario.dvend.frag;

import rallario.dvend.act.ActivityVendor;
import rallario.dvend.list.AdapterVendor;

public class FragmentVendorBounties extends FragmentVendor
{
    public FragmentVendorBounties()
    {
        super("Bounties");
    }

    @Override
    protected boolean isBounty()
    {
        return true;
    }

    @Override
    protected AdapterVendor getAdapter()
    {
        return ((ActivityVendor) getActivity())._vendorsBounty;
    }
}
