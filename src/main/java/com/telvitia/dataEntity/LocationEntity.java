package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

/**
 * A country the store ships to; states holds its states as JSON text.
 */
public class LocationEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String country_code;

    @DatabaseField
    private String country_name;

    @DatabaseField
    private String states;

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
