/*
 * Filtered tree controller for projects. It pairs the projects editor controller with the projects
 * filter combo box controller and passes both to the base class unchanged.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilteredTreeController;

public class MOMCProjectsFilteredTreeController extends MOMCAbstractFilteredTreeController {

    public MOMCProjectsFilteredTreeController(
                MOMCProjectsEditorController viewController,
                MOMCProjectsFilterComboBoxController filterController) {
        super(viewController, filterController);
        _init();
    }

    private void _init() {
    }
}
