package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the HtmlTextView library, which is not served to this build.
 * A TextView that shows HTML, rendered by Android's own Html.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlFromString(String html, Html.ImageGetter imageGetter) {
        if (imageGetter instanceof LocalImageGetter) {
            ((LocalImageGetter) imageGetter).context = getContext();
        }
        setText(Html.fromHtml(html, imageGetter, null));
    }

    /**
     * Shows an img whose src names one of the app's drawables.
     */
    public static class LocalImageGetter implements Html.ImageGetter {
        private Context context;

        @Override
        public Drawable getDrawable(String source) {
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }
}
