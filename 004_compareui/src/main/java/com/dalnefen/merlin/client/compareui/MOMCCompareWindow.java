package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCRecordSelectionManagementInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Document window that shows the compare root panel for a thumb
 * selection manager.
 */
public class MOMCCompareWindow extends MODocWindow
	implements MOMCRecordSelectionManagementInterface {

	public static final String WINDOW_TITLE_PREFIX = "Comparing";
	public static final String WINDOW_TITLE_SINGULAR_SUFFIX = "item";
	public static final String WINDOW_TITLE_PLURAL_SUFFIX = "items";
    public MOMCCompareWindow() {
    	super();
    	_init();
    }
    
    public MOMCCompareWindow(GraphicsConfiguration gc) {
        super(gc);
        _init();
    }

    public MOMCConnectionInterface connection() {
        return connectionDocRealm().connection();
    }

    public MOMCConnectionDocRealm connectionDocRealm() {
        return MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }
    public void setWindowController(
    	MOMCDatabaseViewWindowControllerInterface winController) {
        _winController = winController;
    }
    
    public MOMCCompareRootPanel getCompareRootPanel() {
    	if (_compareRootPanel == null) {
    		_compareRootPanel = this.createCompareRootPanel();
    	}
    	return _compareRootPanel;
    }   
    
    public MOMCComparePanel getComparePanel() {
    	MOMCCompareRootPanel rootPanel = getCompareRootPanel();
    	if (null != rootPanel)
    		return getCompareRootPanel().getComparePanel();
    	return null;
    }
    
    public void configureStyle() {
      try {
    	MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
    	MOStyleInterface style = sMgr.getStyleForPath("panel.window");
    	style.addComponent(getContentPane());
        style.addComponent(this);
      } catch(MOStyleException se) {
    	se.printStackTrace();
      }
    }

	public MOMCArchiveSelectionManager getThumbSelectionManager() {
		return _thumbSelectionManager;
	}

	public MOMCArchiveSelectionManager getRecordSelectionManager() {
		return getThumbSelectionManager();
	}

	/**
	 * Setting the same manager again has no effect; a new manager removes the old root panel so a
	 * new one is built for it.
	 */
	public void setThumbSelectionManager(MOMCArchiveSelectionManager thumbSelMgr) {
		// a changed selection manager replaces the root panel; the panel
		// is only added if there is a selection manager.
		if (thumbSelMgr != _thumbSelectionManager) {
			if (_thumbSelectionManager != null) {
				removeCompareRootPanel();
			}
			_thumbSelectionManager = thumbSelMgr;
			if (thumbSelMgr != null) {
				addCompareRootPanelIfRequired();
			}
		}
	}
	/**
	 * For example, 1 item on server S gives "S - Comparing 1 item"; an empty localized prefix or
	 * suffix removes its separating space.
	 */
	public void customizeTitle(int itemCount) {
		String serverName = connectionDocRealm().connection().serverInfo().serverName();

		String prefix = uiRealm().localizer().localize(this, WINDOW_TITLE_PREFIX);
		String suffix = uiRealm().localizer().localize(this, ((itemCount == 1) ? WINDOW_TITLE_SINGULAR_SUFFIX :
			WINDOW_TITLE_PLURAL_SUFFIX));
		if (prefix.length() > 0) prefix += " ";
		if (suffix.length() > 0) suffix = " " + suffix;
		String newTitle = serverName + " - " + prefix + itemCount + suffix;
		this.setTitle(newTitle);
	}
	/* forwards to the status panel of the root panel.
	 */
	public void customizeThumbSelectionCounter(int item, int itemCount) {
		getCompareRootPanel().getStatusPanel().customizeThumbSelectionCounter(item, itemCount);
	}
	/**
	 * the thumb selection index shown by the status panel.
	 */
	public int getThumbSelectionIndex() {
  		return getCompareRootPanel().getStatusPanel().getThumbSelectionIndex();
	}	
	/* Overridden so that the root content panel will be contained within the
	 * document window.
	 *
	 * Overridden from MODocWindow
	 */
	@Override
	public void setUIRealm(MOUIRealm realm) {
		// The superclass realm must be set first, because createCompareRootPanel needs both a
		// realm and a selection manager.
		super.setUIRealm(realm);
		if (realm != null) {
			this.addCompareRootPanelIfRequired();
		} else {
			removeCompareRootPanel();
		}
	}


	@Override
	public Dimension getPreferredSize() {
		// Without a set preferred size, the window extends from its current position to the bottom
		// right edge of the usable screen, excluding taskbars, but is never smaller than 640x480.
		if (this.isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		/* otherwise, we have to do some work */
		GraphicsConfiguration gc = this.getGraphicsConfiguration();
		Rectangle gcBounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		/* the available bounds needs to be trimmed based on the insets */
		gcBounds.x += insets.left;
		gcBounds.y += insets.top;
		gcBounds.width -= (insets.left + insets.right);
		gcBounds.height -= (insets.top + insets.bottom);
		// For example, a 1920x1080 screen with a 40-pixel bottom inset and the window at (100, 50)
		// gives 1820x990.
		Dimension retVal = new Dimension(gcBounds.width - this.getX(),
				gcBounds.height - this.getY());
		// minimum size of 640x480
		if (retVal.width < 640)  {
			retVal.width = 640;
		}
		if (retVal.height < 480) {
			retVal.height = 480;
		}
		return retVal;
	}

	@Override
	protected void finalize() throws Throwable {
		/* drop the root panel and the selection manager */
		removeCompareRootPanel();
		_thumbSelectionManager = null;
		super.finalize();
	}

	protected void addCompareRootPanelIfRequired() {
		Container contentPane = this.getContentPane();
		// The content pane is used as the only holder of the root panel, so any other component
		// already added blocks it.
		if (contentPane.getComponentCount() == 0) {
			MOMCCompareRootPanel compRootPanel = this.getCompareRootPanel();
			if (compRootPanel != null)
				contentPane.add(compRootPanel);
		}
	}
	/**
	 * Creates the root panel only if there is both a UI realm and a
	 * thumb selection manager; otherwise returns null.
	 */
	protected MOMCCompareRootPanel createCompareRootPanel() {
		MOMCCompareRootPanel retVal = null;
		MOMCArchiveSelectionManager thumbSelMgr = getThumbSelectionManager();
		MOUIRealm uiRealm = uiRealm();
	  	if (thumbSelMgr != null && uiRealm != null) {
			retVal = new MOMCCompareRootPanel(uiRealm, getWindowController(), thumbSelMgr);
		}
	  	return retVal;
	}
	/**
	 * Removes the root panel from the content pane, so that it is
	 * created again when next needed.
	 */
	protected void removeCompareRootPanel() {
		Container contentPane = this.getContentPane();
		// The lookup is inside the count check, so an empty pane never creates a root panel here
		// just to remove it.
		if (contentPane.getComponentCount() > 0) {
			MOMCCompareRootPanel compRootPanel = this.getCompareRootPanel();
			contentPane.remove(compRootPanel);
			_compareRootPanel = null;
		}
	}
	
	private void _init() {
		configureStyle();
	}
	
	// Instance variables.
    private MOMCDatabaseViewWindowControllerInterface _winController;
	private MOMCArchiveSelectionManager _thumbSelectionManager;
	//the root panel on which the compare panel sits.
	private MOMCCompareRootPanel _compareRootPanel;
}
