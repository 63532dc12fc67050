/*
 * A SearchView that always stays expanded and restyles its platform child views after inflation.
 * The four iconify overrides ignore their arguments and report false, so the field never collapses
 * to an icon. onFinishInflate looks up platform child ids by name at runtime and null-checks each
 * view, so a platform that lacks one of them only skips that step.
 */
package com.telvitia.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

public class AppSearchView extends SearchView {

    /**
     * This constructor is package-private, so code outside the package cannot create one this way.
     * Layout inflation uses the two-argument constructor.
     */
    AppSearchView(Context context) {
        super(context);
    }

    public AppSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setIconified(boolean iconify) {
        // The argument is ignored, so callers cannot iconify the view.
        super.setIconified(false);
    }

    @Override
    public boolean isIconified() {
        return false;
    }

    @Override
    public void setIconifiedByDefault(boolean iconified) {
        super.setIconifiedByDefault(false);
    }

    @Override
    public boolean isIconfiedByDefault() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    // Remove dividing line at bottom
        Context context = getContext();
        // The search plate's background is made transparent, which removes the line under the
        // field.
        int search_backgroundId = context.getResources().getIdentifier("android:id/search_plate", null, null);
        View search_background = findViewById(search_backgroundId);
        if(search_background != null){
            search_background.setBackgroundColor(Color.TRANSPARENT);
        }

        int searchId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = (TextView) findViewById(searchId);
        if (searchText != null) {
            searchText.setTextAppearance(context, android.R.style.TextAppearance_Small);
            searchText.setTypeface(WidgetFactoryUtil.setNativeFont(context));
            searchText.setBackgroundColor(Color.TRANSPARENT);
            // The keyboard's action key is shown as a search action.
            searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchText.setHintTextColor(Color.LTGRAY);
            searchText.setTextColor(Color.DKGRAY);
        }
    // Change search close button image
        int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) findViewById(closeButtonId);
        if (closeButtonImage != null) {
            closeButtonImage.setImageResource(R.drawable.ic_close);
        }

    // Change search voice button image
        int voiceButtonId = context.getResources().getIdentifier("android:id/search_voice_btn", null, null);
        ImageView voiceButtonImage = (ImageView) findViewById(voiceButtonId);
        if (voiceButtonImage != null) {
            voiceButtonImage.setImageResource(R.drawable.ic_mic);
        }

    // change search icon
        int magIconImageId = context.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView magIconImage = (ImageView) findViewById(magIconImageId);
        if(magIconImage != null){
            magIconImage.setImageResource(R.drawable.ic_search_grey);
            // The image is still set, but a zero maximum width and a zero layout width leave the
            // magnifier taking no space. requestLayout applies the new width.
            magIconImage.setMaxWidth(0);
            magIconImage.getLayoutParams().width = 0;
            magIconImage.requestLayout();
        }
    }
}
