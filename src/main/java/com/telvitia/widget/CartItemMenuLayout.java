/*
 * Builds the three buttons of a cart item's arch menu (edit, view and delete) and passes them, in
 * that order, to an ArchMenuWindow. Every button gets the caller's map as its tag and one of the
 * public id constants as its id, so a click listener can tell the action by id and the item by
 * tag.
 */
package com.telvitia.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvitia.payporte.R;

import java.util.HashMap;

public class CartItemMenuLayout {
    public static final int deleteButtonId = 1;
    public static final int editButtonId = 2;
    public static final int viewButtonId = 3;
    /**
     * res and ids are parallel arrays: index i pairs an icon with an action id, and the index also
     * sets the button's order along the arc, so both must change together.
     */
    private static int [] res = new int[] { R.drawable.ic_edit, R.drawable.ic_view, R.drawable.ic_delete };
    private static int [] ids = new int[] { editButtonId, viewButtonId, deleteButtonId };
    private final ArchMenuWindow window;

    public CartItemMenuLayout(ArchMenuWindow window) {
        this.window = window;
    }

    public void addChildViews(HashMap data) {
        Context context = window.getContext();
        // Dimensions come back in pixels and are truncated to int for the minimum button size and
        // margins.
        int minSize = (int) context.getResources().getDimension(R.dimen.abc_action_bar_stacked_max_height);
        int padding = (int)context.getResources().getDimension(R.dimen.abc_action_bar_default_padding_material);
        for (int i = 0; i < res.length; i ++) {
            ImageButton imageButton = new ImageButton(context);
            imageButton.setBackgroundResource(R.drawable.pss_social_button);
            imageButton.setMinimumHeight(minSize);
            imageButton.setMinimumWidth(minSize);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding, padding, padding, padding);
            imageButton.setLayoutParams(layoutParams);
            imageButton.setId(ids[i]);
            // The same map object is shared by all three buttons.
            imageButton.setTag(data);
            imageButton.setImageDrawable(context.getResources().getDrawable(res[i]));
            window.addChildView(imageButton);
        }
    }
}
