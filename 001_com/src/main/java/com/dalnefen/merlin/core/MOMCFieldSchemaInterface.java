/*
 * Describes one field: its text, data type and size, whether it is large, viewable, sortable or a
 * keyword, which kinds of object may edit it, and how it can be searched.
 */
package com.dalnefen.merlin.core;

public interface MOMCFieldSchemaInterface 
        extends MOMCSchemaInterface, Cloneable {

    public String getText();

    public Class getDataType();
    public boolean isLargeField();
    public int getDataSize();

    public boolean canCommitToDatabase();
    /**
     * The setter takes a boxed Boolean, unlike its primitive getter, so a null argument can reach
     * implementations.
     */
    public void setCanCommitToDatabase(Boolean isChangeable);

    public boolean isEditableForPhotoObjects();
    public boolean isEditableForTextObjects();
    public boolean isEditableForOtherObjects();

    public boolean isViewable();
    public boolean isSortable();
    public boolean isKeyword();

    public MOMCFieldSearchDescriptorInterface getSearchDescriptor();

    public Object clone()
        throws CloneNotSupportedException;
}
