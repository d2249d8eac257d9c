/*
 * Lets a caller tell an output-fields component whether to embed a scroll pane.
 */
package com.dalnefen.merlin.client.outputui;

public interface MOMCEmbeddableOutputFieldsInterface
{
    void setShouldEmbedScrollPane(boolean shouldEmbed);
}
