package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Owns the application's about window: the application icon, name, version (read from the
 * version resource by MOMCCliProgram) and copyright. The window is built once and reused; its
 * content pane also serves as the start-up splash (see MOMCAppRealm.loadDocumentWindowClasses),
 * which borrows it and puts it back.
 */
public class MOMCAboutController extends MOUIRealmOwner
{
	public static final String ABOUT_WINDOW_TITLE = "About";
	public static final String VERSION_TEXT = "Version";
	public static final String COPYRIGHT_TEXT = "Copyright";

	public MOMCAboutController(MOMCAppRealm appRealm)
	{
		super(appRealm);
	}

	public MOMCAppRealm appRealm()
	{
		return (MOMCAppRealm)uiRealm();
	}

	/**
	 * Shows the about window centred on the screen, or brings it to the front when it is
	 * already showing.
	 */
	public void showAbout(Object sender)
	{
		MOWindow window = aboutWindow();
		if (window == null)
			return;

		if (!window.isVisible())
		{
			// Packed again so that getCenteredWindowLocation centres on the current size. The
			// splash borrows the content pane, so the content may have changed since the window
			// was last shown.
			window.pack();
			window.setLocation(getCenteredWindowLocation(window));
			window.setVisible(true);
		}
		// Runs whether or not the window was already showing, so a second call raises a window
		// that is hidden behind others.
		window.toFront();
	}

	/**
	 * Returns the about window, built on first use. Any failure is printed and the window stays
	 * null, so the next call tries again.
	 */
	public MOWindow aboutWindow()
	{
		if (_aboutWindow == null)
		{
			try
			{
				MOMCAppRealm appRealm = appRealm();
				MOWindow window = (MOWindow)appRealm.windowManager().newWindowOfClass(MOWindow.class);
				window.setUIRealm(appRealm);
				window.setTitle(getWindowTitle());
				window.setResizable(false);
				window.setContentPane(createAboutPanel());
				window.pack();
				// Assigned only after every step has succeeded, so a half-built window is never
				// kept.
				_aboutWindow = window;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return _aboutWindow;
	}

	/* ---------------------- protected methods --------------------------- */

	protected String getWindowTitle()
	{
		MOMCAppRealm appRealm = appRealm();
		String appName = appRealm.getApplicationName();
		String title = appRealm.localizer().localize(this, ABOUT_WINDOW_TITLE);
		// For example, the title "About" and the application name "Viewer" give "About Viewer".
		// Without a name, the bare localized title is used.
		return (appName != null) ? title + " " + appName : title;
	}

	/**
	 * Builds the window's content: the application icon on the left, and on the right the
	 * program name, its version and the copyright line, e.g. "Version 5.2.1" and
	 * "Copyright \u00A9 2021 Example Software Co.". A version that could not be read is left out.
	 */
	protected JComponent createAboutPanel()
	{
		MOMCAppRealm appRealm = appRealm();
		MOMCCliProgram program = appRealm.cliProgram();

		JPanel retVal = new JPanel(new BorderLayout(24, 0));
		retVal.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 32));
		configureStyle(retVal);

		Image appIcon = appRealm.getApplicationIcon();
		if (appIcon != null)
			retVal.add(new JLabel(new ImageIcon(appIcon)), BorderLayout.WEST);

		Box textBox = new Box(BoxLayout.Y_AXIS);
		textBox.add(Box.createVerticalGlue());

		String appName = appRealm.getApplicationName();
		// Falls back to the program's own name when the realm has no application name.
		if (appName == null)
			appName = program.programName();
		JLabel nameLabel = new JLabel(appName);
		Font font = nameLabel.getFont();
		// The name label's default font is made bold and 8 points larger: 12 pt becomes 20 pt
		// bold.
		nameLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 8f));
		_addLine(textBox, nameLabel);

		String version = program.programVersion();
		// A null or blank version leaves out both the strut and the line, so no empty gap appears.
		if (version != null && version.trim().length() > 0)
		{
			textBox.add(Box.createVerticalStrut(8));
			_addLine(textBox, new JLabel(appRealm.localizer().localize(this, VERSION_TEXT) + " " + version.trim()));
		}

		textBox.add(Box.createVerticalStrut(16));
		JLabel copyrightLabel = new JLabel(appRealm.localizer().localize(this, COPYRIGHT_TEXT)
											+ " \u00A9 " + program.programCopyrightYear()
											+ " " + program.organizationName());
		// Derived from the name label's original font, not the bold one: 12 pt gives 11 pt plain.
		copyrightLabel.setFont(font.deriveFont(font.getSize2D() - 1f));
		_addLine(textBox, copyrightLabel);

		textBox.add(Box.createVerticalGlue());
		retVal.add(textBox, BorderLayout.CENTER);
		return retVal;
	}

	/**
	 * Gives the panel the theme's "panel" style, as other panels of the application have.
	 */
	protected void configureStyle(JComponent panel)
	{
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
			style.addComponent(panel);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}

	protected Point getCenteredWindowLocation(MOWindow window)
	{
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle bounds = gc.getBounds();
		Dimension size = window.getSize();
		// Centres the window on the screen it is on. A window larger than that screen gets
		// negative offsets and overhangs both sides equally.
		return new Point(bounds.x + (bounds.width - size.width) / 2,
									bounds.y + (bounds.height - size.height) / 2);
	}

	/* ---------------------- private methods --------------------------- */

	private void _addLine(Box textBox, JComponent line)
	{
		// BoxLayout places children by their alignmentX. Every line uses LEFT_ALIGNMENT so that
		// the lines do not shift against each other.
		line.setAlignmentX(Component.LEFT_ALIGNMENT);
		textBox.add(line);
	}

	private MOWindow _aboutWindow;
}
