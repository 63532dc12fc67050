/*
 * A RelativeLayout that lays a column of address rows and a RadioGroup over the same area, with
 * the radio group added second so it is drawn above the rows. addRadioOption inflates and fills
 * one row from an AddressEntity, measures it, then adds a translucent radio button exactly as tall
 * as that row, so button n sits over row n. Each button carries its entity as its tag and its
 * index as its id. resetView empties both columns together, which keeps buttons and rows paired by
 * position.
 */
package com.telvitia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitia.dataEntity.AddressEntity;
import com.telvitia.payporte.R;

import java.util.WeakHashMap;

public class AddressRadioGroupAdapter extends RelativeLayout {
    private final RadioGroup radioGroup;
    private final LinearLayout linearLayout;
    private static final int childRes = R.layout.layout_shipping_address;
    private final WeakHashMap<Integer, RadioButton> radioViews = new WeakHashMap<>();
    private final LayoutInflater inflater;

    public AddressRadioGroupAdapter(Context context) {
        super(context);
        radioGroup = new RadioGroup(context);
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        getRadioGroup().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        measure(0, 0);
        // Added before the radio group; in a RelativeLayout the later child draws on top, so the
        // buttons cover the rows.
        addView(linearLayout);
        addView(getRadioGroup());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addRadioOption(AddressEntity entity) {
        View address = inflater.inflate(childRes, this, false);
        // The row shows the entity the same way the saved-address list does, before it is measured.
        ((TextView) address.findViewById(R.id.user_name)).setText(entity.getName());
        ((TextView) address.findViewById(R.id.user_street)).setText(entity.getStreet() + ", " + entity.getCity());
        ((TextView) address.findViewById(R.id.user_region)).setText(entity.getState_name() + ", " + entity.getCountry_name());
        // Measuring with 0 (an unspecified spec) gives the row's natural height, which the
        // matching radio button copies below.
        address.measure(0, 0);

        RadioButton view  = new RadioButton(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setHeight(address.getMeasuredHeight());
        // At 0.3 alpha the button's background lets the address text underneath show through.
        view.setAlpha(0.3f);
        int padding_material = getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_icon_vertical_padding_material);
        view.setPadding(padding_material, 0, padding_material, 0);
        // The id is the child count before adding, so ids run 0, 1, 2 in the order options are
        // added; the third option gets id 2, and after resetView numbering starts at 0 again.
        view.setId(getRadioGroup().getChildCount());
        // A checked-change listener can get the chosen address through the checked button's tag.
        view.setTag(entity);
        view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.pss_list_bg));
        getRadioGroup().addView(view);
        linearLayout.addView(address);
    }

    public RadioGroup getRadioGroup()   {
        return radioGroup;
    }

    public void resetView() {
        // Both containers must be cleared together, or later buttons would line up with the wrong
        // rows.
        getRadioGroup().removeAllViews();
        linearLayout.removeAllViews();
    }
}
