/*
 * Builds the share, view and bookmark buttons of an item's arch menu and passes them, in that
 * order, to an ArchMenuWindow. The item's id, category id and title go into one map that every
 * button carries as its tag, and each button's id is one of the public constants. These id values
 * reuse 1 to 3 like CartItemMenuLayout's, so an id only means something together with the menu
 * that made it.
 */
package com.telvitia.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvitia.payporte.R;

import java.util.HashMap;

public class ItemMenuLayout {
    public static final int shareButtonId = 1;
    public static final int viewButtonId = 2;
    public static final int bookmarkButtonId = 3;
    /**
     * Parallel to ids: the icon at index i belongs to the action id at index i, and the index sets
     * the button's place on the arc.
     */
    private static int [] res = new int[] { R.drawable.ic_share, R.drawable.ic_view, R.drawable.ic_bookmark };
    private static int [] ids = new int[] { shareButtonId, viewButtonId, bookmarkButtonId };
    private final ArchMenuWindow window;

    public ItemMenuLayout(ArchMenuWindow window) {
        this.window = window;
    }

    public void addChildViews(String id, String categoryId, String title) {
        Context context = window.getContext();
        // One map for all three buttons; the click listener reads the "id", "categoryId" and
        // "title" keys from the tag.
        HashMap<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("categoryId", categoryId);
        data.put("title", title);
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
            // The id tells the menu listener which action was chosen; the tag tells it which item.
            imageButton.setId(ids[i]);
            imageButton.setTag(data);
            imageButton.setImageDrawable(context.getResources().getDrawable(res[i]));
            window.addChildView(imageButton);
        }
    }
}
