/*
 * A category with id and name plus a selected flag. The constructor sets all three, and only
 * selected can change later, through setSelected. getCategories returns a list of these.
 */
package com.soldalix.model;

public class Category
{
    String id;
    String name;
    boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Category(String id, String name, boolean selected)
    {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
