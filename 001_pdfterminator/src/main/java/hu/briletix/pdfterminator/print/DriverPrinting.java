/*
 * Prints a PDF through an installed printer driver. PDFBox loads the file into a Pageable, the
 * print service is found by exact printer name, and a PrinterJob sends the document with request
 * attributes. The trays the service reports for the pageable flavor are collected and written to
 * standard output. Pages 1 to 2 are then printed, from the second reported tray when there is one.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.gui.MainFrame;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class DriverPrinting {

	private final File pdfFile;
	private final String printerName;

	public DriverPrinting(File pdfFile, String printerName) {
		this.pdfFile = pdfFile;
		this.printerName = printerName;
	}

	public void print() throws IOException, Exception {

		// Load PDF document
		PDFPageable pageable = new PDFPageable(PDDocument.load(pdfFile));

		PrintServiceAttributeSet printServiceAttributeSet 
				= new HashPrintServiceAttributeSet();
		// Lookup filters by this name with a null locale, and the null flavor argument leaves the
		// document format unrestricted.
		printServiceAttributeSet.add(new PrinterName(printerName, null));
		// Find printer service
		PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(null, printServiceAttributeSet);

		// Zero or several matches both fail, with the bundle message formatted around the printer
		// name.
		if (printServices.length != 1) {
			throw new Exception(String.format(MainFrame.getBundle()
					.getString("printing.printerSelectionError"), printerName));
		}
		PrintService printService = printServices[0];

		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;

		// Tray values are requested for the same PAGEABLE flavor the PrinterJob uses, and the
		// array check guards the cast.
		Object supportedValues = printService.
				getSupportedAttributeValues(Media.class, flavor, null);
		 ArrayList<Media> trayList = new ArrayList<>();
		if (supportedValues != null && supportedValues.getClass().isArray()
				&& ((Media[])supportedValues).length > 0) {
			for (Media media : (Media[])supportedValues) {
				if (media instanceof MediaTray) {
					System.out.println(String.format("- %3d: %s / %s", media.getValue(), media, media.getClass().getName()));
					trayList.add(media);
				}
			}
		}

		// Create Printerjob
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(pageable);

		// The range is one-based and inclusive, so only pages 1 and 2 are printed.
		PageRanges ranges = new PageRanges(1, 2);
		PrintRequestAttributeSet jobAttributes = new HashPrintRequestAttributeSet();
		jobAttributes.add(ranges);
		// Takes the second tray found, when the service reports at least two trays.
		if (trayList.size() > 1) {
			jobAttributes.add((MediaTray) trayList.get(1));
		}

		// The job goes once to the looked-up service, together with the range and tray attributes.
		job.setPrintService(printService);
		job.print(jobAttributes);

	}

}
