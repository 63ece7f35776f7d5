/*
 * Builds the detail screen for one item passed in the fragment arguments as a parcelable under
 * DGlobal.KEY_ITEM_DETAIL, together with a bounty flag under DGlobal.KEY_IS_BOUNTY. onCreateView
 * finds the views, then shows or hides each section (description, armor stats, stat toggle, costs,
 * light, talents) according to what the item has. The name and description views, the shared list,
 * the two radio buttons and the saved divider are kept in fields so that assignAppropriateAdapter
 * and restartMarquees can reach them after onCreateView has run; until then those fields are null.
 * If the arguments hold no item, the inflated layout is returned unbound.
 */
package rallario.dvend.frag;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytelix.android.media.SCText;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.item.DCost;
import rallario.dvend.item.DItem;
import rallario.dvend.list.AdapterStats;
import rallario.dvend.list.AdapterTalents;

public class FragmentItem extends Fragment
{
    // Views
    private TextView _text_itemdetailname = null;
    private TextView _text_itemdetaildesc = null;
    /**
     * One list view serves both talents and stats; which adapter it holds follows the two radio
     * buttons below.
     */
    private ListView _list_itemdetailtalents;
    private RadioButton _radio_itemdetailtalents;
    private RadioButton _radio_itemdetailstats;

    // Objects
    private Drawable _divider;

    // PRIVATE - ASSIGN APPROPRIATE ADAPTER
    private void assignAppropriateAdapter(DItem inItem)
    {
        // A fresh adapter is built on every call from the current radio state; talents get back
        // the divider saved from the layout, stats get none, so switching in either direction
        // restores the right separator.
        if(_radio_itemdetailtalents.isChecked())
        {
            _list_itemdetailtalents.setAdapter(new AdapterTalents(getActivity(), inItem));
            _list_itemdetailtalents.setDivider(_divider);
        }
        else
        {
            _list_itemdetailtalents.setAdapter(new AdapterStats(getActivity(), inItem));
            _list_itemdetailtalents.setDivider(null);
        }
    }

    // API - RESTART MARQUEES
    public boolean restartMarquees()
    {
        // Both marquees are started before the results are combined, so the description is still
        // restarted when the name call returns false; the result is true only when both calls
        // return true, and the fields it uses are set only by onCreateView when an item is
        // present.
        boolean nameRes = SCText.startTextViewMarquee(_text_itemdetailname);
        boolean descRes = SCText.startTextViewMarquee(_text_itemdetaildesc);
        return nameRes && descRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_item, container, false);

        // Grab the item and force the bitmap
        DItem item = getArguments().getParcelable(DGlobal.KEY_ITEM_DETAIL);
        if(item != null)
        {
            // Forces the item's bitmaps to be loaded now, before the image views below read them
            // through getBitmap.
            DBitmap.updateBitmapsNow(item, getActivity(), true, false);
            boolean isBounty = getArguments().getBoolean(DGlobal.KEY_IS_BOUNTY);

            // Get containers
            _text_itemdetailname = (TextView) rootView.findViewById(R.id.text_itemdetailname);
            _text_itemdetaildesc = (TextView) rootView.findViewById(R.id.text_itemdetaildesc);
            ImageView img_itemdetailrarity = (ImageView) rootView.findViewById(R.id.img_itemdetailrarity);
            ImageView img_itemdetailicon = (ImageView) rootView.findViewById(R.id.img_itemdetailicon);
            ImageView img_itemdetailsecondaryicon = (ImageView) rootView.findViewById(R.id.img_itemdetailsecondaryicon);
            TextView text_itemdetaildescbounty = (TextView) rootView.findViewById(R.id.text_itemdetaildescbounty);
            TextView text_itemdetailtype = (TextView) rootView.findViewById(R.id.text_itemdetailtype);
            TextView text_itemdetailcosts = (TextView) rootView.findViewById(R.id.text_itemdetailcosts);
            LinearLayout linear_itemdetailcosts = (LinearLayout) rootView.findViewById(R.id.linear_itemdetailcosts);
            LinearLayout lin_itemdetailcostbar = (LinearLayout) rootView.findViewById(R.id.lin_itemdetailcostbar);
            TextView text_notunlockedindicator = (TextView) rootView.findViewById(R.id.text_notunlockedindicator);
            ImageView img_itemdetaillight = (ImageView) rootView.findViewById(R.id.img_itemdetaillight);
            TextView text_itemdetaillight = (TextView) rootView.findViewById(R.id.text_itemdetaillight);
            View line_belowheader = rootView.findViewById(R.id.line_belowheader);

            RadioGroup group_itemdetailtoggle = (RadioGroup) rootView.findViewById(R.id.group_itemdetailtoggle);
            _radio_itemdetailtalents = (RadioButton) rootView.findViewById(R.id.radio_itemdetailtalents);
            _radio_itemdetailstats = (RadioButton) rootView.findViewById(R.id.radio_itemdetailstats);

            View line_belowstattoggles = rootView.findViewById(R.id.line_belowstattoggles);

            LinearLayout lin_armorstats = (LinearLayout) rootView.findViewById(R.id.lin_armorstats);
            TextView text_armorstats_int = (TextView) rootView.findViewById(R.id.text_armorstats_int);
            TextView text_armorstats_int_max = (TextView) rootView.findViewById(R.id.text_armorstats_int_max);
            TextView text_armorstats_dis = (TextView) rootView.findViewById(R.id.text_armorstats_dis);
            TextView text_armorstats_dis_max = (TextView) rootView.findViewById(R.id.text_armorstats_dis_max);
            TextView text_armorstats_str = (TextView) rootView.findViewById(R.id.text_armorstats_str);
            TextView text_armorstats_str_max = (TextView) rootView.findViewById(R.id.text_armorstats_str_max);
            TextView text_armorstats_roll = (TextView) rootView.findViewById(R.id.text_armorstats_roll);

            View line_belowarmorstats = rootView.findViewById(R.id.line_belowarmorstats);

            _list_itemdetailtalents = (ListView) rootView.findViewById(R.id.list_itemdetailtalents);

            // Present data - description
            text_itemdetaildescbounty.setText(item.getDesc());
            // Both description views get the same text; the branches below decide which one, if
            // either, stays visible.
            _text_itemdetaildesc.setText(item.getDesc());
            text_notunlockedindicator.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            // Bounties always use the alternate description view and show no rarity icon.
            if(isBounty)
            {
                _text_itemdetaildesc.setVisibility(View.GONE);
                text_itemdetaildescbounty.setVisibility(View.VISIBLE);
                img_itemdetailrarity.setVisibility(View.GONE);
            }
            else
            {
                // For other items the regular description view is used only when armor stats or
                // talents appear with it; otherwise the alternate view is shown, and the rarity
                // icon is always set.
                if(item.hasArmorStats(true) || item.hasTalents())
                {
                    _text_itemdetaildesc.setVisibility(View.VISIBLE);
                    text_itemdetaildescbounty.setVisibility(View.GONE);
                }
                else
                {
                    _text_itemdetaildesc.setVisibility(View.GONE);
                    text_itemdetaildescbounty.setVisibility(View.VISIBLE);
                }
                img_itemdetailrarity.setVisibility(View.VISIBLE);
                img_itemdetailrarity.setImageResource(item.getRarity()._icon);
            }
            // An empty description hides both views whatever was chosen above; otherwise the
            // marquee starts only when the regular view is the visible one, since the alternate
            // view is never given a marquee here.
            if(item.getDesc().length() == 0)
            {
                _text_itemdetaildesc.setVisibility(View.GONE);
                text_itemdetaildescbounty.setVisibility(View.GONE);
            }
            else if(_text_itemdetaildesc.getVisibility() != View.GONE)
            {
                SCText.startTextViewMarquee(_text_itemdetaildesc);
            }

            // Present data - images
            if(item.hasSecondaryBitmap())
                img_itemdetailsecondaryicon.setImageBitmap(item.getSecondaryBitmap().getBitmap());
            else
                img_itemdetailsecondaryicon.setVisibility(View.GONE);
            // The primary icon is always set, while the secondary icon view just above is hidden
            // rather than cleared when the item has no secondary bitmap.
            img_itemdetailicon.setImageBitmap(item.getDBitmap().getBitmap());

            // Present data - text stuff
            _text_itemdetailname.setText(item.getName());
            // The name marquee starts unconditionally, unlike the description's.
            SCText.startTextViewMarquee(_text_itemdetailname);
            text_itemdetailtype.setText(item.getType()._name);

            // Present data - armor stats
            if(item.hasArmorStats(true))
            {
                // Each stat is read once; its maximum adds the type's armor bonus for the current
                // light, except that a zero stat stays zero. For example, intellect 40 with a
                // bonus of 12 shows 40 and 52, while discipline 0 shows 0 and 0.
                Integer light = item.getLight().getVal();
                Integer intellect = item.getInt().getVal();
                Integer discipline = item.getDis().getVal();
                Integer strength = item.getStr().getVal();

                Integer bonus = item.getType().getArmorBonus(light);
                Integer maxInt = (intellect == 0) ? 0 : intellect + bonus;
                Integer maxDis = (discipline == 0) ? 0 : discipline + bonus;
                Integer maxStr = (strength == 0) ? 0 : strength + bonus;

                lin_armorstats.setVisibility(View.VISIBLE);
                line_belowarmorstats.setVisibility(View.VISIBLE);

                text_armorstats_int.setText(intellect.toString());
                text_armorstats_int_max.setText(maxInt.toString());
                text_armorstats_dis.setText(discipline.toString());
                text_armorstats_dis_max.setText(maxDis.toString());
                text_armorstats_str.setText(strength.toString());
                text_armorstats_str_max.setText(maxStr.toString());
                // The roll percentage text appears only when the item has one, else N/A, but its
                // colour is taken from the same roll object either way.
                text_armorstats_roll.setText((item.getRollPer().hasPer ? item.getRollPer().toString(true, true, true) : "N/A"));
                text_armorstats_roll.setTextColor(getResources().getColor(item.getRollPer().getColorRes(true)));
            }
            else
            {
                lin_armorstats.setVisibility(View.GONE);
                line_belowarmorstats.setVisibility(View.GONE);
            }

            // Present data - stat toggles
            if(!item.hasArmorStats(true) && item.hasWeaponStats())
            {
                // Only items with weapon stats and no armor stats get the talents/stats toggle;
                // armor items show their figures in the fixed stats panel above instead.
                group_itemdetailtoggle.setVisibility(View.VISIBLE);
                line_belowstattoggles.setVisibility(View.VISIBLE);
            }
            else
            {
                group_itemdetailtoggle.setVisibility(View.GONE);
                line_belowstattoggles.setVisibility(View.GONE);
            }

            // Present data - costs
            if(!item.hasCosts())
            {
                lin_itemdetailcostbar.setVisibility(View.GONE);
            }
            else
            {
                // One cost view is appended per entry of item._costs, in order; when the item
                // can't be purchased the cost label turns red and each cost view also receives
                // canPurchase as false.
                lin_itemdetailcostbar.setVisibility(View.VISIBLE);
                boolean canPurchase = item.getCanPurchase();
                if(!canPurchase)
                    text_itemdetailcosts.setTextColor(Color.parseColor("#E00000"));
                for(DCost cost : item._costs)
                    linear_itemdetailcosts.addView(cost.getViewDetail(getActivity(), canPurchase));
            }

            // Present data - light
            Integer primaryStat = item.getPrimaryStat();
            // A null primary stat hides the light icon and blanks its text.
            if(primaryStat != null)
            {
                img_itemdetaillight.setVisibility(View.VISIBLE);
                text_itemdetaillight.setText(primaryStat.toString());
                // Rarities other than COMMON and BASIC tint both the number and the icon with the
                // rarity colour; those two keep the layout's default colours.
                if(item.getRarity() != DEnum.Rarity.COMMON && item.getRarity() != DEnum.Rarity.BASIC)
                {
                    Resources resources = getActivity().getResources();
                    text_itemdetaillight.setTextColor(resources.getColor(item.getRarity()._color));
                    img_itemdetaillight.setColorFilter(DBitmap.getFilter(item.getRarity()._color, getActivity()));
                }
            }
            else
            {
                img_itemdetaillight.setVisibility(View.GONE);
                text_itemdetaillight.setText("");
            }

            // Present data - talents
            if(!item.hasTalents())
            {
                // With no talents the list is hidden, and the line under the header is hidden too
                // when no stats section will follow it either.
                if(!item.hasArmorStats(true) && !item.hasWeaponStats())
                    line_belowheader.setVisibility(View.GONE);
                _list_itemdetailtalents.setVisibility(View.GONE);
            }
            else
            {
                // The divider is read from the layout before any adapter is set, because the stats
                // branch clears it and assignAppropriateAdapter needs the original to put back for
                // talents.
                _divider = _list_itemdetailtalents.getDivider();
                assignAppropriateAdapter(item);
            }

            // Listener, for change of adapters, by toggle selection
            if(group_itemdetailtoggle.getVisibility() == View.VISIBLE)
            {
                // The listener is attached only when the toggle is shown; each change rebuilds the
                // list adapter for the same item.
                group_itemdetailtoggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup inGroup, int inCheckedID)
                    {
                        assignAppropriateAdapter(item);
                    }
                });
            }
        }

        // Returned even when no item was found, in which case the layout keeps its inflated
        // defaults.
        return rootView;
    }
}
