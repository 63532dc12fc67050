package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

/**
 * A layered filter of a category; filter holds its choices as JSON text of {label, value}.
 */
public class SortEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(uniqueIndexName = "category_filter")
    private int category_id;

    @DatabaseField(uniqueIndexName = "category_filter")
    private String attribute;

    @DatabaseField
    private String title;

    @DatabaseField
    private String filter;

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
