/*
 * Keeps the snippet list, the current metric type and the registered listeners. It loads and saves
 * the list as XML through XStream. Each change calls refreshList and, where relevant,
 * selectedSnippet. Both post their listener calls to the Swing event thread with invokeLater, so
 * listeners run on that thread, in the order the calls were made.
 */
package hu.briletix.pdfterminator.snippeteditor.snippet;

import hu.briletix.pdfterminator.common.Area;
import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SnippetService {
	private final static Logger logger = Logger.getLogger(SnippetService.class);

	/**
	 * This is the single store of snippets. getAllSnippet returns a copy, so callers iterating
	 * over it are unaffected by later additions or removals.
	 */
	protected final List<Snippet> snippetList = new LinkedList<Snippet>();

	private List<SnippetListener> listeners = new LinkedList<SnippetListener>();
	private MetricType metricType = MetricType.POINT;
	/**
	 * Loading and saving share the same aliases, so a file written by saveSnippetsToFile can be
	 * read back by loadSnippetsFromFile.
	 */
	private final HashMap<String, Class> xStreamAliases = new HashMap<String, Class>();

	public SnippetService() {
		xStreamAliases.put("snippets", LinkedList.class);
		xStreamAliases.put("snippet", Snippet.class);
	}

	public Iterable<Snippet> getAllSnippet() {
		return new ArrayList<Snippet>(snippetList);
	}

	/**
	 * The incoming snippet's pattern, data source type, area metric type and name are overwritten.
	 * An area at x=12, y=30 is named "New Snippet: 12:30". The list refresh is queued before the
	 * selection, so listeners see the new entry first.
	 */
	public void addSnippet(Snippet newSnippet, final Object source) {
		logger.trace("Meghívjuk a snippet hozzáadást");

		logger.debug("Nincs még ilyen szelekció");
		newSnippet.setPatternString("(?sm)(.*).*");
		newSnippet.setDataSourceType(Snippet.DataSourceType.AREA);
		newSnippet.getArea().setType(metricType);
		newSnippet.setName("New Snippet: " + newSnippet.getArea().getX() + ":" + newSnippet.getArea().getY());
		snippetList.add(newSnippet);
		refreshList(source);
		selectedSnippet(newSnippet, source, metricType);
	}

	/**
	 * The listener list is read when the runnable runs, not when it is posted.
	 */
	public void refreshList(Object source) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				listeners.stream().forEach(s -> s.listChanged(source));
			}

		});
	}

	public void selectSnippet(Snippet snippet, Object source) {
		selectedSnippet(snippet, source, metricType);
	}

	/**
	 * The snippet can be null, as when removeSnippetWhenExist empties the list.
	 */
	public void selectedSnippet(final Snippet snippet, final Object source, final MetricType type) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				listeners.stream().forEach(s -> s.snippetSelectionHappend(snippet, source, type));
			}

		});
	}

	public void addListener(SnippetListener listener) {
		listeners.add(listener);
	}

	public void removeAreaWhenExist(Snippet snippet, final Object source) {
		removeSnippetWhenExist(snippet, source);
	}

	/**
	 * A null snippet does nothing. Otherwise, after removal, the first remaining snippet is
	 * selected, or null when none remains. This happens even if the snippet was not in the list.
	 */
	void removeSnippetWhenExist(Snippet snippet, final Object source) {
		if (snippet != null) {
			snippetList.remove(snippet);

			refreshList(source);

			if (snippetList.size() > 0) {
				snippet = snippetList.get(0);
			} else {
				snippet = null;
			}

			selectedSnippet(snippet, source, metricType);
		}
	}

	void save(final Snippet snippet, final Object source) {
		refreshList(source);
	}

	/**
	 * The area is replaced before notifying, so listeners receive the snippet with its new area.
	 */
	public void saveSelectedArea(final Snippet snippet, final Area area, final Object source) {
		snippet.setArea(area);

		refreshList(source);
		selectedSnippet(snippet, source, metricType);
	}

	/**
	 * The current list is cleared only after loading succeeds and every loaded snippet's init()
	 * returns. A failure leaves the existing list untouched, and the exception is logged and
	 * rethrown.
	 */
	void loadSnippetsFromFile(File file) throws Exception {
		try {
			XStreamWrapper xStreamWrapper = new XStreamWrapper(file, xStreamAliases);
			xStreamWrapper.getXstream().ignoreUnknownElements();
			List<Snippet> loadedSnippetList = (List<Snippet>) xStreamWrapper.load();
			loadedSnippetList.forEach(s -> s.init());
			snippetList.clear();
			snippetList.addAll(loadedSnippetList);
			refreshList(this);
		} catch (final Exception e) {
			logger.error("Load xml error", e);
			throw e;
		}
	}

	File saveSnippetsToFile(File file) throws Exception {
		try {
			// The check is case-sensitive, so "a.XML" becomes "a.XML.xml". The caller gets back
			// the file actually written.
			if (!file.getAbsolutePath().endsWith(".xml")) {
				file = new File(file.getAbsolutePath() + ".xml");
			}
			XStreamWrapper xStreamWrapper = new XStreamWrapper(file, xStreamAliases);
			xStreamWrapper.save(snippetList);

			return file;
		} catch (final Exception e) {
			logger.error("Save xml error", e);
			throw e;
		}
	}

	/**
	 * Every existing area is switched to the new type. Snippets added later pick it up through
	 * addSnippet, since that reads this field.
	 */
	void setMetricType(final MetricType metricType) {
		snippetList.stream().forEach(snippet -> snippet.getArea().setType(metricType));
		refreshList(this);
		this.metricType = metricType;
	}

	MetricType getMetricType() {
		return metricType;
	}

}
