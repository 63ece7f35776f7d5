/*
 * Static tab: labelled "Static", marks its rows as non-bounty, and shows the static adapter held
 * by its host ActivityVendor.
 */
package rallario.dvend.frag;

import rallario.dvend.act.ActivityVendor;
import rallario.dvend.list.AdapterVendor;

public class FragmentVendorStatic extends FragmentVendor
{
    public FragmentVendorStatic()
    {
        super("Static");
    }

    @Override
    protected boolean isBounty()
    {
        return false;
    }

    @Override
    protected AdapterVendor getAdapter()
    {
        return ((ActivityVendor) getActivity())._vendorsStatic;
    }
}
