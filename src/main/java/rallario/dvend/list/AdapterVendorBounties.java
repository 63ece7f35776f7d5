/*
 * Builds bounty rows for the vendor list: each item row shows the item's icon, a scrolling name
 * and its description, while vendor headers come from AdapterVendor.
 */
package rallario.dvend.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytelix.android.media.SCText;

import rallario.dvend.R;
import rallario.dvend.item.DItem;

public class AdapterVendorBounties extends AdapterVendor {
    //Constructors
    public AdapterVendorBounties(Context inContext) {
        super(inContext);
    }

    //Other methods
    @Override
    protected View inflateItem(View inConvertView, DItem inItem, ViewGroup inParent) {
        // A recycled row is reused as it is, and the icon, name and description are all
        // overwritten below, so nothing from its previous item remains.
        if (inConvertView == null) {
            inConvertView = _inflater.inflate(R.layout.listitem_bounty, inParent, false);
        }

        //Find views
        final ImageView img_bountyicon = (ImageView)inConvertView.findViewById(R.id.img_bountyicon);
        final TextView text_bountyname = (TextView)inConvertView.findViewById(R.id.text_bountyname);
        final TextView text_bountydesc = (TextView)inConvertView.findViewById(R.id.text_bountydesc);

        //Set the icon, name and description
        img_bountyicon.setImageBitmap(inItem.getDBitmap().getBitmap());
        text_bountyname.setText(inItem.getName());
        SCText.startTextViewMarquee(text_bountyname);
        text_bountydesc.setText(inItem.getDesc());

        return inConvertView;
    }
}
