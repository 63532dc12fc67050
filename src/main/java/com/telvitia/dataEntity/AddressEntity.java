/*
 * Holds one stored address as an ORMLite row, built either by ORMLite through the empty
 * constructor or from a provider cursor through the cursor constructor, and read back through the
 * getters for display. The database-generated _id is the local key, while address_id from the
 * store is unique, so a second row with the same address_id is rejected.
 */
package com.telvitia.dataEntity;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

/**
 * A saved address of the customer, as the store sends it.
 */
public class AddressEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(unique = true)
    private String address_id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String street;

    @DatabaseField
    private String city;

    @DatabaseField
    private String state_name;

    @DatabaseField
    private String state_code;

    @DatabaseField
    private String zip;

    @DatabaseField
    private String country_name;

    @DatabaseField
    private String country_code;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String email;

    @DatabaseField
    private String created_at;

    /**
     * ORMLite needs a no-argument constructor to create the entities it reads.
     */
    public AddressEntity() {
    }

    /**
     * Reads the row the cursor stands on.
     */
    public AddressEntity(Cursor cursor) {
        // Each column is looked up by name, so the cursor must include all twelve columns read
        // here; created_at is not read and stays null.
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        address_id = cursor.getString(cursor.getColumnIndex("address_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        street = cursor.getString(cursor.getColumnIndex("street"));
        city = cursor.getString(cursor.getColumnIndex("city"));
        state_name = cursor.getString(cursor.getColumnIndex("state_name"));
        state_code = cursor.getString(cursor.getColumnIndex("state_code"));
        zip = cursor.getString(cursor.getColumnIndex("zip"));
        country_name = cursor.getString(cursor.getColumnIndex("country_name"));
        country_code = cursor.getString(cursor.getColumnIndex("country_code"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        email = cursor.getString(cursor.getColumnIndex("email"));
    }

    @Override
    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Getters return the stored text as read, which is null where the column held SQL NULL.
     */
    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState_name() {
        return state_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
