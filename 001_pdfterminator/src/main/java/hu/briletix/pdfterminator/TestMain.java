/*
 * Stress-runs PdfBoxProcessor from four pooled threads. Each of twenty passes over every PDF in
 * work/sampletown queues one task. A task opens its file, writes the same text three times with
 * different fonts and offsets, saves the result to its own file in the JVM temp directory, then
 * reopens and resaves that output. The counter i gives every task a distinct index, so concurrent
 * tasks never write the same output file.
 */
package hu.briletix.pdfterminator;

import hu.briletix.pdfterminator.operation.text.Config;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class TestMain {

    private static final Logger logger = Logger.getLogger(TestMain.class.getName());

    public static void main(String[] args) {

        BasicConfigurator.configure();
        
        System.out.println("testSampletown");

        // Four worker threads share the queue; with N input PDFs, the 20 passes queue 20·N tasks.
        ExecutorService executor = Executors.newFixedThreadPool(4);

        int i = 0;
        File folder = new File("work/sampletown");
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf"));

        for (int j = 0; j < 20; j++) {
            for (File file : files) {
                logger.debug(String.format("iteration: %d", i));
                // An anonymous Runnable with an init method is used because i changes in the loop
                // and cannot be captured directly. init copies the current index and file into
                // fields before the task is queued, and i++ advances i for the next task.
                executor.execute(new Runnable() {
                    private int index;
                    private File pdf;

                    public Runnable init(int index, File pdf) {
                        this.index = index;
                        this.pdf = pdf;
                        return this;
                    }

                    @Override
                    public void run() {

                        PdfBoxProcessor pdfBoxProcessor = new PdfBoxProcessor();
                        try {
                            String text = "Árvíztűrő tükörfúrógép";

                            pdfBoxProcessor.openDocument(pdf);
                            // The page counts are read and discarded. The three addText calls
                            // differ only in page index (0, 1, 0), font name and the third numeric
                            // argument (25, 30, 35).
                            pdfBoxProcessor.getDocument().getNumberOfPages();
                            pdfBoxProcessor.addText(0, text, "calibri", 12f, 10f, 25f, 100f, 100f, Config.TextAlign.LEFT);
                            pdfBoxProcessor.getDocument().getNumberOfPages();
                            pdfBoxProcessor.addText(1, text, "ubuntu-c", 12f, 10f, 30f, 100f, 100f, Config.TextAlign.LEFT);
                            pdfBoxProcessor.getDocument().getNumberOfPages();
                            pdfBoxProcessor.addText(0, text, "arial", 12f, 10f, 35f, 100f, 100f, Config.TextAlign.LEFT);

                            // Index 7 gives sampletown-splitted-00000001-7.pdf in java.io.tmpdir;
                            // any file of that name is deleted before the save.
                            File outFile = new File(System.getProperty("java.io.tmpdir"), String.format("sampletown-splitted-00000001-%d.pdf", index));
                            outFile.delete();
                            pdfBoxProcessor.saveAndCloseDocument(outFile);
                            // Reopening and resaving the written file round-trips it through the
                            // processor once more.
                            pdfBoxProcessor.openDocument(outFile);
                            pdfBoxProcessor.saveAndCloseDocument(outFile);

                        } catch (IOException ex) {
                            logger.error(ex, ex);
                            try {
                                // Only the failure path calls closeDocument; on success
                                // saveAndCloseDocument has already closed the document.
                                pdfBoxProcessor.closeDocument();
                            } catch (IOException e) {
                                logger.error(e, e);
                            }
                        }
                    }
                }.init(i++, file));
            }
        }

        // shutdown accepts no new tasks but lets queued ones finish; main returns without waiting
        // for them.
        executor.shutdown();

    }
}
