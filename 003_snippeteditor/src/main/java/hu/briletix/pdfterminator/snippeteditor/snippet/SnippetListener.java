/*
 * Receives notifications from the snippet service when a snippet is selected or the snippet list
 * changes.
 */
package hu.briletix.pdfterminator.snippeteditor.snippet;

import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.common.Snippet;

public interface SnippetListener {

	public abstract void snippetSelectionHappend(Snippet snippet, Object source, MetricType type);

	public abstract void listChanged(Object source);

}
