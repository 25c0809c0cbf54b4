/*
 * Is the base for models that edit an existing selection rather than create one. It takes the
 * snippet and viewer from the parent model and keeps a zoom-adjusted copy of the area as it was
 * when editing began.
 */
package hu.briletix.pdfterminator.snippeteditor.selection.modification;

import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;
import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;

public abstract class ModificationModel extends AbstractSelectionPaintModel {
	/**
	 * Subclasses read this as the unchanging reference for the whole edit. It is built from
	 * originalArea after the superclass constructor has set that field.
	 */
	protected final ZoomedAreaSelection originalZoomed;

	public ModificationModel(AbstractSelectionPaintModel parentModel) {
		super(parentModel.getSnippet(), parentModel.getPdfViewer());
		originalZoomed = pdfViewer.getActualizedSelectionBasedOnZoom(originalArea);
	}
	
	@Override
	public boolean isNew() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
}
