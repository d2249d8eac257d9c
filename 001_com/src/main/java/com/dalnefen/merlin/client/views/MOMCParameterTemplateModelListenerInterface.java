package com.dalnefen.merlin.client.views;

/**
    Handles events generated from a MOMCParameterTemplateModel.
    @see MOMCParameterTemplateModel
    @see MOMCParameterTemplateModelEvent
*/

public interface MOMCParameterTemplateModelListenerInterface
{
    /**
     * A copy passes the source template as the original; a plain creation passes null.
     */
    public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent event);
    public void parameterTemplateWasDeleted(MOMCParameterTemplateModelEvent event);
    /**
     * Fired for a rename, in place of the create and delete events it replaces.
     */
    public void parameterTemplateWasTransformed(MOMCParameterTemplateModelEvent event);
}
