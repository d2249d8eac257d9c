package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCEditCategoryInterface;

import javax.swing.JMenuItem;

/**
 * MOMCEditVideoCategoryPopup - Popup for selecting a category via a menu.
 */
public class MOMCEditVideoCategoryPopup extends MOMCEditItemIconPopup {
    /**
     * Item in the menu for a category.
     */
    public static class CategoryMenuItem extends JMenuItem {
        public CategoryMenuItem(MOMCEditCategoryInterface cat) {
            // The menu text is the category name and the icon shows the category color.
            super(cat.getName());
            setIcon(new MOMCEditCategoryIcon(cat.getColor()));
            setFont(getFont().deriveFont(11.0f));
            _category = cat;
        }
 
        public MOMCEditCategoryInterface getCategory() {
            return _category;
        }
 
        private MOMCEditCategoryInterface _category;
    }
 
    public MOMCEditVideoCategoryPopup() {
        super();
        _init();
    }
 
    /** Return the current set of categories, or a zero-length array if no
     *  categories are set or the array specified to setCategories is null.
     *
     *  @return An array of zero or more categories.
     */
    public MOMCEditCategoryInterface[] getCategories() {
        // Null is turned into an empty array, so callers never get null.
        MOMCEditCategoryInterface[] retVal = _categories;
        if (retVal != null) {
            return retVal;
        }
        return new MOMCEditCategoryInterface[0];
    }
 
    public void setCategories(MOMCEditCategoryInterface[] cats) {
        // Only a different array instance rebuilds the menu; changing the contents of the same
        // array in place is not picked up.
        if (cats != _categories) {
            if (_categories != null) {
                // Old items are removed before the new array's items are added, so a menu never
                // holds both sets.
                removeAll();
            }
            _categories = cats;
            if (cats != null) {
                for (int i = 0; i < cats.length; i++) {
                    add(createMenuItemFor(cats[i]));
                }
            }
        }
    }
 
    protected CategoryMenuItem createMenuItemFor(MOMCEditCategoryInterface cat) {
        return new CategoryMenuItem(cat);
    }
 
    private void _init() {
    }
 
    private MOMCEditCategoryInterface[] _categories;
}
