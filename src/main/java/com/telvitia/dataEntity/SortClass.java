package com.telvitia.dataEntity;

/**
 * One choice of a layered filter: the label shown and the value sent.
 */
public class SortClass {

    private String label;
    private String value;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
