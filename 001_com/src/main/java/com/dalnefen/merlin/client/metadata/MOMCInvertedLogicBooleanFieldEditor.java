package com.dalnefen.merlin.client.metadata;

/**
 * A boolean editor that utilizes a checkbox which has inverted
 * logic, i.e., for internal representation, a checked box
 * corresponds to getValue() == Boolean.FALSE,
 * setValue(Boolean.FALSE) places the checkbox checked.
 */
public class MOMCInvertedLogicBooleanFieldEditor
    extends MOMCBooleanFieldEditor
{

    //========================================================================
    // Class methods

    public MOMCInvertedLogicBooleanFieldEditor() {

        _init();
    }

    public Object getValue() {

        // The stored value is the opposite of the checkbox: checked means FALSE.
        return new Boolean(!( isSelected( ) ));
    }

    public void setValue(Object value) {

        boolean boolValue = false;

        Class booleanClass;

        if ((booleanClass = class$java$lang$Boolean) == null) {
            booleanClass = (class$java$lang$Boolean = class$("java.lang.Boolean"));
        }

        if (booleanClass.isInstance(value)) {
            // Values that are not Boolean, including null, count as false, so the box ends up
            // checked.
            boolValue = ((Boolean) value).booleanValue( ) ;
        }
        setSelected(!(boolValue));
    }

    public void setEnabled(boolean isEditable)
    {
        super.setEnabled(isEditable);

    }

    
    //========================================================================
    // Private methods

    private void _init() 
    {
        
    }


    // Resolves a class by name, caching it in the static field below
    static Class class$(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Cached class used by class$()
    static Class class$java$lang$Boolean;

} /* MOMCInvertedLogicBooleanFieldEditor */
