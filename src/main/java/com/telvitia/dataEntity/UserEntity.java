/*
 * ORMLite row holding a user's email, user name and cart quantity; _id is generated by the
 * database, and created_at is written only through its DBEntity setter.
 */
package com.telvitia.dataEntity;

import com.j256.ormlite.field.DatabaseField;
import com.telvitia.contract.DBEntity;

public class UserEntity extends DBEntity {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String email;

    @DatabaseField
    private String user_name;

    @DatabaseField
    private int cart_qty;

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
