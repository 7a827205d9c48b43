package com.zenvaria.bean;

/**
 * Tag of one filter label: its place in the grid and whether it is picked. An empty one posted
 * on the bus closes the filter popup.
 */
public class FilterItem {
    public int position;
    public boolean isSelected;

    public FilterItem() {
    }

    public FilterItem(int position, boolean isSelected) {
        this.position = position;
        this.isSelected = isSelected;
    }
}
