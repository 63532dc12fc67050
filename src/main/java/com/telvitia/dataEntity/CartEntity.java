/*
 * Maps one cart line to an ORMLite table row: a generated key plus item, product, price, quantity
 * and stock columns. Beyond the two DBEntity overrides it has no accessors, so columns go through
 * ORMLite's field reflection.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

public class CartEntity extends DBEntity {
    /**
     * Assigned by the database on insert; set_id lets code working on DBEntity set it.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private int cart_item_id;

    @DatabaseField
    private String created_at;

    @DatabaseField
    private String options;

    @DatabaseField
    private int product_id;

    @DatabaseField
    private String product_image;

    @DatabaseField
    private double product_max_qty;

    @DatabaseField
    private String product_name;

    @DatabaseField
    private double product_price;

    @DatabaseField
    private int product_qty;

    @DatabaseField
    private int stock_status;

    @Override
    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

}
