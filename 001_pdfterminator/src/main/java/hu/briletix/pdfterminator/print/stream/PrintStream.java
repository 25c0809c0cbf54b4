/*
 * Sends a sequence of PostScript files to one named printer as a single print job by joining two
 * threads through a pipe. The constructor looks up the printer, connects the pipe's two ends and
 * starts a ReadTask, which hands the input end to the print job, and a WriteTask, which copies
 * queued files into the output end. Callers queue files with addPSFile and finish with close,
 * which ends the stream and waits for the print call to return.
 */
package hu.briletix.pdfterminator.print.stream;

import hu.briletix.pdfterminator.gui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import org.apache.log4j.Logger;

public class PrintStream {
    private static final Logger logger = Logger.getLogger(PrintStream.class.getName());

    private PipedInputStream pis;
    private PipedOutputStream pos;

    private ReadTask readTask;
    private WriteTask writeTask;

    public PrintStream(String deviceName, String jobName) throws IOException, Exception {
        logger.debug(String.format("Creating stream to device: %s", deviceName));

        PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
        printServiceAttributeSet.add(new PrinterName(deviceName, null));
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, printServiceAttributeSet);

        // Zero matches and several matches are both rejected, so the name must pick out exactly
        // one print service.
        if (printServices.length != 1) {
            throw new Exception(
                String.format(MainFrame.getBundle().getString("printing.printerSelectionError"), deviceName)
            );
        }

        PrintService pservice = printServices[0];
        DocPrintJob job = pservice.createPrintJob();
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;

        pis = new PipedInputStream();
        // The output end is connected to the input end here, before either thread starts.
        pos = new PipedOutputStream(pis);

        readTask = new ReadTask(deviceName, pis, flavor, job, jobName);
        readTask.getThread().start();

        writeTask = new WriteTask(pos);
        writeTask.getThread().start();

    }

    /**
     * Closing the write side lets the reader see end of stream, and joining the read thread then
     * blocks until job.print has returned.
     */
    public void close() throws InterruptedException {
        writeTask.close();

        logger.debug(String.format("Waiting for readTask to exit."));
        readTask.getThread().join();
    }

    public void addPSFile(File psCtrlFile) throws InterruptedException {
        writeTask.addToQueue(psCtrlFile);
    }


}
