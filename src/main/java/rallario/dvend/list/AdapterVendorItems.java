package rallario.dvend.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelix.android.media.SCText;
import com.cytelix.android.pref.SCPref;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.glob.DPSet;
import rallario.dvend.item.DCost;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DTalent;

/**
 * Item rows show the rarity, the roll percent, filtered talent icons and the purchase costs under
 * each vendor header.
 */
public class AdapterVendorItems extends AdapterVendor {
    //Constructors
    public AdapterVendorItems(Context inActivity) {
        super(inActivity);
    }

    //Other fields
    protected ColorStateList _defcolor_itemname = null;

    //Other methods
    @Override
    protected View inflateItem(View inConvertView, DItem inItem, ViewGroup inParent) {
        // The recycled row is reused. The visibility toggles and the cleared talent and cost
        // containers below keep a previous item's content from showing.
        if (inConvertView == null) {
            inConvertView = _inflater.inflate(R.layout.listitem_vendor, inParent, false);
        }

        //Find views
        final ImageView img_itemicon = (ImageView)inConvertView.findViewById(R.id.img_itemicon);
        final ImageView img_itemrarity = (ImageView)inConvertView.findViewById(R.id.img_itemrarity);
        final TextView text_itemname = (TextView)inConvertView.findViewById(R.id.text_itemname);
        final TextView text_itemtype = (TextView)inConvertView.findViewById(R.id.text_itemtype);
        final LinearLayout lin_itemcosts = (LinearLayout)inConvertView.findViewById(R.id.lin_itemcosts);
        final LinearLayout lin_talenticons = (LinearLayout)inConvertView.findViewById(R.id.lin_talenticons);
        final TextView text_notunlockedindicator = (TextView)inConvertView.findViewById(R.id.text_notunlockedindicator);
        final TextView text_percent = (TextView)inConvertView.findViewById(R.id.text_percent);

        //Set the name and icon
        img_itemicon.setImageBitmap(inItem.getDBitmap().getBitmap());
        // The rarity icon is a drawable resource id taken from the item's rarity.
        img_itemrarity.setImageResource(inItem.getRarity()._icon);

        //Show a "not purchased" icon if this item is new
        text_notunlockedindicator.setVisibility(inItem.isNew() ? View.VISIBLE : View.GONE);

        //Display the item percentage if this is a filterable item
        if (inItem.hasArmorStats(true) && inItem.getRollPer().hasPer && SCPref.with(_context).pref(DPSet.SETTING_CUSTOM_DISPLAYPERCENT).getBoolean(true)) {
            // The percent is shown only for items with armor stats that have a roll percent, and
            // only while the display setting is on. That setting defaults to true.
            text_percent.setVisibility(View.VISIBLE);
            text_percent.setText(inItem.getRollPer().toString(true, false, false));
            text_percent.setBackgroundResource(inItem.getRollPer().getColorRes(false));
        } else {
            text_percent.setVisibility(View.GONE);
        }

        //Set text
        text_itemname.setText(inItem.getName());
        SCText.startTextViewMarquee(text_itemname);
        text_itemtype.setText(inItem.getType()._name);

        //If the item satisfies all active filters, set the name to be glowy, and set the original color (if necessary)
        if (_defcolor_itemname == null) { _defcolor_itemname = text_itemname.getTextColors(); }
        makeTextViewGlow(text_itemname, false, inItem.getSatisfiesFilters(), _defcolor_itemname);

        //Update/show item talents
        final int img_size_sp = DBitmap.sp(20); //Static size
        // The icon size is 20sp with a 1sp gap to the right. All talent icons in this row share
        // one LayoutParams instance.
        final int img_margin_sp = DBitmap.sp(1); //Spacing between icons
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(img_size_sp, img_size_sp);
        layoutParams.setMargins(0, 0, img_margin_sp, 0);
        final boolean isWeapon = inItem.getType().isWeapon();
        DTalent talent = null;
        boolean addedTalentIcons = false;

        //First, remove talent icons
        lin_talenticons.removeAllViewsInLayout();

        //Do not show anything if there are no talents to show
        lin_talenticons.setVisibility(inItem._talents.size() == 0 ? View.GONE : View.VISIBLE);

        //Add any non-filtered talents
        for (int x = inItem._talents.size() - 1; x >= 0; x--) {
            // Weapon talents that are exclusive with nodes are skipped. So are armor talents whose
            // first word is "Increase", and the talents Ascend, Infuse and Twist Fate.
            if (
                (     isWeapon && inItem._talents.get(x)._exlusiveWithNodes) || //Must not be exclusive with nodes if is weapon
                    (!isWeapon && inItem._talents.get(x)._name.split(" ")[0].equals("Increase")) || //Must not be "Increase..." if armor
                inItem._talents.get(x)._name.equals("Ascend") || //Must not be Ascend
                inItem._talents.get(x)._name.equals("Infuse") || //Must not be Infuse
                inItem._talents.get(x)._name.equals("Twist Fate") //Must not be Twist Fate
            ) { continue; }

            //Get, resize, and show the talent icon(s)
            addedTalentIcons = true;
            talent = inItem._talents.get(x);
            // The talent's bitmaps are updated right before the icon is built from them.
            DBitmap.updateBitmapsNow(talent, _context, true, true);
            ImageView img_itemtalent = new ImageView(_context);
            img_itemtalent.setLayoutParams(layoutParams);
            img_itemtalent.setColorFilter(DBitmap.FILTER_BLACK);
            img_itemtalent.setImageBitmap(talent._bitmap.getBitmap());
            // Iterating from the last talent and inserting at index 0 leaves the icons in the
            // talents' original order.
            lin_talenticons.addView(img_itemtalent, 0); //Add to start of linearlayout
        }

        //If we added any talent icons, increase the spacing between the talent icons and the item type
        if (addedTalentIcons) {
            // This adds a 2sp left margin between the last talent icon and the type text.
            LinearLayout.LayoutParams layoutParamsTextType = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int left_margin_sp = DBitmap.sp(2);
            layoutParamsTextType.setMargins(left_margin_sp, 0, 0, 0);
            text_itemtype.setLayoutParams(layoutParamsTextType);
        } else {
            // A recycled row may still hold the margin from an item with talent icons; this is the
            // layout's own size.
            text_itemtype.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        //Find and show purchase costs for this item
        lin_itemcosts.removeAllViewsInLayout();
        // Costs are hidden unless the display setting is on, which defaults to false, and the item
        // has at least one cost.
        if (!SCPref.with(_context).pref(DPSet.SETTING_COSTS_DISPLAY).getBoolean(false) || inItem._costs.isEmpty()) {
            lin_itemcosts.setVisibility(View.GONE);
        } else {
            lin_itemcosts.setVisibility(View.VISIBLE);

            //Check whether we can purchase this item
            final boolean costAvailable = !SCPref.with(_context).pref(DPSet.SETTING_COSTS_RED).getBoolean(false) ||
                                           inItem.getCanPurchase();

            // costAvailable is false only when the red-costs setting is on and the item cannot be
            // purchased.
            for (DCost cost : inItem._costs) {
                lin_itemcosts.addView(cost.getViewList(_context, costAvailable));
            }
        }

        return inConvertView;
    }
}
