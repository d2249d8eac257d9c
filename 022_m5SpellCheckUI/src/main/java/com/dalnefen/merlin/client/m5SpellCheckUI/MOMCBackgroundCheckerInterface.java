package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.wintertree.ssce.EditableLexicon;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/********************************************************************************************
The minimum set of methods a document spell checking object must support 
to be used in the standard environment.  This interface defines the only
calls used, everything else is only available through a cast to the actual
class in use (not recommended)
********************************************************************************************/
public interface MOMCBackgroundCheckerInterface extends DocumentListener, CaretListener{
    /**
     * Callers detach the checker with this; after it the checker is not expected to receive
     * document or caret events again.
     */
    abstract void        dispose();
    /**
     * Records a problem word starting at the given document offset; a bad offset surfaces as
     * BadLocationException.
     */
    abstract void        addMisspelledWord(String problem, int offset) throws BadLocationException;
    /**
     * Returns whether the word at the given offset passes the spelling check.
     */
    abstract boolean    checkWord(String word, int offset);
    abstract void        caretUpdate(CaretEvent ce);
    
    // -------------------------------------------------------------
    //    DocumentListener interface methods
    // -------------------------------------------------------------
    abstract void         changedUpdate(DocumentEvent e);
    abstract void         insertUpdate(DocumentEvent e);
    abstract void         removeUpdate(DocumentEvent e);
    
    // Popup Menu
    abstract boolean    fillPopupMenu(JPopupMenu poppu, int posStart, int posEnd, int crLoc, 
                            String input, String lang, String langLabel);
    /**
     * Same inputs as fillPopupMenu, but builds and returns a new menu instead of filling one
     * supplied by the caller.
     */
    abstract JPopupMenu createPopupMenu(int posStart, int posEnd, int crLoc, 
                            String input, String lang, String langLabel);
    /**
     * Point is in component coordinates, as delivered by mouse events on the text component.
     */
    abstract boolean    isInMisspelledWord(Point pt);
    abstract void        recheckAll();
    abstract void        removeMisspelledWord(int offset);
    /**
     * Counterpart of stop; the two bracket a period when background checking is paused.
     */
    abstract void         resume();
    abstract void           setUserDictionary(EditableLexicon elex);
    abstract void           setZigZagColor(Color inColor);
    abstract Color        getZigZagColor();
    abstract void         stop();
}
