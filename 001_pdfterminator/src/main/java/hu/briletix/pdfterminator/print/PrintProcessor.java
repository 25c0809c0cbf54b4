/*
 * Runs a print or preview job over the documents of a RunContext. startProcess builds the shared
 * per-run state: a fixed-size thread pool, the PostScript printer with its PPD, the loaded data
 * source, a ReSequencer and, if needed, one shared print stream. doProcess then submits one
 * PrintGroupTask per document, waits for the pool to drain, and calls finishProcess to close the
 * stream, save the data source and run AFTER_PRINT. Each task merges its document group into one
 * PDF, runs the criteria operations through runStage at every RunStage, converts the result to
 * PostScript and sends it to the device. Status text and progress reach listeners as property
 * change events.
 */
package hu.briletix.pdfterminator.print;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.UpdateListenerIntf;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.criteria.CriteriaManager;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.Field;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.gui.datamodel.DocumentTableModel;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AspCsekkAdat;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDataModel;
import hu.briletix.pdfterminator.operation.csekk.asp.AspPrintFilterDialog;
import hu.briletix.pdfterminator.operation.csekk.asp.CsekkMiner;
import hu.briletix.pdfterminator.operation.csekk.config.SzamlaszamConfig;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.predicate.PredicateNotFoundException;
import hu.briletix.pdfterminator.print.RunContext.RunMode;
import hu.briletix.pdfterminator.print.stream.PrintStream;
import hu.briletix.utils.concurrent.resequencer.ReSequencer;
import hu.briletix.utils.concurrent.resequencer.ResequencerException;
import hu.briletix.utils.license4j.LicenseManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Process the documents in the data source and do the required modifications and start the printing.
 *
 */
public class PrintProcessor implements UpdateListenerIntf {

	private static final Logger logger = Logger.getLogger(PrintProcessor.class.getName());
	/**
	 * Fires the "statusMessage" and "processPercentage" events that setStatusMessage and
	 * setProcessPercentage raise. Pool threads call both setters while a run is in progress.
	 */
	private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private String statusMessage;
	private static final ResourceBundle bundle = Application
			.getBundle();
	private int processPercentage;
	/**
	 * The single instance that getInstance creates on its first call. All its run fields below are
	 * replaced at the start of each run.
	 */
	private static PrintProcessor instance;
	/**
	 * The number of documents in the run and the divisor of the progress percentage. startProcess
	 * sets it twice, the second time after the ASP filter may have removed documents.
	 */
	private int docCount;
	/**
	 * Built anew in each startProcess and shut down in doProcess, so each pool serves exactly one
	 * run.
	 */
	private ThreadPoolExecutor printQueueExecutor;
	private ArrayList<Future> futureList;
	private PostScriptPrinter postScriptPrinter;
	/**
	 * Shared by all pool threads. SimpleDateFormat keeps internal state, so printGroup formats
	 * only while holding this object's lock.
	 */
	private SimpleDateFormat sdfXMLDate;
	private SimpleDateFormat sdf;
	/**
	 * Created per run and shared by every task through the named wait points. A failing task
	 * aborts its own index on it, and finishProcess clears it.
	 */
	private ReSequencer reSequencer;
	/**
	 * The data source of the run, loaded in startProcess. Tasks update its fields, and
	 * finishProcess saves it in PRINT mode.
	 */
	private DataSourceXml ds;
	/**
	 * Each task's finally block overwrites this with its group PDF, so after a run it holds the
	 * file of the task that finished last. A preview has a single task, so it holds that
	 * document's file.
	 */
	private File previewFile;
	/**
	 * In PRINT mode with printIntoOneJob, startProcess opens one stream here and finishProcess
	 * closes it. Otherwise each task stores its own short-lived stream here.
	 */
	private PrintStream printStream;

	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private PrintProcessor() {
	}

	public File getPreviewFile() {
		return previewFile;
	}

	public static PrintProcessor getInstance() {
		if (instance == null) {
			instance = new PrintProcessor();
		}
		return instance;
	}

	/**
	 * Previews one document and returns the watermarked preview file.
	 *
	 * @param dd
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ParseException
	 * @throws InterruptedException
	 * @throws OperatorNotFoundException
	 * @throws PDFTerminatorException
	 * @throws Exception
	 */
	public File previewDocument(DocumentData dd) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, ParseException, InterruptedException, OperatorNotFoundException, PDFTerminatorException, Exception {
		// doProcess works on the run context's list, so the single document is wrapped in a
		// one-element list.
		ArrayList<DocumentData> documentList = new ArrayList<>();
		documentList.add(dd);
		// PREVIEW mode still produces the PostScript. It skips sending, the printedAt and
		// printCount updates, and saving the data source.
		RunContext runContext = new RunContext(JobConfigManagerV2.getCurrentInstance().getCurrentJobConfig(), documentList, RunMode.PREVIEW);

		// doProcess returns only after the pool has terminated, so the task's finally block has
		// already set previewFile.
		doProcess(runContext);

		PdfBoxProcessor pdfBoxProcessor = new PdfBoxProcessor();

		// previewFile is still null if no task has ever run, for example when the user cancels the
		// first run in the filter dialog.
		if (previewFile != null) {
			pdfBoxProcessor.addPreviewWaterMark(previewFile);
		}

		return previewFile;
	}

	/**
	 * Names pool threads "printProcessor-0", "printProcessor-1" and so on. startProcess builds a
	 * new factory for each run, so numbering restarts at 0 every run.
	 */
	class PrintProcessPoolThreadFactory implements ThreadFactory {

		public PrintProcessPoolThreadFactory() {
		}
		private int counter = 0;

		public Thread newThread(Runnable r) {
			return new Thread(r, "printProcessor-" + counter++);
		}
	}

	/**
	 * Returns the process status message.
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Sets the process status message, notifies the listeners and logs it.
	 *
	 * @param statusMessage
	 */
	public void setStatusMessage(String statusMessage) {
		// The old value is captured before the overwrite so listeners get both values.
		// PropertyChangeSupport fires nothing when the old and new values are equal and not null.
		String oldStatusMessage = this.statusMessage;
		this.statusMessage = statusMessage;
		propertyChangeSupport.firePropertyChange("statusMessage", oldStatusMessage, statusMessage);
		logger.info(statusMessage);
	}

	/**
	 * Add listeners to changes.
	 *
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove listeners from changes.
	 *
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void setProcessPercentage(int processPercentage) {
		// The ints are boxed for the event, so setting the same percentage twice notifies nobody
		// the second time.
		int oldProcessPercentage = this.processPercentage;
		this.processPercentage = processPercentage;
		propertyChangeSupport.firePropertyChange("processPercentage", oldProcessPercentage, processPercentage);
	}

	public int getProcessPercentage() {
		return processPercentage;
	}

	/**
	 * Print task is for a group of documents (job).
	 */
	public class PrintGroupTask implements Runnable {

        /**
         * Per-task state. The stages and operations read and change it: the current document, data
         * source, page index and print controls.
         */
        RunTaskContext context;

        public PrintGroupTask(RunTaskContext context) {
            this.context = context;
        }

        /**
         * Builds the group PDF of the document and its page controls. The task runs this before
         * the licence check.
         */
        void buildGroup() throws Exception {
                // Each task has its own processor. The finally block in run closes it and then
                // nulls it.
                context.pdfBoxProcessor = new PdfBoxProcessor();

                File pdfFile = new File(context.ds.getFieldByName(context.dd, "system.field.fileName").getAsString());

                setStatusMessage(String.format(bundle.getString("PrintProcessor.PrintingFile"), pdfFile));
                String groupPDFFileName;

                // Builds a unique stem in the directory of the group job's data XML, taken from
                // the PDF's base name. The group's .pdf, .ps and .ps.ctrl.ps files all share this
                // stem, so a source named invoice.pdf yields three sibling files.
                groupPDFFileName = Application.generateUniqueTempFileName(new File(context.jobConfigGroup.getDataXml()).getParent(), this.getClass(), FilenameUtils.getBaseName(pdfFile.toString()));

                context.groupPrintControl = new PrintControl();
                // Store the current media control command type in the print control object
                context.groupPrintControl.setMediaControlCommandType(context.jobConfigGroup.getMediaControlCommandType());
                context.groupPrintControl.setPdfFile(new File(groupPDFFileName + ".pdf"));
                context.groupPrintControl.setPsFile(new File(groupPDFFileName + ".ps"));
                context.groupPrintControl.setPsCtrlFile(new File(groupPDFFileName + ".ps.ctrl.ps"));
                context.printControlList.add(context.groupPrintControl);

                // The group PDF is written into this directory later, so the directory must exist
                // before the first rename or save.
                Files.createDirectories(context.groupPrintControl.getPdfFile().getParentFile().toPath());

                // The group list holds every document whose pages go into this one group job. The
                // loop below processes each of them in turn.
                List<DocumentData> documentDataGroupList = context.ds.getDocumentDataGroupList(context.dd);

                // The loop overwrites context.dd and context.ds, so the main document and data
                // source are kept here and restored after AFTER_GROUP. printGroup and the
                // printedAt update depend on getting them back.
                DocumentData mainDd = context.dd;
                DataSourceXml mainDs = context.ds;

                //BEGIN: BEFORE_GROUP STAGE
                runStage(RunStage.BEFORE_GROUP, context);
                //END: BEFORE_GROUP STAGE

                for (DocumentData currentDd : documentDataGroupList) {
                    context.dd = currentDd;

                    // Each document in the group may belong to a different job, so its
                    // configuration is looked up by its own jobName field.
                    JobConfigV2 jobConfigDocument = JobConfigManagerV2.getCurrentInstance().getConfigByName(context.ds.getFieldByName(currentDd, "system.field.jobName").getAsString());
                    context.jobConfigDocument = jobConfigDocument;

                    context.ds = DataSourceXml.loadFieldDefs(new File(context.jobConfigDocument.getDataXml()));
                    File currentPdfFile = new File(context.ds.getFieldByName(currentDd, "system.field.fileName").getAsString());

                    context.documentPrintControl = new PrintControl();
                    context.pdfBoxProcessor.openDocument(currentPdfFile);
                    // It is possible the we have different default duplex and media commands for the
                    // first and the other pages. Therefore we process begin to end and find the pages
                    // which have different commands (the very first will always have the first page
                    // commands if defined).
                    for (int i = 0; i < context.pdfBoxProcessor.getDocument().getNumberOfPages(); i++) {
                        context.currentPageControl = new PageControl();
                        context.documentPrintControl.addPageControll(context.currentPageControl);
                        // First page commands
                        if (i == 0) {
                            context.currentPageControl.setFirstPage(true);
                            if (context.jobConfigDocument.getUseDuplexDefaults()) {
                                context.currentPageControl.setDuplexModeName(context.jobConfigDocument.getFirstPageDuplexMode());
                            }
                            if (context.jobConfigDocument.getUseMediaDefaults()) {
                                context.currentPageControl.setMediaControlCommand(context.jobConfigDocument.getFirstPageMediaControlCommand());
                            }
                        }
                        // Other pages duplex and media commands
                        if (i == 1) {
                            if (context.jobConfigDocument.getUseDuplexDefaults()) {
                                if (!context.jobConfigDocument.getNextPagesDuplexMode().equals(context.jobConfigDocument.getFirstPageDuplexMode())) {
                                    context.currentPageControl.setDuplexModeName(context.jobConfigDocument.getNextPagesDuplexMode());
                                }
                            }
                            if (context.jobConfigDocument.getUseMediaDefaults()) {
                                if (!context.jobConfigDocument.getNextPagesMediaControlCommand().equals(context.jobConfigDocument.getFirstPageMediaControlCommand())) {
                                    context.currentPageControl.setMediaControlCommand(context.jobConfigDocument.getNextPagesMediaControlCommand());
                                }
                            }
                        }
                    }

                    //BEGIN: BEFORE_DOCUMENT_PAGES STAGE
                    runStage(RunStage.BEFORE_DOCUMENT_PAGES, context);
                    //END: BEFORE_DOCUMENT_PAGES STAGE




                    context.currentPageIndex = 0;
                    //BEGIN: ON_DOCUMENT_PAGE STAGE
                    while (context.currentPageIndex != context.pdfBoxProcessor.getDocument().getNumberOfPages()) {

                        context.currentPageControl = context.documentPrintControl.getPageControll(context.currentPageIndex);

                        int pagesBefore = context.pdfBoxProcessor.getDocument().getNumberOfPages();
                        runStage(RunStage.ON_DOCUMENT_PAGE, context);

                        // When an operation removes pages, the index is not advanced, because the
                        // next page has moved into the current position. With 5 pages and a
                        // removal at index 2, 4 pages remain and index 2 now holds the former
                        // fourth page. If the page count stays the same or grows, the index moves
                        // on.
                        if (pagesBefore <= context.pdfBoxProcessor.getDocument().getNumberOfPages()) {
                            context.currentPageIndex++;
                        }
                    }
                    //END: ON_DOCUMENT_PAGE STAGE

                    //BEGIN: AFTER_DOCUMENT_PAGES STAGE
                    runStage(RunStage.AFTER_DOCUMENT_PAGES, context);
                    //END: AFTER_DOCUMENT_PAGES STAGE

                    File tempFile = new File(Application.generateUniqueTempFileName(new File(context.jobConfigGroup.getDataXml()).getParent(), this.getClass(), null) + ".pdf");
                    // deleteOnExit also covers the paths where the temp file survives, for example
                    // when a later step throws.
                    tempFile.deleteOnExit();

                    context.pdfBoxProcessor.saveAndCloseDocument(tempFile);

                    // This document's page controls are appended to the group's list in page
                    // order, matching the order in which its pages are appended to the group PDF
                    // below.
                    context.groupPrintControl.getPageControllList().addAll(context.documentPrintControl.getPageControllList());
                    if (context.documentPrintControl.getPageControllList().size() > 0) {
                        context.documentPrintControl.getPageControllList().get(context.documentPrintControl.getPageControllList().size() - 1).setLastPage(true);
                    }
                    // The first document of a group finds no group PDF yet, so its temp file is
                    // renamed into place. Each later document is appended to it. With three
                    // documents there is one rename followed by two appends.
                    if (context.groupPrintControl.getPdfFile().exists()) {
                        context.pdfBoxProcessor.openDocument(context.groupPrintControl.getPdfFile());
                        context.pdfBoxProcessor.append(tempFile);
                        context.pdfBoxProcessor.saveAndCloseDocument(context.groupPrintControl.getPdfFile());
                        tempFile.delete();
                    } else {
                        tempFile.renameTo(context.groupPrintControl.getPdfFile());
                    }

                }
                //BEGIN: AFTER_GROUP STAGE
                runStage(RunStage.AFTER_GROUP, context);
                //END: AFTER_GROUP STAGE

                context.dd = mainDd;
                context.ds = mainDs;

                // The group PDF is complete here. The rest of the pipeline works on it through
                // printGroup.
                context.groupPrintControl.setStage(Stage.READY_FOR_SEQUENTAL);

                // Reopens the merged PDF so that run can add the demo watermark and printGroup can
                // save it.
                context.pdfBoxProcessor.openDocument(context.groupPrintControl.getPdfFile());
        }

        /**
         * Run the thread (process the job).
         */
        @Override
        public void run() {
            try {
                buildGroup();

                final LicenseManager licenseManager = LicenseManager.getCurrentInstance();
                // The demo watermark is added only when the licence feature reads "true", ignoring
                // case. StringUtils.equalsIgnoreCase returns false for a null feature, so no
                // watermark is added then.
                final String ft = licenseManager.getSignedFeature(LicenseManager.FEATURE_IS_DEMO);
                if (StringUtils.equalsIgnoreCase(ft, "true")) {
                    context.pdfBoxProcessor.addDemoWaterMark();
                }

                printGroup();
            } catch (Exception ex) {
                try {
                    // A failure from abort is swallowed, so the exception recorded below is always
                    // the original one from building or printing.
                    reSequencer.abort(context.taskIndex);
                } catch (ResequencerException ex1) {
                    //nothing
                }

                context.groupPrintControl.setErrorMessage(ex.toString());
                logger.error(ex, ex);
            } finally {
                try {
                    // Runs after both success and failure, so the document is always closed and
                    // previewFile always points at this group's PDF.
                    context.pdfBoxProcessor.closeDocument();
                    previewFile = context.groupPrintControl.getPdfFile();
                } catch (IOException ex) {
                    logger.error(ex, ex);
                } finally {
                    // The nested finally block makes sure the error forwarding and the progress
                    // update happen even if closing the document throws.
                    context.pdfBoxProcessor = null;
                    String errorMessage = context.getErrorMessages();
                    if (!errorMessage.isEmpty()) {
                        context.getRunContext().getErrorMessages().add(errorMessage);
                    }
                    // Integer arithmetic: with docCount 4, task index 1 gives 100*2/4 = 50, and
                    // with docCount 3, task index 0 gives 33.
                    setProcessPercentage(100 * (context.taskIndex + 1) / docCount);
                }
            }
        }

        /**
         * Prints the group built by buildGroup. The task runs this after the licence check.
         */
        void printGroup() throws Exception {

                context.groupPrintControl.normalize(context.jobConfigGroup);

                // Save the sheet count in the data source
                context.ds.getFieldByName(context.dd, "system.field.sheetCount").setAsInteger(context.groupPrintControl.getSheetCount());
                logger.debug(String.format("The sheet count is: %d", context.groupPrintControl.getSheetCount()));

                Integer sheetCount = context.ds.getFieldByName(context.dd, "system.field.sheetCount").getAsInteger();
                // The run's job: a scheduled run's job need not be the one the main window shows.
                JobConfigV2 currentJobConfig = context.getRunContext().getJobConfig();
                // When the group job contains the ASP csekk operation, the run job's page limits
                // apply. With limits 1 to 3, a sheet count of 4 clears finalize, so the group is
                // neither printed nor counted.
                if (JobConfigManagerV2.getCurrentInstance().isOperationPresent(context.jobConfigGroup, AddAspCsekkOperation.class)) {
                    if (currentJobConfig.getAspPrintFilterDataModel().getMinPageCount() > sheetCount || currentJobConfig.getAspPrintFilterDataModel().getMaxPageCount() < sheetCount) {
                        logger.debug(
                                String.format(
                                        "Skipping document. Actual sheet count is:%d, limits are: %d-%d.", sheetCount,
                                        currentJobConfig.getAspPrintFilterDataModel().getMinPageCount(), currentJobConfig.getAspPrintFilterDataModel().getMaxPageCount()));
                        context.finalize = false;
                    }
                }
                SortAndFilterConfig sortAndFilterConfig = currentJobConfig.getSortAndFilterConfig();
                // A null bound is not checked. With min null and max 2, a sheet count of 3 is
                // skipped, while any count passes when both bounds are null.
                if ((sortAndFilterConfig.getSheetCountMin() != null && sheetCount < sortAndFilterConfig.getSheetCountMin())
                        || (sortAndFilterConfig.getSheetCountMax() != null && sheetCount > sortAndFilterConfig.getSheetCountMax())) {
                    logger.debug(
                            String.format(
                                    "Skipping document. Actual sheet count is:%d, limits are: %d-%d.", sheetCount,
                                    sortAndFilterConfig.getSheetCountMin(), sortAndFilterConfig.getSheetCountMax()));
                    context.finalize = false;
                }

                // BEFORE_PRINT_GROUP runs between waitFor and ready for this task index on the
                // "wp-groupOperations" wait point. ready sits in finally so the index is released
                // even when the stage throws.
                ReSequencer.WaitPoint wp1 = reSequencer.getWaitPoint("wp-groupOperations");
                wp1.waitFor(context.taskIndex);
                try {
                    if (context.finalize) {
                        //BEGIN: BEFORE_PRINT_GROUP
                        runStage(RunStage.BEFORE_PRINT_GROUP, context);
                        //END: BEFORE_PRINT_GROUP
                    }
                } catch (Exception ex) {
                    logger.error(ex, ex);
                    context.groupPrintControl.setErrorMessage(ex.toString());
                } finally {
                    wp1.ready(context.taskIndex);
                }

                // A skipped group is only closed. No PostScript is made and nothing is sent.
                if (!context.finalize) {
                    context.pdfBoxProcessor.closeDocument();
                } else {
                    // With forceDuplex, the group PDF is saved unchanged and a ".temp" copy is
                    // saved as well. The copy gets the blank pages and is the one converted.
                    // getDocument().save runs first because saveAndCloseDocument closes the
                    // document.
                    File tempPdfFile = context.groupPrintControl.getPdfFile();
                    if (context.getRunContext().getJobConfig().getForceDuplex()) {
                        tempPdfFile = new File(context.groupPrintControl.getPdfFile().getPath() + ".temp");
                        context.pdfBoxProcessor.getDocument().save(tempPdfFile);
                    }
                    context.pdfBoxProcessor.saveAndCloseDocument(context.groupPrintControl.getPdfFile());
                    // Only PRINT and PREVIEW produce PostScript. In any other mode the PDF is
                    // saved and then deleted further down.
                    if (context.getRunContext().getRunMode().equals(RunMode.PRINT) || context.getRunContext().getRunMode().equals(RunMode.PREVIEW)) {
                        context.groupPrintControl.setStage(Stage.PDF2PS_STARTED);
                        if (context.getRunContext().getJobConfig().getForceDuplex()) {
                            context.pdfBoxProcessor.openDocument(tempPdfFile);
                            changeToForceDuplexed(currentJobConfig);
                            context.pdfBoxProcessor.saveAndCloseDocument(tempPdfFile);
                        }
                        // Converts the padded temp copy when forceDuplex is set, and the group PDF
                        // otherwise. Either way the output goes to the group's .ps file.
                        postScriptPrinter.convertToPostScript((context.getRunContext().getJobConfig().getForceDuplex() ? tempPdfFile : context.groupPrintControl.getPdfFile()), context.groupPrintControl.getPsFile());
                        tempPdfFile.deleteOnExit();
                        // Gets the job, the plain PS file, the group print control and the control
                        // file as its target. The control file (.ps.ctrl.ps) is the one sent to
                        // the printer below.
                        postScriptPrinter.applyPrinterSpecificCommands(context.jobConfigGroup, context.groupPrintControl.getPsFile(), context.groupPrintControl, context.groupPrintControl.getPsCtrlFile());
                        context.groupPrintControl.setStage(Stage.PDF2PS_READY);
                    }
                }
                //BEGIN: SEND TO DEVICE
                ReSequencer.WaitPoint wp2 = reSequencer.getWaitPoint("wp-sendToDevice");
                wp2.waitFor(context.taskIndex);
                try {
                    if (context.finalize) {
                        if (context.getRunContext().getRunMode().equals(RunMode.PRINT)) {
                            // Without printIntoOneJob, each group becomes its own printer job,
                            // titled after its control file name. Otherwise the file is added to
                            // the stream opened in startProcess.
                            if (!context.getRunContext().getJobConfig().getPrintIntoOneJob()) {
                                context.groupPrintControl.setStage(Stage.SENDING_STARTED);
                                printStream = new PrintStream(context.jobConfigGroup.getPrintDeviceName(), String.format("PDF Terminator: %s", context.groupPrintControl.getPsCtrlFile().getName()));
                                printStream.addPSFile(context.groupPrintControl.getPsCtrlFile());
                                printStream.close();
                                context.groupPrintControl.setStage(Stage.SENDING_READY);
                            } else {
                                context.groupPrintControl.setStage(Stage.SENDING_STARTED);
                                logger.debug(String.format("Adding PS file to printer stream, document id: %s", context.dd.getId()));
                                printStream.addPSFile(context.groupPrintControl.getPsCtrlFile());
                                context.groupPrintControl.setStage(Stage.SENDING_READY);
                            }
                        }
                        if (context.getRunContext().getRunMode().equals(RunMode.PREVIEW)) {
                            // In print mode the print stream deletes the control PostScript once
                            // it has written it. In preview mode nothing is sent, so it is deleted
                            // here.
                            Application.deleteFile(context.groupPrintControl.getPsCtrlFile());
                        }
                    }
                } catch (Exception | OutOfMemoryError ex) {
                    logger.error(ex, ex);
                    context.groupPrintControl.setErrorMessage(ex.toString());
                    // A group that did not reach the printer is not marked printed
                    context.finalize = false;
                } finally {
                    wp2.ready(context.taskIndex);
                }
                //END: SEND TO DEVICE

                if (context.finalize && !context.getRunContext().getRunMode().equals(RunMode.PREVIEW)) {
                    String dateString;
                    synchronized (sdfXMLDate) {
                        dateString = sdfXMLDate.format(new Date());
                    }
                    context.ds.getDocumentDataGroupList(context.dd).stream().forEach((dd) -> {
                        context.ds.getFieldByName(dd, "system.field.printedAt").setValue(dateString);
                        // Insert or increment print count in datamodel
                        Field printCountField = context.ds.getFieldByName(dd, "system.field.printCount");
                        if (printCountField != null) {
                            String printCountValue = printCountField.getValue();
                            Integer printCountNextValue;
                            // An empty or missing value starts the count at 1, and "3" becomes 4.
                            // Documents without a printCount field are skipped.
                            if (printCountValue == null || printCountValue.isEmpty()) {
                                printCountNextValue = 1;
                            } else {
                                printCountNextValue = printCountField.getAsInteger() + 1;
                            }
                            printCountField.setAsInteger(printCountNextValue);
                        }
                    });

                    //BEGIN: AFTER_PRINT_GROUP STAGE
                    runStage(RunStage.AFTER_PRINT_GROUP, context);
                    //END: AFTER_PRINT_GROUP STAGE
                }

                // A preview keeps its PDF for the caller until the JVM exits. Other modes delete
                // it right away.
                if (context.getRunContext().getRunMode().equals(RunMode.PREVIEW)) {
                    context.groupPrintControl.getPdfFile().deleteOnExit();
                } else {
                    Application.deleteFile(context.groupPrintControl.getPdfFile());
                }

                if (context.getRunContext().getRunMode().equals(RunMode.PRINT) || context.getRunContext().getRunMode().equals(RunMode.PREVIEW)) {
                    Application.deleteFile(context.groupPrintControl.getPsFile());
                }
        }
        
        /**
         * Walks the group's page controls and keeps the duplex state from the last explicit duplex
         * command, starting in simplex. Each simplex page gets the first-page duplex mode name and
         * a blank A4 page after it, with an empty PageControl added at the same place. Both lists
         * grow in step, so index i stays valid for the PDF too.
         */
        public void changeToForceDuplexed(JobConfigV2 jobConfig) {
                int i = 0;
                int lastSimplexIndex = -1;
                boolean inDuplexMode = false;
                ArrayList<PageControl> pageControllList = context.groupPrintControl.getPageControllList();
                // Every page printed in simplex mode gets a blank page inserted after it
                while (i < pageControllList.size()) {
                    if (pageControllList.get(i).isDuplexModeCommand()) {
                        inDuplexMode = pageControllList.get(i).isDuplex();
                    }
                    if (!inDuplexMode) {
                        pageControllList.get(i).setDuplexModeName(jobConfig.getFirstPageDuplexMode());
                        pageControllList.add(i + 1, new PageControl());
                        context.pdfBoxProcessor.getDocument().getPages().insertAfter(new PDPage(PDRectangle.A4), context.pdfBoxProcessor.getDocument().getPage(i));                   
                        // Steps over the blank page just inserted. For pages P0 (simplex command),
                        // P1 (no command) and P2 (duplex command), i goes 0 to 2 to 4 to 5,
                        // leaving P0, blank, P1, blank, P2.
                        i += 2;
                        continue;
                    }                 
                    i++;
                }
            }
    }

	public void processDocument(RunContext runContext, DocumentData dd, int index) {
		// The pool's queue is an unbounded LinkedBlockingQueue, so submit never blocks. Tasks
		// beyond the thread count wait in the queue.
		printQueueExecutor.submit(createPrintGroupTask(runContext, dd, index));
	}

	/**
	 * Creates the print task of one document of the run.
	 */
	PrintGroupTask createPrintGroupTask(RunContext runContext, DocumentData dd, int index) {
		// Each task gets its own RunTaskContext around the shared RunContext. The group job is
		// found by the document's jobName in the run's data source, so startProcess must have
		// loaded ds first.
		RunTaskContext context = new RunTaskContext(runContext);
		context.dd = dd;
		context.taskIndex = index;
		String jobName = ds.getFieldByName(dd, "system.field.jobName").getAsString();
		context.jobConfigGroup = JobConfigManagerV2.getCurrentInstance().getConfigByName(jobName);
		context.printControlList = new ArrayList<>();
		context.ds = ds;
		return new PrintGroupTask(context);
	}

	/**
	 * Count the printable csekkek for a document.
	 *
	 * @param csekkList
	 * @param jc
	 * @param documentId
	 * @return
	 */
	private int getCsekkCount(ArrayList<AspCsekkAdat> csekkList, JobConfigV2 jc, String documentId) {
		// Keeps the csekks of this document and then drops those that doPrintThisCekk rejects for
		// the job's filter. With 5 csekks, 3 for this document and 1 rejected, the count is 2.
		List<AspCsekkAdat> csekkek = csekkList.stream().filter(csekk -> csekk.getIdDocument().equals(documentId)).collect(Collectors.toList());
		AspPrintFilterDataModel aspPrintFilterDataModel = jc.getAspPrintFilterDataModel();
		Iterator<AspCsekkAdat> iterator = csekkek.iterator();
                AspCsekkAdat csekk;
		while (iterator.hasNext()) {
                    csekk = iterator.next();
                    if (!AddAspCsekkOperation.doPrintThisCekk(aspPrintFilterDataModel, csekk)) {
                        iterator.remove();
                    }
		}
		return csekkek.size();
	}

	/**
	 * Process the PDF files. This method should be called from the print
	 * thread. Creates sub-threads for the actual process.
	 *
	 * @throws IOException
	 * @throws Exception
	 *
	 */
	public void doProcess(RunContext runContext) throws IOException, Exception {
		Date startDate = new Date();

		RunTaskContext ctxMain = startProcess(runContext);
		// null means the user cancelled the ASP filter dialog. The run ends with no tasks
		// submitted and no finishProcess.
		if (ctxMain == null) {
			return;
		}
		for (int index = 0; index < runContext.getDocumentDataList().size(); index++) {
			DocumentData dd = runContext.getDocumentDataList().get(index);
			// The task gets the entry that the data source loaded in startProcess returns for this
			// document. Its field updates therefore land in ds, which finishProcess saves.
			DocumentData ddLoaded = ds.getDocumentDataByDd(dd);
			processDocument(runContext, ddLoaded, index);
		}

		// shutdown lets queued tasks still run but accepts no new ones. Long.MAX_VALUE days makes
		// the wait unbounded.
		printQueueExecutor.shutdown();
		// This waits until every task has finished, so the stream is closed and the data saved
		// only after them.
		printQueueExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);

		finishProcess(runContext, ctxMain, startDate);
	}

	/**
	 * Prepares the run before its print tasks: the PPD, the data source, the shared print stream
	 * and the BEFORE_PRINT stage. Returns null when the user cancels the run.
	 */
	RunTaskContext startProcess(RunContext runContext) throws IOException, Exception {
		logger.debug(bundle.getString("PrintProcessor.StartPrinting"));

		LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

		// Core and maximum size are equal, so the pool has exactly this many threads, and the zero
		// keep-alive has no effect.
		int nThread = Application.getConfig().getNumOfPosctScriptConverterThreads();

		printQueueExecutor = new ThreadPoolExecutor(nThread, nThread, 0L, TimeUnit.DAYS, taskQueue,
                new PrintProcessPoolThreadFactory());

		futureList = new ArrayList<>();

		setStatusMessage(bundle.getString("PrintProcessor.Printing"));

		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdfXMLDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		docCount = runContext.getDocumentDataList().size();

		postScriptPrinter = PostScriptPrinter.getCurrentInstance();
		postScriptPrinter.processPpdFile(new File(runContext.getJobConfig().getPpdFile()));

		// The data XML path may contain environment variables and VM properties, which are
		// expanded before loading.
		ds = DataSourceXml.load(new File(Application.expandEnvVarsAndVMProps(runContext.getJobConfig().getDataXml())));

		reSequencer = new ReSequencer();

		// Prepare for possible criterions
		if (JobConfigManagerV2.getCurrentInstance().isOperationPresent(runContext.getJobConfig(), AddAspCsekkOperation.class)) {
			// With no execution context set, the dialog asks for the filter settings. A result of
			// 0 means cancel and ends the run here.
			if (runContext.getJobConfig().jobExecutionContext == null) {
				AspPrintFilterDialog aspPrintFilterDialog = new AspPrintFilterDialog(null, true);
				aspPrintFilterDialog.showDialog();
				if (aspPrintFilterDialog.result == 0) {
					// The user desides to cancel the print process during
					// printer filter setting
					return null;
				}
			}
			logger.info(String.format("ASP nyomtatási szűrés beállítások: \n%s", runContext.getJobConfig().getAspPrintFilterDataModel().toString()));
			// Load the csekkek
			ArrayList<AspCsekkAdat> csekkList = CsekkMiner.getInstance(new File(Application.expandEnvVarsAndVMProps(runContext.getJobConfig().getDataXml())).getParentFile()).getCsekkList();
			// Check csekk-szamlaszam-konfiguracio
			// 1) List csekk szamlaszamok
			List<String> csekkSzamlaszamList = csekkList.stream().map(cs -> (cs.getSzamlaszam())).distinct().collect(Collectors.toList());
			List<SzamlaszamConfig> szamlaszamConfigList = SzamlaszamConfig.getSzamlaszamCondfigList();
			List<String> configSzamlaszamList = szamlaszamConfigList.stream().map(c -> c.getSzamlaszam()).distinct().collect(Collectors.toList());
			// 2) Check szamlaszam-ok
			for (String szamlaszam : csekkSzamlaszamList) {
				if (!configSzamlaszamList.contains(szamlaszam)) {
					throw new PDFTerminatorException(String.format("A számlaszám %s nem található a beállítások között!", szamlaszam));
				}
			}

			// In PRINT mode with the option enabled, documents without any printable csekk are
			// removed from the run's own list. Removing through the iterator avoids a
			// ConcurrentModificationException, and the caller sees the shorter list.
			if (runContext.getRunMode().equals(RunMode.PRINT) && runContext.getJobConfig().getAspPrintFilterDataModel().getCsekkNelkuliDokumentumokKihagyasa()) {

				for (Iterator<DocumentData> it = runContext.getDocumentDataList().iterator(); it.hasNext();) {
					DocumentData dd = it.next();
					int csekkCount = getCsekkCount(csekkList, runContext.getJobConfig(), dd.getId());
					if (csekkCount == 0) {
						it.remove();
						logger.info(String.format("Dokumentum kihagyása, mert nincs hozzá nyomtatható csekk: %s", ds.getFieldByName(dd, "system.field.fileName").getAsString()));
					}
				}
			}
		}

		docCount = runContext.getDocumentDataList().size();

		// This shared stream collects the control files of all groups into a single printer job.
		// finishProcess closes it once all tasks have ended.
		if (runContext.getRunMode().equals(RunMode.PRINT) && runContext.getJobConfig().getPrintIntoOneJob()) {
			printStream = new PrintStream(runContext.getJobConfig().getPrintDeviceName(), "PDF Terminator: " + bundle.getString("PrintProcessor.MergedPrintJob"));
		}

		//BEGIN: BEFORE_PRINT STAGE
		RunTaskContext ctxMain = new RunTaskContext(runContext);
		ctxMain.jobConfigDocument = runContext.getJobConfig();
		ctxMain.ds = ds;
		runStage(RunStage.BEFORE_PRINT, ctxMain);

		//END: BEFORE_PRINT STAGE
		return ctxMain;
	}

	/**
	 * Ends the run after its print tasks: closes the shared print stream, saves the data source
	 * and runs the AFTER_PRINT stage.
	 */
	void finishProcess(RunContext runContext, RunTaskContext ctxMain, Date startDate) throws IOException, Exception {
		if (runContext.getRunMode().equals(RunMode.PRINT) && runContext.getJobConfig().getPrintIntoOneJob()) {
			this.printStream.close();
		}

		// Runs after every task has ended, so no task still needs the wait points.
		reSequencer.clear();

		// Write the new datamodel only in print mode
		if (runContext.getRunMode().equals(RunMode.PRINT)) {
			File f = new File(Application.expandEnvVarsAndVMProps(runContext.getJobConfig().getDataXml()));
			ds.saveToXml(f);
		}

		// Get the fresh data model contents
		List<DocumentData> freshDds = ds.getDocumentDatasByDdList(runContext.getDocumentDataList());
		runContext.getDocumentDataList().clear();
		runContext.getDocumentDataList().addAll(freshDds);

		//BEGIN: AFTER_PRINT STAGE
		ctxMain.jobConfigDocument = runContext.getJobConfig();
		runStage(RunStage.AFTER_PRINT, ctxMain);
		//END: AFTER_PRINT STAGE

		if (runContext.getRunMode().equals(RunMode.PRINT)) {
			DocumentTableModel.getCurrentInstance().refreshData(ds);
		}

		if (!runContext.getRunMode().equals(RunMode.PREVIEW)) {
			// The elapsed milliseconds are divided as a float, so 1500 ms gives 1.5 seconds.
			Float seconds = (new Date().getTime() - startDate.getTime()) / 1000.0f;
			setStatusMessage(String.format("Nyomtatási folyamat befejezve: %.4f mp alatt.", seconds));
		}

		// The errors of all tasks are collected in the run context and shown together in one
		// dialog.
		if (!runContext.getErrorMessages().isEmpty()) {
			JOptionPane.showMessageDialog(null, runContext.getErrorMessages(), bundle.getString("PrintProcessor.ErrorDialogCaption"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Run the operations of the criteria that belong to the given RunStage.
	 *
	 * @param runStage
	 * @param context
	 * @throws OperatorNotFoundException
	 * @throws PredicateNotFoundException
	 * @throws PDFTerminatorException
	 */
	private void runStage(RunStage runStage, RunTaskContext context) throws OperatorNotFoundException, PredicateNotFoundException, PDFTerminatorException, IOException {
		logger.debug(String.format("PrintProcessor: Running STAGE %s.", runStage));
		JobConfigV2 jobConfig;
		// Going by the constant names, any stage whose name contains GROUP uses the group job's
		// criteria. All other stages, the page and print stages, use the current document's job.
		if (runStage.toString().contains("GROUP")) {
			jobConfig = context.jobConfigGroup;
		} else {
			jobConfig = context.jobConfigDocument;
		}
		if (jobConfig.getCriteriaList() != null) {
			// Criteria are checked in list order. Only those whose operation belongs to the
			// requested stage are evaluated.
			for (Criteria statement : jobConfig.getCriteriaList()) {

				// Check if the operation stage is the required
				Operation operation = OperationManager.getCurrentInstance().getOperationByClassName(statement.getOperationClassName());

				if (operation.getRunStage() != runStage) {
					continue;
				}

				FieldDef fieldDef = context.ds.getFieldDef(statement.getFieldName());

				// Get the document data for the processing from the datasource
				// or the page content.
				Object data = null;
				// For documentContent the data is the text of the current page, where
				// extractPageContent takes a 1-based page number (index + 1). The sorted variant
				// passes true. Any other field gives its string value from the data source.
				if (context.ds != null && context.dd != null) {
					if (fieldDef.getFieldName().equals("system.field.documentContent")) {
						data = context.pdfBoxProcessor.extractPageContent(context.currentPageIndex + 1);
					} else if (fieldDef.getFieldName().equals("system.field.documentContentSorted")) {
						data = context.pdfBoxProcessor.extractPageContent(context.currentPageIndex + 1, true);
					} else {
						data = context.ds.getFieldByName(context.dd, fieldDef.getFieldName()).getAsString();
					}

					// Override the actual content with the page count if required
					if (fieldDef.getFieldName().equals("system.field.pageCount")) {
						// The pageCount field is replaced by the current page number, so at page
						// index 2 the predicate sees "3".
						data = Integer.toString(context.currentPageIndex + 1);
					}

				}

				// Check the predicate.
				if (CriteriaManager.getCurrentInstance().evaluate(statement, data)) {
					logger.debug(String.format(bundle.getString("PrintProcessor.Applying"), operation.getCaption(), statement.getAsString()));
					// Set the actual criteria for the operation
					context.currentCriteria = statement;

					// Execute the operation
					operation.operate(context);
				}
			}
		}
	}
};
