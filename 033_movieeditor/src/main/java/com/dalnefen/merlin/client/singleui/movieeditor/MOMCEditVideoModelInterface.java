package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCEditCategoryInterface;

/**
* A MOMCEditVideoModel extends the MOMCEditItemModelInterface with access
* to the active edit categories.
*/

public interface MOMCEditVideoModelInterface extends MOMCEditItemModelInterface
{
    /**
     * Categories currently in use, for colouring and filtering edits.
     */
    public MOMCEditCategoryInterface[] getActiveCategories();
}
