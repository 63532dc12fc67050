/*
 * Gives each sub-level panel its own horizontal offset and swaps the fragment shown beside it. A
 * static map gives every instance an index, and getOffset adds 25 per index step to the base
 * offset. show acts only when the fragment type differs from the last one shown. It then opens the
 * panel and either hands a bundle to the fragment found by tag or puts the given fragment into
 * contentId. dismiss clears the stored type.
 */
package com.telvitia.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.telvitia.activity.MainActivity;

import java.util.Collections;
import java.util.HashMap;

public class SubLevelCategoryView extends QuickCategoryView{
    /**
     * Each instance gets the next index after the highest one in use at construction, 0 when none
     * is. The entry stays until resetOffset.
     */
    private  static final HashMap<SubLevelCategoryView, Integer> views
            = new HashMap<SubLevelCategoryView, Integer>();
    /**
     * Holds the last fragment type shown; -1 means none.
     */
    private  int  id = -1;
    public SubLevelCategoryView(ActionBarActivity activity, int res)
    {
        super(activity, res);
        views.put(this, views.isEmpty() ? 0 : Collections.max(views.values()) + 1);
    }

    public void show(Fragment fragment, String tag,  String title, View target, View anchor,
                     int fragmentType, int contentId)
    {
        if(this.id!=fragmentType) {
            this.id = fragmentType;
            super.show(title, target, anchor);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment currentFragment = fm.findFragmentByTag(tag);
            Bundle bundle = new Bundle();
            bundle.putInt("com.telvitia.extra.EXTRA_STRING_KEY", fragmentType);

            // The tagged fragment must implement MainActivity.OnFragmentContentChanged, or this
            // cast throws ClassCastException.
            if (null != currentFragment) {
                MainActivity.OnFragmentContentChanged changed
                        = (MainActivity.OnFragmentContentChanged) currentFragment;
                changed.changeContent(bundle);

            } else {
                FragmentTransaction ft = fm.beginTransaction();
                fragment.setArguments(bundle);
                ft.replace(contentId, fragment, tag);
                ft.commitAllowingStateLoss();

            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    protected int getOffset() {

        // Example: a base offset of 100 at index 2 gives 100 + 2 * 25 = 150.
        return views.get(this)==null ?  super.getOffset() :  super.getOffset() + views.get(this) * 25;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Without this reset, showing the same type again would do nothing.
        this.id = -1;
    }
    public void resetOffset()
    {
        views.remove(this);
    }

}
