/*
 * ORMLite row for a store category, keyed locally by a generated _id; category_id is unique, so
 * there is one row per store category. has_child is stored as text alongside the numeric
 * child_count, and created_at is set only through its setter.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

/**
 * A category under its parent; child_count is 1 when it has children of its own.
 */
public class CategoryEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(unique = true)
    private int category_id;

    @DatabaseField
    private String category_name;

    @DatabaseField
    private String has_child;

    @DatabaseField
    private int parent_id;

    @DatabaseField
    private int child_count;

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
