/*
 * Builds display text for one address choice. The AddressEntity constructor fills four text fields
 * and keeps the whole address as Gson JSON in stringValue; the String constructor makes a
 * label-only entry whose other fields stay null.
 */
package com.telvitia.dataEntity;

import com.google.gson.Gson;

public class ShippingEntity {

    private String label;
    private String street;
    private String address;
    private String region;
    private String stringValue;

    public ShippingEntity(AddressEntity addressEntity) {
        // A null name shows as the text null, per Java string concatenation.
        this.label = addressEntity.getName() + " (Default)";
        // street and address hold the phone and email; region holds the postal parts.
        this.street = addressEntity.getPhone();
        this.address = addressEntity.getEmail();
        // Joined as street, city, state, country with a closing full stop; any null part appears
        // as null.
        this.region = addressEntity.getStreet() + ", " + addressEntity.getCity() + ", " + addressEntity.getState_name() + ", " + addressEntity.getCountry_name() + ".";
        this.setStringValue(new Gson().toJson(addressEntity));
    }

    public ShippingEntity(String label) {
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }


    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
