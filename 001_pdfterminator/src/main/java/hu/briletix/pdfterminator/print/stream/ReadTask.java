/*
 * Runs the print call on its own thread. It wraps the pipe's input end in a SimpleDoc, names the
 * job and calls print, which reads from the pipe until the writing side closes it. The thread is
 * created here but is started by the caller through getThread.
 */
package hu.briletix.pdfterminator.print.stream;

import java.io.PipedInputStream;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import org.apache.log4j.Logger;

class ReadTask implements Runnable {

    private static final Logger logger = Logger.getLogger(ReadTask.class.getName());
    private final String deviceName;
    private final PipedInputStream pis;
    private final DocFlavor flavor;
    private final DocPrintJob job;
    private final String jobName;

    public Thread getThread() {
        return thread;
    }

    private final Thread thread;

    public ReadTask(String deviceName, PipedInputStream pis, DocFlavor flavor, DocPrintJob job, String jobName) {
        this.deviceName = deviceName;
        this.pis = pis;
        this.flavor = flavor;
        this.job = job;
        this.jobName = jobName;

        thread = new Thread(this, "read-print-stream");
    }

    public void run() {
        try {
            logger.debug(String.format("Opening piped stream to device: %s", deviceName));
            // No document attributes are passed, and with the AUTOSENSE flavor the print service
            // determines the data type from the stream itself.
            Doc doc = new SimpleDoc(pis, flavor, null);

            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(new JobName(jobName, Locale.ROOT));
            job.print(doc, aset);
            logger.debug(String.format("Exits: %s", deviceName));
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
    }

}
