/*
 * Describes an item tagged on a post: its id, name, type and a position string. Each of the four
 * is set through its own setter after the object is made, since there is no constructor taking
 * them.
 */
package com.soldalix.bean;

public class TaggedItem
{
    String selectedItem;
    String selectedItemName;
    String selectedItemType;
    /**
     * Has a setter but no getter, so nothing in this class reads the position back.
     */
    String selectedItemXY;

    public String getSelectedItem() {
        return selectedItem;
    }

    public String getSelectedItemName() {
        return selectedItemName;
    }

    public String getSelectedItemType() {
        return selectedItemType;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSelectedItemName(String selectedItemName) {
        this.selectedItemName = selectedItemName;
    }

    public void setSelectedItemType(String selectedItemType) {
        this.selectedItemType = selectedItemType;
    }

    public void setSelectedItemXY(String selectedItemXY) {
        this.selectedItemXY = selectedItemXY;
    }
}
