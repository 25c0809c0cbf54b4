package hu.briletix.pdfterminator.common;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class PdfBox2Utils {
	
	/**
	 * Writes the text at (X, Y) and wraps it at word boundaries to paragraphWidth. Each new line
	 * moves down by the font's bounding-box height.
	 */
	public static void wrapText(float X, float Y, float paragraphWidth, 
		String text, PDPageContentStream pc, PDFont font, float fontSize) throws IOException {
		
		// Split words based on zero-width break to maintain words. Text is checked
		// everytime for text width exceeding the paragraph width provided.
		String[] split = text.split("(?<=[\\W])");
		
		//Possible Wrap points
		int[] possibleWrapPoints = new int[split.length];
		// These are cumulative end offsets of the pieces. For example, "ab cd" splits into "ab "
		// and "cd", giving offsets 3 and 5.
		possibleWrapPoints[0] = split[0].length();
		for (int i = 1; i < split.length; i++) {
			possibleWrapPoints[i] = possibleWrapPoints[i - 1] + split[i].length();
		}
		
		pc.beginText();
		pc.setFont(font, fontSize);
		pc.setNonStrokingColor(Color.BLACK);		
		pc.newLineAtOffset(X, Y);		
		int start = 0, end = 0;
		float deltaY = 0;
		
		for (int i : possibleWrapPoints) {
			// PDFont widths are in 1/1000 text-space units, so they are scaled by fontSize to get
			// page units.
			float width = (font.getStringWidth(text.substring(start, i))/1000)*fontSize;
			// start < end guarantees each emitted line holds at least one piece. A single piece
			// wider than the paragraph is still printed on its own line.
			if (start < end && width > paragraphWidth) {
				pc.showText(text.substring(start, end));	
				// The line step comes from the font bounding box in 1/1000 units, scaled like the
				// width.
				deltaY = (font.getFontDescriptor().getFontBoundingBox().getHeight()/1000)*fontSize;
				pc.newLineAtOffset(0, -deltaY);
				start = end;
			}
			end = i;
		}
		// Write last chunk of text.
		String lastText = text.substring(start).trim();
		pc.showText(lastText);		
		pc.endText();		
	}

    
}
