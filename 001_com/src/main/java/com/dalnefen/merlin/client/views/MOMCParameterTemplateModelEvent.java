/*
 * Reports a change in a MOMCParameterTemplateModel: an ID from the three constants below, the
 * original template and the resulting one. The three-argument constructor stores one template in
 * both slots, which is how deletions are reported. The model sends creations with a null original
 * unless the template is a copy, and renames with the old template as original and the new one as
 * result.
 */
package com.dalnefen.merlin.client.views;

import java.util.EventObject;

/**
    Event objects for changes in a MOMCParameterTemplateModel.
    @see MOMCParameterTemplateModel
    @see MOMCParameterTemplateModelListenerInterface
*/

public class MOMCParameterTemplateModelEvent extends EventObject
{

    /**
     * dispatchEvent compares IDs against these three values only, so any other ID reaches no
     * listener method.
     */
    public static final int     PARAMETER_TEMPLATE_WAS_CREATED = 1;
    public static final int     PARAMETER_TEMPLATE_WAS_DELETED = 2;
    public static final int     PARAMETER_TEMPLATE_WAS_TRANSFORMED = 3;

    public MOMCParameterTemplateModelEvent(MOMCParameterTemplateModel  source,
                                           int                                    eventID,
                                           MOMCParameterTemplate     affectedTemplate)
    {
        super(source);
        _init(eventID, affectedTemplate, affectedTemplate);
    }

    public MOMCParameterTemplateModelEvent(MOMCParameterTemplateModel     source,
                                           int                                    eventID,
                                           MOMCParameterTemplate     originalTemplate,
                                           MOMCParameterTemplate     resultingTemplate)
    {
        super(source);
        _init(eventID, originalTemplate, resultingTemplate);
    }
    
    public MOMCParameterTemplateModel getParameterTemplateModel()
    {
        // The cast holds because both constructors accept only a model as source.
        return (MOMCParameterTemplateModel) getSource();
    }

    /** 
        The type of change in the model.
        @see #PARAMETER_TEMPLATE_WAS_CREATED
        @see #PARAMETER_TEMPLATE_WAS_DELETED
        @see #PARAMETER_TEMPLATE_WAS_TRANSFORMED
    */
            
    public int getID()
    {
        return _eventID;
    }

    /**
        Returns the MOMCParameterTemplate which was acted upon, if ID is
        PARAMETER_TEMPLATE_WAS_DELETED.  Otherwise, may be null.
    */
        
    public MOMCParameterTemplate getOriginalParameterTemplate()
    {
        // Null for a plain creation, the source for a copy, and the old template for a rename.
        return _originalTemplate;
    }

    /**
        Returns the MOMCParameterTemplate which was acted upon.
        @see #getOriginalParameterTemplate
    */
        
    public MOMCParameterTemplate getParameterTemplate()
    {
        return _resultingTemplate;
    }
        
    private void _init(int    eventID,
                       MOMCParameterTemplate originalTemplate,
                       MOMCParameterTemplate resultingTemplate)
    {
        _eventID = eventID;
        _originalTemplate = originalTemplate;
        _resultingTemplate = resultingTemplate;
    }

    private MOMCParameterTemplate    _originalTemplate;
    private MOMCParameterTemplate    _resultingTemplate;
    private int                    _eventID;

}
