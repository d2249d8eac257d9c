/*
 * Builds keyword combo-box editors for batch editing whose list always opens with a clear-value
 * entry ahead of the keyword values. The nested creator returns one of these editors for each
 * parameter it is given, and the editor's createComboBoxModel override supplies the inner model
 * instead of the inherited one. That model is an inner class so it can reach the outer editor's
 * realm. It uses that realm when it lazily builds the clear-value node through the batch-edit
 * controller's shared factory.
 */
package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCKeywordComboBoxModel;
import com.dalnefen.merlin.client.views.MOMCKeywordParameterValueEditorComboBox;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterValueInterface;
import com.dalnefen.views.parameter.MOParameterValuePropertyNode;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;

public class MOMCBatchEditKeywordParameterValueEditorComboBox extends MOMCKeywordParameterValueEditorComboBox
{
    public static class BatchEditCreator extends MOMCKeywordParameterValueEditorComboBox.Creator
    {
        public BatchEditCreator(MOUIRealm uiRealm, MOMCConnectionInterface connection)
        {
            super(uiRealm, connection);
        }
        public JComponent createValueEditorForParameter(MOParameterInterface param)
        {
            return new MOMCBatchEditKeywordParameterValueEditorComboBox(uiRealm(), param, connection());
        }
    }

    public class BatchEditComboBoxModel extends MOMCKeywordComboBoxModel
    {
        /**
         * Built on first request and then reused, so every call to getClearValueParameterValue on
         * one model hands back the same clear-value object.
         */
        private MOParameterValuePropertyNode _clearFieldNode;

        public BatchEditComboBoxModel(MOMCConnectionInterface connection)
        {
            super(connection);
        }

        public MOParameterValueInterface getClearValueParameterValue()
        {
            if (_clearFieldNode == null) {
                MOPropertyNode propNode = MOMCBatchEditParameterSetController.createClearValuePropertyNode(MOMCBatchEditKeywordParameterValueEditorComboBox.this.uiRealm());
                _clearFieldNode = new MOParameterValuePropertyNode(MOMCBatchEditKeywordParameterValueEditorComboBox.this.uiRealm(), propNode);
            }
            return _clearFieldNode;
        }

        public Object getElementAt(int index)
        {
            //the clear-value entry always comes first, ahead of the keyword values
            return index == 0 ? getClearValueParameterValue() : super.getElementAt(index - 1);
        }

        public int getSize()
        {
            // One extra slot holds the clear-value entry: a keyword list of 3 values reports a
            // size of 4, and index 1 maps to keyword index 0.
            return super.getSize() + 1;
        }
    }

    public MOMCBatchEditKeywordParameterValueEditorComboBox(MOUIRealm uiRealm, MOParameterInterface param, MOMCConnectionInterface connection)
    {
        super(uiRealm, param, connection);
        _init();
    }

    protected ComboBoxModel createComboBoxModel()
    {
        return new BatchEditComboBoxModel(connection());
    }

    private void _init()
    {
    }
}
