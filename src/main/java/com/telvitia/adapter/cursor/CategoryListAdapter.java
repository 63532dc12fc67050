/*
 * Lists product categories with an icon each: newView inflates a row and stores a ViewHolder for
 * its name and icon views under the LAYOUT_ID tag key. bindView sets the name and picks an icon by
 * lower-cased name from a fixed lookup table. It also stores the row's id, name and child count as
 * a JSON string under the CATEGORY_JSON_DATA tag key, and sets the row view's id to the category
 * id. The lookup table and a shared scratch map are built once in the constructor.
 */
package com.telvitia.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.telvitia.payporte.R;
import com.telvitia.views.AppTextView;
import com.squareup.picasso.Callback;

import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class CategoryListAdapter extends CursorAdapter implements Callback {

    /**
     * Both keys are resource ids, as View.setTag(int, Object) requires, so the two tags on one row
     * do not clash.
     */
    public static int LAYOUT_ID = R.id.category_layout;
    public static int CATEGORY_JSON_DATA = R.id.cat;

    private Context context;
    private WeakHashMap<String, Integer> categoryIconLookUp;

    /**
     * One map is reused across rows; each bind overwrites its three keys and serializes it at
     * once, so every row's tag string captures only that row's values.
     */
    private HashMap<String,String> jsonData;


    public CategoryListAdapter(Context context){
        this(context,null,false);
    }

    public CategoryListAdapter(Context context, Cursor c, boolean autoReQuery) {
        super(context, c, autoReQuery);
        this.context = context;
        initializeIconLookUp();
    }

    /**
     * Keys must stay lower-case, because setImageViewSource lower-cases the name before the
     * lookup.
     */
    private void initializeIconLookUp(){
        jsonData = new HashMap<>();
        categoryIconLookUp = new WeakHashMap<>();
        categoryIconLookUp.put("men", R.drawable.ic_men);
        categoryIconLookUp.put("kids", R.drawable.ic_kids);
        categoryIconLookUp.put("others", R.drawable.ic_bags);
        categoryIconLookUp.put("women", R.drawable.ic_women);
        categoryIconLookUp.put("sports & outdoor", R.drawable.ic_sports);
        categoryIconLookUp.put("home & kitchenware", R.drawable.ic_kitchen);
        categoryIconLookUp.put("perfumes & fragrances", R.drawable.ic_fragrance);
        categoryIconLookUp.put("electronics and gadgets", R.drawable.ic_electronics);
        categoryIconLookUp.put("phone & accessories", R.drawable.ic_phone_accessories);
        categoryIconLookUp.put("entertainment & leisure", R.drawable.ic_entertainment);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return createView(inflater);
    }

    private View createView(LayoutInflater inflater){
        View layoutView = inflater.inflate(R.layout.layout_category_list_item, null);
        ViewHolder holder = new ViewHolder(layoutView.findViewById(R.id.category_name),layoutView.findViewById(R.id.category_icon));
        layoutView.setTag(LAYOUT_ID,holder);
        return layoutView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(LAYOUT_ID);
        String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        holder.getTextView().setText(categoryName);
        // For example, a row with category_id "7", name "Men" and child_count "3" yields the tag
        // {"id":"7","name":"Men","count":"3"}, in whatever key order JSONObject produces.
        jsonData.put("id",cursor.getString(cursor.getColumnIndex("category_id")));
        jsonData.put("name",cursor.getString(cursor.getColumnIndex("category_name")));
        jsonData.put("count",cursor.getString(cursor.getColumnIndex("child_count")));

        view.setTag(CATEGORY_JSON_DATA,new JSONObject(jsonData).toString());

        // category_id must hold an integer in text form, or parseInt throws NumberFormatException;
        // the parsed value replaces whatever id the inflated layout had.
        view.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));

        setImageViewSource(holder.getImageView(), categoryName);
    }

    private void setImageViewSource(ImageView imageView, String categoryName) {
        // category_name must not be null. The lookup ignores case, e.g. "Men" finds "men". Names
        // with no entry show no icon, also on a recycled row.
        Integer resourceId = categoryIconLookUp.get(categoryName.toLowerCase());
        if(resourceId != null) {
            Drawable imageDrawable = context.getResources().getDrawable(resourceId);
            imageView.setImageDrawable(imageDrawable);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Picasso callback methods; both outcomes are ignored.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    /**
     * Static, so it holds no reference to the adapter; the private constructor casts the found
     * views, so the layout must supply an AppTextView for the name and an ImageView for the icon.
     */
    protected static class ViewHolder {

        private AppTextView nameTextView;

        private ImageView imageView;

        public ViewHolder(){}

        private ViewHolder(View name, View image){
            setTextView((AppTextView) name);
            setImageView((ImageView)image);
        }

        public AppTextView getTextView() {
            return nameTextView;
        }

        public void setTextView(AppTextView textView) {
            this.nameTextView = textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
