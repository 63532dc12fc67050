package com.telvitia.dataEntity;

/**
 * The views of a list row and, at the same index, the property each one shows.
 */
public class ListViewHolder {

    private final int[] viewIds;
    private final String[] properties;

    public ListViewHolder(int[] viewIds, String[] properties) {
        this.viewIds = viewIds;
        this.properties = properties;
    }

    public int[] getViewIds() {
        return viewIds;
    }

    public String[] getProperties() {
        return properties;
    }
}
