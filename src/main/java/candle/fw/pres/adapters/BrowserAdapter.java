package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.pres.PresentationAdapter;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A view of HTML pages: it shows its home page and follows the links clicked.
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

	public BrowserAdapter(String url) {
		home = url;
		page = new JEditorPane();
		page.setEditable(false);
		page.addHyperlinkListener(this);
		panel = new BrowserPanel();
		panel.add(new JScrollPane(page), BorderLayout.CENTER);
	}

	/**
	 * Takes the definition, if there is one.
	 */
	public Object initialize(MutablePBased definition) throws InvalidObjException {
		if (definition != null)
			super.initialize(definition);
		return this;
	}

	public Object getComponent() {
		return panel;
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
		// TODO(#15): the history of the pages shown, and the workspace view's browsing.
		try {
			if (url == null)
				page.setText("");
			else
				page.setPage(new URL(url));
		} catch (IOException e) {
			page.setText(e.toString());
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
			gotoLocation(e.getURL().toString());
	}

	public void cleanup() {
		super.cleanup();
		page.removeHyperlinkListener(this);
	}
}
