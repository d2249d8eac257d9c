package com.dalnefen.views;

import javax.swing.text.Document;

/** 
  * This is an interface that should be supported by any class we wish to use in the role of
  *   an editor with the MOTextField and its subclasses. This interface allows a subclass to
  *   tightly integrate content into the field that may not be able to be inferred correctly
  *   from simple text alone.
  *
  */
public interface MOTextValueEditorInterface {

    //
    //  ******** PUBLIC API *********
    //

    public Document getValueDocument ();
    /**
     * Implementations receive the Document holding the value, so content that plain text can't
     * carry stays attached to the editor.
     */
    public void setValueDocument (Document document);

    public String getText ();
    public void setText (String text);

}
