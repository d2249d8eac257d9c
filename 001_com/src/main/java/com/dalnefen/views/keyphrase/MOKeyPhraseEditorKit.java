/*
 * Supplies a view factory that gives every document element a key phrase view with vertical
 * layout. The factory is built on the first getViewFactory call and the same instance is returned
 * afterwards.
 */
package com.dalnefen.views.keyphrase;

import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class MOKeyPhraseEditorKit extends DefaultEditorKit {

	public Caret createCaret() {
		return super.createCaret();
	}

	public ViewFactory getViewFactory() {
		if (_viewFactory == null) {
			_viewFactory = new _ViewFactory(super.getViewFactory());
		}
		return _viewFactory;
	}

	private ViewFactory _viewFactory;

	private static class _ViewFactory implements ViewFactory {

		public _ViewFactory(ViewFactory wrapped) {
			_wrapped = wrapped;
		}

		/**
		 * The kind of element is not checked, so plain text leaves and recognized phrases get the
		 * same view class.
		 */
		public View create(Element element) {
			return new MOKeyPhraseEditorView(element);
		}

		private ViewFactory _wrapped;
	}
}
