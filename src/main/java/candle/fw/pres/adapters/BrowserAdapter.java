package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.CNPGlobalAppContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * A view of HTML pages: it shows its home page and follows the links clicked.
 * As a view of a workspace its home page is the "URL" of its state, which a
 * location field above the page shows and changes; a URL without a host is
 * one of the portal server's pages.
 */
public class BrowserAdapter extends PresentationAdapter implements HyperlinkListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The component of a BrowserAdapter.
	 */
	public class BrowserPanel extends JPanel {
		BrowserPanel() {
			super(new BorderLayout());
		}

		public BrowserAdapter getAdapter() {
			return BrowserAdapter.this;
		}
	}

	private String home;

	private transient JEditorPane page;

	private transient BrowserPanel panel;

	private transient JTextField location;

	private transient AdapterMouseListener pageMouseListener;

	/**
	 * Makes a view of a workspace; initialize gives it its home page.
	 */
	public BrowserAdapter() {
		// No home page until initialize, so the page stays empty.
		this(null);
	}

	public BrowserAdapter(String url) {
		home = url;
		page = new JEditorPane();
		page.setEditable(false);
		page.addHyperlinkListener(this);
		panel = new BrowserPanel();
		panel.add(new JScrollPane(page), BorderLayout.CENTER);
	}

	/**
	 * Takes the definition, if there is one: the view of a workspace, whose home
	 * page is the "URL" of its state, gets a location field.
	 */
	public Object initialize(MutablePBased definition) throws InvalidObjException {
		// Without a definition there is no state and no location field, and the home page stays
		// the one given.
		if (definition != null) {
			super.initialize(definition);
			home = (String) getState().getProperty("URL");
			location = new JTextField();
			location.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pressing Enter in the field makes its text the home page, stores it in the
					// state and marks the workspace changed.
					home = location.getText();
					getState().putProperty("URL", home);
					if (getWorkspace() != null)
						getWorkspace().setWorkspaceChanged(true);
					goHome();
				}
			});
			panel.add(location, BorderLayout.NORTH);
		}
		return this;
	}

	public Object getComponent() {
		return panel;
	}

	/**
	 * Listens to the mouse on the page too, which covers the panel.
	 */
	public void registerComponentListeners() {
		super.registerComponentListeners();
		// The guard keeps the page from getting a second listener when registration is repeated.
		if (pageMouseListener == null) {
			pageMouseListener = new AdapterMouseListener();
			page.addMouseListener(pageMouseListener);
		}
	}

	public void deregisterComponentListeners() {
		super.deregisterComponentListeners();
		page.removeMouseListener(pageMouseListener);
		pageMouseListener = null;
	}

	/**
	 * Shows the home page.
	 */
	public void updateComponentFromState() {
		goHome();
	}

	public void goHome() {
		gotoLocation(home);
	}

	/**
	 * Shows the page of the URL; an empty page if there is none.
	 */
	public void gotoLocation(String url) {
		try {
			if (url == null)
				page.setText("");
			else {
				String server = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus");
				// With the cnp.http.url.DataBus property set, a relative URL is resolved against
				// that server, while an absolute URL keeps its own host.
				URL target = (server == null) ? new URL(url) : new URL(new URL(server), url);
				((AbstractDocument) page.getDocument()).setAsynchronousLoadPriority(-1);
				page.setPage(target);
				// The field shows the resolved URL, not the text typed.
				if (location != null)
					location.setText(target.toString());
			}
		} catch (IOException e) {
			// Clearing the stream description lets a retry of the same URL load again instead of
			// counting as the page already shown.
			page.getDocument().putProperty(Document.StreamDescriptionProperty, null);
			page.setText(e.toString());
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only activated links are followed; hovering does nothing. Following a link does not
		// change the home page.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
			gotoLocation(e.getURL().toString());
	}

	public void cleanup() {
		super.cleanup();
		page.removeHyperlinkListener(this);
	}
}
