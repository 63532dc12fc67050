/*
 * Maps one wishlisted product to an ORMLite table row with a generated _id. The unique index
 * wishlist_product spans category_id and entity_id, so a product is stored once per category and a
 * repeated pair is rejected on insert. Beyond the two DBEntity overrides it has no accessors, so
 * columns are filled and read through ORMLite's field reflection. Timestamps are java.util.Date
 * columns, except created_at, which is text.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

import java.util.Date;

public class WishlistProductEntity extends DBEntity {
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String created_at;
    
    /**
     * Sharing one uniqueIndexName makes a composite index: entity 7 in categories 1 and 4 gives
     * two rows, while a second (1, 7) insert fails.
     */
    @DatabaseField(uniqueIndexName = "wishlist_product")
    private int category_id;
    
    @DatabaseField(uniqueIndexName = "wishlist_product")
    private int entity_id;

    @DatabaseField
    private String sku;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String short_description;

    @DatabaseField
    private double minimal_price;

    @DatabaseField
    private double special_price;

    /**
     * Date columns use ORMLite's default persister for java.util.Date, unlike the text created_at.
     */
    @DatabaseField
    private Date special_from_date;

    @DatabaseField
    private Date special_to_date;

    @DatabaseField
    private String stock_item;

    @DatabaseField
    private double final_price;

    @DatabaseField
    private String product_url;

    @DatabaseField
    private int is_recurring;

    @DatabaseField
    private Date added_at;

    @DatabaseField
    private Date updated_at;

    @DatabaseField
    private String thumbnail_label;

    @DatabaseField
    private String small_image_label;

    @DatabaseField
    private String image_label;

    @DatabaseField
    private int tax_class_id;

    @DatabaseField
    private String url_key;

    @DatabaseField
    private int featured;

    @DatabaseField
    private String type_id;

    /**
     * Stored as text, unlike the double price columns, so these values are not numeric in the
     * table.
     */
    @DatabaseField
    private String min_price;

    @DatabaseField
    private String max_price;

    @DatabaseField
    private int attribute_set_id;

    @DatabaseField
    private int visibility;

    @DatabaseField
    private int color;

    @DatabaseField
    private String small_image;

    @DatabaseField
    private int manufacturer;

    @DatabaseField
    private String tshirt_size;

    @DatabaseField
    private String url_path;

    @DatabaseField
    private String colors;

    @DatabaseField
    private int do_not_use_category_id;

    @DatabaseField
    private int is_saleable;

    @DatabaseField
    private int cat_index_position;

    /**
     * Plain text column; any structure inside it is left to whoever reads it.
     */
    @DatabaseField
    private String options;

    @DatabaseField
    private int entity_type_id;

    @DatabaseField
    private String image_url;

    @DatabaseField
    private int status;

    @DatabaseField
    private int required_options;

    @DatabaseField
    private double final_price_without_tax;

    @DatabaseField
    private double final_price_with_tax;

    @DatabaseField
    private String child_count;

    @DatabaseField
    private double regular_price_with_tax;

    @DatabaseField
    private double regular_price_without_tax;

    @DatabaseField
    private String gallery;

    @DatabaseField
    private double price;

    @DatabaseField
    private int qty_added;

    @DatabaseField
    private int has_options;

    @DatabaseField
    private String request_path;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private String image;

    @DatabaseField
    private int msrp_enabled;

    @DatabaseField
    private int msrp;

    @DatabaseField
    private int msrp_display_actual_price_type;

    /**
     * Text, while the other id columns here are ints.
     */
    @DatabaseField
    private String parent_id;

    @DatabaseField
    private Date news_from_date;

    @DatabaseField
    private Date news_to_date;

    /**
     * Lets code working on DBEntity set the generated key.
     */
    @Override
    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
