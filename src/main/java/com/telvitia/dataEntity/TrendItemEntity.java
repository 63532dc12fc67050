/*
 * ORMLite row for one trend; unlike category_id in the category row, trend_id carries no unique
 * constraint, so the same trend can be stored twice. min_price is kept as text, while category
 * holds a number.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

/**
 * A trend: a named selection of a category's products, from min_price up.
 */
public class TrendItemEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private int trend_id;

    @DatabaseField
    private int category;

    @DatabaseField
    private String name;

    @DatabaseField
    private String min_price;

    @DatabaseField
    private String image_url;

    @DatabaseField
    private String created_at;

    @Override
    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
