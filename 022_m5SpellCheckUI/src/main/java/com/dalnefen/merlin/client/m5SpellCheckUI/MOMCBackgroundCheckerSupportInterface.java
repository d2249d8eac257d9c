/*
 * Declares the one factory hook the application supplies: given a text component and a spelling
 * session, it returns the object that checks that component's text in the background.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.wintertree.ssce.PropSpellingSession;

import javax.swing.text.JTextComponent;

/********************************************************************************************
 Background checker support object to be implemented by actual application.
 
********************************************************************************************/
public interface MOMCBackgroundCheckerSupportInterface{
    public MOMCBackgroundCheckerInterface createBackgroundCheckerForComponent(JTextComponent inTextComp, PropSpellingSession inSession);
}
