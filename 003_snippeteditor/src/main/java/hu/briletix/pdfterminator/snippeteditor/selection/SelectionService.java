/*
 * Keeps the one active selection model for the editor and switches it between a new drawing
 * selection, a plain selection of an existing snippet, and a modification model given from
 * outside.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.IPdfViewer;
import hu.briletix.pdfterminator.snippeteditor.selection.modification.ModificationModel;

import java.awt.Point;

/**
 * Holds the single current selection of one viewer; a call with another viewer (the editor opened
 * again) starts a new service for that viewer.
 */
public class SelectionService {

	/**
	 * Shared by all callers; replaced whenever another viewer is passed, which drops the previous
	 * selection.
	 */
	private static SelectionService instance;

	public static SelectionService getInstance(final IPdfViewer pdfViewer)
	{
		if (instance == null || instance.pdfViewer != pdfViewer)
		{
			instance = new SelectionService(pdfViewer);
		}
		return instance;
	}

	private final IPdfViewer pdfViewer;
	private AbstractSelectionPaintModel selection;

	private SelectionService(final IPdfViewer pdfViewer)
	{
		this.pdfViewer = pdfViewer;
	}

	public AbstractSelectionPaintModel getSelection()
	{
		return selection;
	}

	public void noSelection()
	{
		selection = null;
	}

	public boolean hasSelection()
	{
		return selection != null;
	}

	public void onlySelection(final Snippet snippet)
	{
		selection = new SimpleSelection(snippet, pdfViewer);
	}

	public void makeOnlySelected()
	{
		// A plain selection is kept as it is; any other kind is rebuilt as plain for the same
		// snippet. Requires a current selection.
		if (selection instanceof SimpleSelection) { return; }
		onlySelection(selection.getSnippet());
	}

	/**
	 * The new snippet gets the zero-size rectangle that the constructor computed, converted to
	 * document units.
	 */
	public Snippet createNewSelection(final Point point) {
		final Snippet snippet = new Snippet();
		selection = new NewSnippetSelection(snippet, point, this.pdfViewer);
		snippet.setArea(selection.getArea());
		return snippet;
	}

	/**
	 * The model becomes the active selection, so later points go to it.
	 */
	public void modification(final ModificationModel model) {
		selection = model;
	}

}
