/*
 * Holds one selectable value of a product option, parsed by Gson from one JSON object, with that
 * object's own text kept in jsonString.
 */
package com.telvitia.dataEntity;

import java.util.List;

public class ConfigurableProduct {

    /**
     * Field names match the JSON keys, because Gson maps members by name and no naming annotations
     * are used here.
     */
    private String option_title;
    private String option_type;
    /**
     * Kept as the text the JSON gives; no boolean conversion happens in this class.
     */
    private String is_required;
    /**
     * Raw List, so Gson fills it with its default element types and numeric ids come back as
     * Double values.
     */
    private List dependence_option_ids;
    private int option_id;
    private int option_type_id;
    private String option_value;
    /**
     * Declared int, so a JSON price with a fractional part makes the Gson parse throw instead of
     * rounding.
     */
    private int option_price;
    /**
     * Set after parsing with the source JSON text, so the exact source object stays available next
     * to the parsed fields.
     */
    private String jsonString;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOption_type_id() {
        return option_type_id;
    }

    public void setOption_type_id(int option_type_id) {
        this.option_type_id = option_type_id;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int getOption_price() {
        return option_price;
    }

    public void setOption_price(int option_price) {
        this.option_price = option_price;
    }

    public String getOption_title() {
        return option_title;
    }

    public void setOption_title(String option_title) {
        this.option_title = option_title;
    }

    public String getOption_type() {
        return option_type;
    }

    public void setOption_type(String option_type) {
        this.option_type = option_type;
    }

    public String getIs_required() {
        return is_required;
    }

    public void setIs_required(String is_required) {
        this.is_required = is_required;
    }

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public List getDependence_option_ids() {
        return dependence_option_ids;
    }

    public void setDependence_option_ids(List dependence_option_ids) {
        this.dependence_option_ids = dependence_option_ids;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
