/*
 * Maps a store to an ORMLite table row with a generated _id. store_id is unique, so a second row
 * with the same store id is rejected by the database.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

public class StoreEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(unique = true)
    private int store_id;

    @DatabaseField
    private String store_name;

    @DatabaseField
    private String store_code;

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
