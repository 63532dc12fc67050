/*
 * Maps a product, as listed in one category, to an ORMLite table row with a plain getter and
 * setter per column. The unique index category_product spans product_id and category_id, so one
 * product can be stored once per category, while a second row with an equal pair is rejected by
 * the database. _id is generated on insert, and created_at is a plain string column set from
 * outside.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

public class ProductEntity extends DBEntity {
    /**
     * Generated by the database on insert; set_id and get_id expose it to code working on
     * DBEntity.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String created_at;

    /**
     * The same index name on both columns makes ORMLite build one composite unique index: product
     * 10 in categories 2 and 3 gives two rows, but a second (10, 2) insert fails.
     */
    @DatabaseField(uniqueIndexName = "category_product")
    private int product_id;

    @DatabaseField(uniqueIndexName = "category_product")
    private int category_id;

    @DatabaseField
    private int product_rate;

    @DatabaseField
    private int product_review_number;

    /**
     * Price and regular price are independent doubles; this class keeps no relation between them.
     */
    @DatabaseField
    private double product_price;

    @DatabaseField
    private double product_regular_price;

    /**
     * Stored as a boolean, so only in stock or not is kept, not a count.
     */
    @DatabaseField
    private boolean stock_status;

    @DatabaseField
    private boolean is_show_price;

    @DatabaseField
    private String product_name;

    @DatabaseField
    private String product_type;

    @DatabaseField
    private String product_image;

    @DatabaseField
    private String show_price_v2;

    @DatabaseField
    private String manufacturer_name;


    public void set_id(int id) {
        _id = id;
    }

    public int get_id() {
        return _id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getProduct_rate() {
        return product_rate;
    }

    public void setProduct_rate(int product_rate) {
        this.product_rate = product_rate;
    }

    public int getProduct_review_number() {
        return product_review_number;
    }

    public void setProduct_review_number(int product_review_number) {
        this.product_review_number = product_review_number;
    }

    public double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public double getProduct_regular_price() {
        return product_regular_price;
    }

    public void setProduct_regular_price(double product_regular_price) {
        this.product_regular_price = product_regular_price;
    }

    public boolean isStock_status() {
        return stock_status;
    }

    public void setStock_status(boolean stock_status) {
        this.stock_status = stock_status;
    }

    public boolean isIs_show_price() {
        return is_show_price;
    }

    public void setIs_show_price(boolean is_show_price) {
        this.is_show_price = is_show_price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getShow_price_v2() {
        return show_price_v2;
    }

    public void setShow_price_v2(String show_price_v2) {
        this.show_price_v2 = show_price_v2;
    }

    public String getManufacturer_name() {
        return manufacturer_name;
    }

    public void setManufacturer_name(String manufacturer_name) {
        this.manufacturer_name = manufacturer_name;
    }

    /**
     * Part of the composite unique key with product_id.
     */
    public int getCategory_id() {
        return category_id;
    }

    /**
     * Changing this on a stored row and then updating it can collide with an existing (product_id,
     * category_id) pair and be rejected.
     */
    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
