/*
 * Holds the responder message that MOMCSubjectsEditorTree sends when a subject is activated; the
 * tree also uses it as an action map key.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

public interface MOMCSubjectsResponderMessageConstants
{
    public static final String ACTIVATE_SUBJECT_QUERY_MESSAGE = "activateSubjectQuery";
}
