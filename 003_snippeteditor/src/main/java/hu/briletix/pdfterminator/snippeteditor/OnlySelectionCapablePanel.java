/*
 * Draws every snippet's area as a rectangle with a name label over the PDF page and turns mouse
 * presses, drags and releases into selection changes. Areas are stored unzoomed and converted
 * through the viewer's current zoom on each paint and hit test. Selection state lives in the
 * SelectionService obtained for the viewer, while storage and notification go through
 * SnippetService, always with this panel as the source. Listener callbacks ignore events whose
 * source is this panel and repaint on the others. The snippet service must be set, through
 * injection plus afterPropertiesSet or through setSnippetService, before painting or mouse
 * handling, since both use it.
 */
package hu.briletix.pdfterminator.snippeteditor;

import hu.briletix.pdfterminator.common.MetricType;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.snippeteditor.pdf.IPdfViewer;
import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;
import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;
import hu.briletix.pdfterminator.snippeteditor.selection.AreaTooSmallException;
import hu.briletix.pdfterminator.snippeteditor.selection.ModificationPointData;
import hu.briletix.pdfterminator.snippeteditor.selection.SelectionService;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetListener;
import hu.briletix.pdfterminator.snippeteditor.snippet.SnippetService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.annotation.Resource;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class OnlySelectionCapablePanel extends JComponent implements PdfViewStateChangedListener,MouseListener,MouseMotionListener,SnippetListener{
	
	private static final Logger logger=Logger.getLogger(OnlySelectionCapablePanel.class);
	
	/**
	 * Padding in pixels between the label text and the edges of its filled background box.
	 */
	private static final int TEXT_DRAW_MARGIN=1;


	private static final int TEXT_DRAW_OFFSET_Y=0;


	private static final int TEXT_DRAW_OFFSET_X=0;


	/**
	 * Horizontal reach of the triangular tips on both sides of the label box; the text start is
	 * also shifted right by this amount.
	 */
	private static final int TEXT_BACKGROUND_TRIANGLE_WIDTH = 7;
	
	
	/**
	 * Only assigned here; registration as a listener happens separately in afterPropertiesSet.
	 */
	@Resource
	private SnippetService snippetService;
	
	private SelectionService selectionService;

	private final IPdfViewer pdfViewer;
	
	/**
	 * Outline and label colour for every snippet except the selected one, which is drawn in blue.
	 */
	private Color selectedColor=Color.RED;
	
	/**
	 * Side length of the square handle drawn at each modification point; plus one, it is also the
	 * hit tolerance in modificationPointIsAround.
	 */
	private static final int CIRCLE_WITH = 6;
	
	public OnlySelectionCapablePanel(IPdfViewer pdfViewer) throws IOException {
		selectionService =SelectionService.getInstance(pdfViewer);
		setBackground(null);
		
		// The panel is its own mouse listener, so all press, drag and release handling happens in
		// the methods below.
		addMouseListener (this);
		addMouseMotionListener(this);
		
		this.pdfViewer = pdfViewer;

		setFocusable(true);
		
		setLayout(null);
	}
	
	/**
	 * Needs snippetService to be set already; setSnippetService calls this right after assigning
	 * it.
	 */
	public void afterPropertiesSet(){
		 snippetService.addListener(this);
	}



	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Snippets are drawn in the order getAllSnippet returns them, so later ones paint over
		// earlier ones.
		for(Snippet snippet : snippetService.getAllSnippet()){
			paintASelection(g, snippet);
		}
	}

	private void paintASelection(Graphics g, Snippet snippet) {
		
		ZoomedAreaSelection zselection = pdfViewer.getActualizedSelectionBasedOnZoom(snippet.getArea());
		// A copy of the Graphics is used so the dashed stroke and colours do not leak into the
		// next snippet; it is disposed at the end.
		Graphics2D g2d =(Graphics2D)  g.create();
		
		if (selectionService.getSelection()!=null && selectionService.getSelection().getSnippet().equals(snippet)){
			// Selected snippet: 2 px blue line with 4 px dashes and gaps, plus handles at its
			// modification points.
			Stroke dashed = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f,new float[]{4f},0f);
			g2d.setStroke(dashed);
			
			g2d.setColor(Color.BLUE);
			paintCorners(g2d, selectionService.getSelection());
		}else{
			g2d.setColor(selectedColor);
		}
		
		g2d.drawRect(Math.round(zselection.getX()), Math.round(zselection.getY()), Math.round(zselection.getWidth()), Math.round(zselection.getHeight()));
		// The label background reuses the current outline colour, so selected and unselected
		// labels match their rectangles.
		drawFilledTitleText(zselection, g, snippet, g2d);
		g2d.dispose();
	} 

	private void drawFilledTitleText(ZoomedAreaSelection zselection, Graphics g, Snippet snippet, Graphics2D g2d) {
		// The baseline sits 16 px below the area's bottom edge. For x=10, y=20, height=30 this
		// gives baseline y=66 and text x=10+7+0+1=18.
		int stringStartPointY = Math.round(zselection.getY() + zselection.getHeight() + TEXT_DRAW_OFFSET_Y + 16f);
		int stringStartPointX = Math.round(zselection.getX()) + TEXT_BACKGROUND_TRIANGLE_WIDTH+ TEXT_DRAW_OFFSET_X+TEXT_DRAW_MARGIN;
		FontMetrics metrics = g.getFontMetrics();
		drawTextBackround(metrics, snippet, stringStartPointX,stringStartPointY, g2d);
		// Text colour contrasts with the fill: red gives brightness sqrt(255²·0.241)≈125, below
		// 130, so the text is white.
		g2d.setColor(brightness(g2d.getColor())<130?Color.WHITE:Color.BLACK);
		g2d.drawString(snippet.getName(), stringStartPointX, stringStartPointY);
	}

	private void drawTextBackround(FontMetrics metrics, Snippet snippet, int stringStartPointX, int stringStartPointY, Graphics2D g2d) {
		int drawWidth = metrics.stringWidth(snippet.getName());
		int drawHeidht = metrics.getHeight();
		int rectStartX=stringStartPointX-TEXT_DRAW_MARGIN;
		// The box top is the baseline minus the margin and the font height, plus 2. With baseline
		// 66 and height 15 the box runs from y=52 with height 17.
		int rectStartY=stringStartPointY-TEXT_DRAW_MARGIN-drawHeidht+2;
		int rectWidth=drawWidth+2*TEXT_DRAW_MARGIN;
		int rectHeight = drawHeidht+2*TEXT_DRAW_MARGIN;
		g2d.fillRect(rectStartX, rectStartY, rectWidth, rectHeight);
		
		// Left tip: the vertical edge lies along the box's left side, and the point sticks out 7
		// px at the top-left corner.
		int[] x = {rectStartX, rectStartX-TEXT_BACKGROUND_TRIANGLE_WIDTH, rectStartX};
		int[] y = {rectStartY, rectStartY, rectStartY+rectHeight};
		g2d.fillPolygon(x, y, 3);
		
		// Right tip mirrors the left one at the top-right corner.
		x=new int[]{rectStartX+rectWidth, rectStartX+rectWidth, rectStartX+rectWidth+TEXT_BACKGROUND_TRIANGLE_WIDTH};
		y=new int[]{rectStartY, rectStartY+rectHeight,rectStartY};
		g2d.fillPolygon(x, y, 3);
	
	}

	/**
	 * Weighted perceived brightness; the weights sum to 1, so the result ranges from 0 for black
	 * to 255 for white.
	 */
	private static int brightness(Color c) {
	    return (int) Math.sqrt(
	      c.getRed() * c.getRed() * .241 + 
	      c.getGreen() * c.getGreen() * .691 + 
	      c.getBlue() * c.getBlue() * .068);
	}
	
	private void paintCorners(Graphics2D g2d, AbstractSelectionPaintModel selection) {
		for(ModificationPointData cornerPoint : selection.getModificationPoints()){
			// Each handle is a square centred on the point, with the coordinates truncated to int.
			g2d.fillRect(((int)cornerPoint.getX())-(CIRCLE_WITH/2),((int) cornerPoint.getY())-(CIRCLE_WITH/2),CIRCLE_WITH,CIRCLE_WITH);
		}
		
	}

	/**
	 * Both arguments are ignored; switching pages only drops the current selection.
	 */
	public void setPage(int pageIndex, boolean setPageSize) {
		
		selectionService.noSelection();
	}

	

	/**
	 * Handle hits take priority and start a modification. A click inside the already selected
	 * snippet only repaints, and a click inside another snippet selects it. A click anywhere else
	 * creates a new snippet at the point.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
		logger.debug("mousePressed called");
		if (selectionService.hasSelection()){
			ModificationPointData data = modificationPointIsAround(selectionService.getSelection(),e.getPoint());
			if (data!=null){
				selectionService.modification(data.getModel());
				// The press point starts a move, so the area follows the mouse from here on.
				data.getModel().handleNewPoint(e.getPoint());
				return;
			}
		}
		// Takes the first snippet, in list order, whose zoomed area contains the point.
		Snippet foundedSnippet = getSelectionOnThisPoint(e.getPoint());
				
		if (foundedSnippet!=null
			&& selectionService.getSelection()!=null
			&& foundedSnippet.equals(selectionService.getSelection().getSnippet())
			){
			
			logger.debug("nincs talált terület, vagy ugyan az, ami eddig is ki van jelölve");
			repaint();
			return;
		}

		if (foundedSnippet!=null){
			logger.debug("Van talált terület, így meglévőt jelöltünk ki");
			selectionService.onlySelection(foundedSnippet);
			snippetService.selectSnippet(foundedSnippet,this);
			repaint();
			return;
		}
		

		
		logger.debug("Kezdeti pontok rendben. Létrehozunk újat");
		Snippet newSnippet =selectionService.createNewSelection(e.getPoint());
		
		// When createNewSelection returns null, nothing is stored, but the panel still repaints.
		if (newSnippet!=null) {
			logger.debug("Létrehozás sikeres, elmentjük");
			snippetService.addSnippet(newSnippet,this);
			logger.debug("Mentés sikeres");
		}
		
		repaint();
	}




	@Override
	public void mouseDragged(MouseEvent e) {
		// Drags do nothing without a selection or on a read-only one.
		if (!selectionService.hasSelection() || selectionService.getSelection().isReadOnly()){
			logger.debug("Egér tartás. Nincs szelekció, vagy csak olvasható");
			return;
		}
		
		 try {
			selectionService.getSelection().addPoint(e.getPoint());
		} catch (AreaTooSmallException e1) {
			// A too-small intermediate area is simply skipped; the finally block still repaints.
			return;
		}finally{
			repaint();
		}
	}
	
	
	private Snippet getSelectionOnThisPoint(Point point){
		for(Snippet snippet : snippetService.getAllSnippet()){
			ZoomedAreaSelection zarea= pdfViewer.getActualizedSelectionBasedOnZoom(snippet.getArea());
			// Edges count as inside.
			if (SelectionUtils.isPointOnArea(point, zarea)){
				return snippet;
			}
		}
		return null;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	/**
	 * Release finalizes the area and saves it. If it is too small, a newly created snippet's area
	 * is removed, while an existing snippet is left unsaved. Either way the service returns to
	 * plain selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (selectionService.hasSelection() && !selectionService.getSelection().isReadOnly()){
				
			try {
				selectionService.getSelection().finalizeWithPoint(e.getPoint());
				snippetService.saveSelectedArea(selectionService.getSelection().getSnippet(),selectionService.getSelection().getArea(),this);
			} catch (AreaTooSmallException ex) {
				logger.debug("Nem megfelelő a kijelölés mérete, így elvetjük");
				if (selectionService.getSelection().isNew()){
					snippetService.removeAreaWhenExist(selectionService.getSelection().getSnippet(),this);
				}
				
			}
			
			
			
			
			selectionService.makeOnlySelected();
			repaint();
			return;
		}else{
			logger.debug("Módosítás nem, megdélyezett. Egér kattintás vége nincs kezelve");
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!selectionService.hasSelection()) return;
		ModificationPointData data = modificationPointIsAround(selectionService.getSelection(),e.getPoint());
		if (data!=null){
			// The cursor is set on the parent container, not on this overlay.
			getParent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}else{
			getParent().setCursor(Cursor.getDefaultCursor());
		}
		
	}

	/**
	 * A point counts as near when it is within 7 px on each axis, giving a 15×15 box, and the
	 * first such point wins. With a handle at (100,50), the mouse at (106,43) hits and (108,50)
	 * misses.
	 */
	private ModificationPointData modificationPointIsAround(AbstractSelectionPaintModel selection, Point point) {
		for(ModificationPointData data : selection.getModificationPoints()){
			if (Math.abs(point.getX()-data.getX())<=(CIRCLE_WITH+1)
				&& Math.abs(point.getY()-data.getY())<=(CIRCLE_WITH+1)	
				){
				return data;
			}
		}
		return null;
	}

	
	@Override
	public void snippetSelectionHappend(Snippet snippet,Object source, MetricType type) {
		// Skips events this panel raised itself, since its own selection state is already current.
		if (source.equals(this)){
			return;
		}
		logger.debug("selection ahppened");
		// A null snippet (the last one was removed) clears the selection.
		if (snippet == null) {
			selectionService.noSelection();
		} else {
			selectionService.onlySelection(snippet);
		}
		invalidate();
		repaint();
		
	}


	@Override
	public void listChanged(Object source) {
		// Same self-source filter as for selection events.
		if (source.equals(this)){
			return;
		}
		logger.debug("List changed. Refresh");
		invalidate();
		repaint();
	}

	public void setSnippetService(SnippetService snippetService) {
		this.snippetService = snippetService;
		// Setting the service also subscribes this panel to it.
		afterPropertiesSet();
	}
	
	@Override
	public void pageSizeChanged(Dimension dim) {
		// Sets both the current and preferred size so the overlay matches the page dimension it is
		// given.
		setSize(dim);
		setPreferredSize(dim);
		
	}

	@Override
	public void pageNumberChanges(int total, int actual) {
	}

	/**
	 * Nothing to do here, because paint and hit tests convert every area through the viewer's
	 * current zoom.
	 */
	@Override
	public void zoomValueChanged(int zoom) {
	}

	
	/**
	 * Affects only unselected snippets.
	 */
	public void setSelectedColor(Color color){
		this.selectedColor=color;
		invalidate();
		repaint();
	}
	

	public Color getSelectedColor(){
		return selectedColor;
	} 

}
