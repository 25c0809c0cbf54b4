/*
 * Runs a configured job end to end and collects the results in a DataSourceXml, through a lazily
 * created singleton. processJob empties the work folder, loads snippets, splits each input PDF (or
 * copies it whole) while extracting fields, and groups documents by a field. It then processes
 * merged jobs recursively, appends their documents and groups the combined list, and runs the
 * AFTER_MERGE criteria. For the top-level job it moves or deletes inputs and drops unmatched
 * documents, then saves data.xml and hands it to the csekk miner and customer module. Progress
 * goes to listeners as property change events, and doProcess must set the resource bundle before
 * anything else runs.
 */
package hu.briletix.pdfterminator.job;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.common.Snippet;
import hu.briletix.pdfterminator.common.UpdateListenerIntf;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.criteria.CriteriaManager;
import hu.briletix.pdfterminator.customer.module.tiszaszolg.CustomerModule;
import hu.briletix.pdfterminator.datasource.DataSourceXml;
import hu.briletix.pdfterminator.datasource.DocumentData;
import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.EmptyFolderException;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.gui.MainFrame;
import hu.briletix.pdfterminator.gui.datamodel.StatementTableModel;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.OperationManager;
import hu.briletix.pdfterminator.operation.OperatorNotFoundException;
import hu.briletix.pdfterminator.operation.WrongOperationConfigUuid;
import hu.briletix.pdfterminator.operation.csekk.asp.Config;
import hu.briletix.pdfterminator.operation.csekk.asp.CsekkMiner;
import hu.briletix.pdfterminator.pdf.PdfBoxProcessor;
import hu.briletix.pdfterminator.predicate.PredicateManager;
import hu.briletix.pdfterminator.predicate.PredicateNotFoundException;
import hu.briletix.pdfterminator.snippet.SnippetsManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class JobProcessor implements UpdateListenerIntf {
	private static final Logger logger = Logger.getLogger(JobProcessor.class.getName());
	/**
	 * Fires the statusMessage, processPercentage, fileCount and fileCounter events to listeners
	 * registered through addPropertyChangeListener, which is how progress reaches whoever watches
	 * a run.
	 */
	private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private String statusMessage;
	private int processPercentage;
	private int fileCount;
	private int fileCounter;
	/**
	 * Created on the first getCurrentInstance call and reused afterwards, so all state below is
	 * shared between runs.
	 */
	private static JobProcessor instance;
	/**
	 * The same model instance is handed to the criteria manager in the constructor, so both work
	 * on one table.
	 */
	private StatementTableModel statementTableModel = new StatementTableModel();
	private PdfBoxProcessor pdfBoxProcessor = new PdfBoxProcessor();
	private JobConfigManagerV2 jobConfigManager = JobConfigManagerV2.getCurrentInstance();
	private SnippetsManager snippetManager = SnippetsManager.getCurrentInstance();
	private PredicateManager predicateManager = PredicateManager.getCurrentInstance();
	private OperationManager operationManager = OperationManager.getCurrentInstance();
	private CriteriaManager criteriaManager = CriteriaManager.getCurrentInstance();

	/**
	 * Assigned only when the job has an ASP csekk criteria with a config, and kept after the run
	 * ends.
	 */
	private CsekkMiner csekkMiner;
	/**
	 * Reassigned at the start of every processJob call, including recursive ones for merged jobs,
	 * so after a run with merged jobs it holds the config of the last job whose processing
	 * started, not the top-level one.
	 */
	private JobConfigV2 currentJobConfig;

	/**
	 * Set only by doProcess; the file listing, extraction and processJob all read messages from
	 * it, so calling them before doProcess fails on a null bundle.
	 */
	private ResourceBundle bundle;

	/**
	 * A Singleton JobProcessor.getCurrentInstance() metódus segítségével érhető el!
	 *
	 * @return JobProcessor példány
	 */
	public static JobProcessor getCurrentInstance() {
		if (instance == null) {
			instance = new JobProcessor();
		}
		return instance;
	}

	/**
	 * Az aktuális feladat konfiguráció
	 */
	public JobConfigV2 getCurrentJobConfig() {
		return currentJobConfig;
	}

	public void setCurrentJobConfig(JobConfigV2 currentJobConfig) {
		this.currentJobConfig = currentJobConfig;
	}

	/**
	 * Visszatér a TableModel-lel
	 *
	 * @return StatementTableModel példány
	 */
	public StatementTableModel getStatementTableModel() {
		return statementTableModel;
	}

	/**
	 * Visszatér a PdfBoxProcessorral
	 *
	 * @return PdfBoxProcessor példány
	 */
	public PdfBoxProcessor getPdfBoxProcessor() {
		return pdfBoxProcessor;
	}

	/**
	 * Visszatér a JobConfigManagerrel
	 *
	 * @return JobConfigManager példány
	 */
	public JobConfigManagerV2 getJobConfigManager() {
		return jobConfigManager;
	}

	/**
	 * Visszatér a SnippetManagerrel
	 *
	 * @return SnippetManager példány
	 */
	public SnippetsManager getSnippetManager() {
		return snippetManager;
	}

	public PredicateManager getPredicateManager() {
		return predicateManager;
	}

	public OperationManager getOperationManager() {
		return operationManager;
	}

	public CriteriaManager getCriteriaManager() {
		return criteriaManager;
	}

	public int getProcessPercentage() {
		return processPercentage;
	}

	/**
	 * PropertyChangeSupport sends no event when old and new values are equal, so setting the same
	 * percentage twice notifies listeners once.
	 */
	public void setProcessPercentage(int processPercentage) {
		int oldProcessPercentage = this.processPercentage;
		this.processPercentage = processPercentage;
		propertyChangeSupport.firePropertyChange("processPercentage", oldProcessPercentage, processPercentage);
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * An event fires whenever the message changes, including the first one, because the old value
	 * then is null.
	 */
	public void setStatusMessage(String statusMessage) {
		String oldStatusMessage = this.statusMessage;
		this.statusMessage = statusMessage;
		propertyChangeSupport.firePropertyChange("statusMessage", oldStatusMessage, statusMessage);
	}

	public int getFileCount() {
		return fileCount;
	}

	/**
	 * Total number of inputs for the current job, set either from the folder listing or to 1 for a
	 * single configured PDF.
	 */
	public void setFileCount(int fileCount) {
		int oldFileCount = this.fileCount;
		this.fileCount = fileCount;
		propertyChangeSupport.firePropertyChange("fileCount", oldFileCount, fileCount);
	}

	public int getFileCounter() {
		return fileCounter;
	}

	/**
	 * Number of input files already finished; separateAndExtractPdfs sets it after each file,
	 * starting at 1.
	 */
	public void setFileCounter(int fileCounter) {
		int oldFileCounter = this.fileCounter;
		this.fileCounter = fileCounter;
		propertyChangeSupport.firePropertyChange("fileCounter", oldFileCounter, fileCounter);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Private so instances come only from getCurrentInstance; links the criteria manager to this
	 * processor's table model.
	 */
	private JobProcessor() {
		criteriaManager.setStatementTableModel(statementTableModel);

	}

	/**
	 * A null result from listFiles means the path is not a readable directory and raises
	 * EmptyFolderException. An existing folder without PDFs yields an empty list instead, which
	 * the caller handles with a warning. Names are sorted case-insensitively, e.g. "a.pdf",
	 * "B.pdf", "c.PDF", and the count is published through setFileCount.
	 */
	private List<File> getInputPdfFileList(JobConfigV2 jobConfig) throws EmptyFolderException {
		File[] listFiles = null;
		String inputFolder = Application.expandEnvVarsAndVMProps(jobConfig.getInputFolder());
		listFiles = new File(inputFolder).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The extension test ignores case, so "SCAN.PDF" is accepted as well as
				// "scan.pdf".
				return (name.toLowerCase().endsWith(".pdf"));
			}
		});
		if (listFiles == null) {
			throw new EmptyFolderException(String.format(bundle.getString("processing.notInputFileInFolder"), inputFolder));
		}
		// Bemenő pdf fájlok listázása
		List<File> fileList = new ArrayList<>(Arrays.asList(listFiles));
		// fájlnév szerinti sorbarendezés
		fileList = fileList.stream()
				.sorted((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()))
				.collect(Collectors.toList());
		// Az input fájlok számának mentése
		setFileCount(fileList.size());
		return fileList;
	}

	/**
	 * Pdf szétválasztás és adat kinyerés (metadata és snippet művelet)
	 */
	private void separateAndExtractPdfs(JobConfigV2 jobConfig, List<Snippet> snippetList, DataSourceXml ds) throws EmptyFolderException, IOException, OperatorNotFoundException, PDFTerminatorException, IllegalAccessException, InvocationTargetException {
		
		String expandedInputPdf = Application.expandEnvVarsAndVMProps(jobConfig.getInputPdf());
		List<File> fileList = new ArrayList<>();
		// A non-empty single input PDF takes precedence over the input folder, and the folder is
		// then not read at all.
		if (StringUtils.isEmpty(expandedInputPdf)) {
			fileList.addAll(getInputPdfFileList(jobConfig));
		} else {
			fileList.add(new File(Application.expandEnvVarsAndVMProps(expandedInputPdf)));
			// Set here because getInputPdfFileList, which normally sets the count, is skipped for
			// a single file.
			setFileCount(1);
		}
		
		if (fileList.isEmpty()) {
			logger.warn(String.format(bundle.getString("processing.notInputFileInFolder"), Application.expandEnvVarsAndVMProps(jobConfig.getInputFolder())));
			// Returning leaves ds without documents, so processJob later skips saving data.xml for
			// this job.
			return;
		}
		// work folder a data.xml mapájába
		File workFolder = new File(new File(Application.expandEnvVarsAndVMProps(jobConfig.getDataXml())).getParent());
		// One-based counter; each pass stores it zero-padded to eight digits in the variable map,
		// e.g. 3 becomes "00000003", and also passes it to getWorkFileName.
		int localFileCounter = 1;
		// Each input is opened, read by the snippets, closed, and then either split into work
		// files or copied whole; ds collects the documents of every file in the list.
		for (File inputPdf : fileList) {
			// aktuális fájlszám
			Application.getVariableMap().put("fileCounter", String.format("%08d", localFileCounter));
			// Minden input fájlhoz
			// dokumentum megnyitása
			pdfBoxProcessor.openDocument(inputPdf);
			// Szétválasztó minta kinyerése a konfigból
			String separatorSnippetName = jobConfig.getSeparatorSnippet();
			Snippet separatorSnippet = null;
			// With no separator configured the file is one document; a configured name that
			// matches no loaded snippet makes get() throw NoSuchElementException.
			if(!StringUtils.isEmpty(separatorSnippetName)) {
				separatorSnippet = snippetList.stream()
					.filter(s -> s.getName().equals(separatorSnippetName))
					.findFirst().get();
			}
			// Datasource feltöltése (itt még nincsenek csoportok)
			DocumentData dd = pdfBoxProcessor.extractBySnippets(snippetList, separatorSnippet, ds);
			// Every document read from this input gets its name, not only the last one
			ds.getDocumentDataList().stream().filter(d -> ds.getFieldByName(d, "system.field.inputFileName").isNull())
					.forEach(d -> ds.getFieldByName(d, "system.field.inputFileName").setAsString(inputPdf.getPath()));
			// Read while the document is still open, since the split check below compares it with
			// the last page found.
			int pageCount = pdfBoxProcessor.getDocument().getNumberOfPages();
			// Closed here because splitting reopens the same file.
			pdfBoxProcessor.closeDocument();

			// Ha nincs szétválasztó snippet, ugrás a szétválasztást kihagyva!
			if (separatorSnippet != null) {
				// Hibajelzés ha az utolsó oldal nem egyezik a teljes oldalszámmal
				if (ds.getDocumentDataList().size() == 1 && ds.getFieldByName(ds.getDocumentDataList().get(0), "system.field.lastPage").getAsInteger() != pageCount) {
					// A single extracted document whose last page is not the PDF's last page (e.g.
					// lastPage 1 in a 5-page file) means the separator did not split the file.
					// After the dialog is dismissed, the whole list of ds is cleared, including
					// documents from earlier files of this loop.
					JOptionPane.showMessageDialog(null, MainFrame.getBundle().getString("processing.separationError"), MainFrame.getBundle().getString("message.error"), JOptionPane.ERROR_MESSAGE);
					// Hibakezelés! hibás pdf, ami nem szégválasztható!
					ds.getDocumentDataList().clear();
				} else {

					// Split
					setStatusMessage(bundle.getString("JobProcessor.Separation"));
					// Reopened because it was closed above; the split output goes into the folder
					// of data.xml.
					pdfBoxProcessor.openDocument(inputPdf);
					pdfBoxProcessor.split(ds, new File(FilenameUtils.getFullPath(Application.expandEnvVarsAndVMProps(jobConfig.getDataXml()))));
					pdfBoxProcessor.closeDocument();
				}
			} else {
				// Without a separator the input is copied unchanged to a work file named from the
				// document's fields, the counter and the original name. The fileName field then
				// points to the copy, which the move step in processJob uses to find the work
				// folder.
				String workFileName = PdfBoxProcessor.getWorkFileName(ds.getFieldValueMap(dd), localFileCounter, inputPdf.getName(), jobConfig, workFolder);
				File workFile = new File(workFileName);
				FileUtils.copyFile(inputPdf, workFile, true);
				ds.getFieldByName(dd, "system.field.fileName").setValue(workFileName);
			}

			// Post-increment publishes the number of the file just finished, so after the first
			// file listeners see 1.
			setFileCounter(localFileCounter++);
		}
	}

	/**
	 * Statement feldolgozás
	 * @param runStage csak amelyik stage-hez tartoznak
	 * @param context feldolgozási környezet
	 */
	private void runStage(RunStage runStage, ProcessContext context) throws OperatorNotFoundException, PredicateNotFoundException, PDFTerminatorException, IOException {
		logger.debug(String.format("JobProcessor: Running STAGE %s.", runStage));
			// konfiguráció szerint bejárva
		JobConfigV2 jobConfig = context.jobConfig;
		if (jobConfig.getCriteriaList() != null) {
			for (Criteria statement : jobConfig.getCriteriaList()) {
				// The operation is looked up from the criteria's class name and decides its own
				// stage, so one criteria list serves every stage.
				Operation operation = OperationManager.getCurrentInstance().getOperationByClassName(statement.getOperationClassName());

				// Csak a megfelelő stage-ben futtatunk
				if (operation.getRunStage() != runStage) {
					// Criteria whose operation belongs to another stage are skipped here; they run
					// only when runStage is called with that stage.
					continue;
				}

				// context.ds is dereferenced here, so it must be set before runStage is called,
				// whatever the null test below allows.
				FieldDef fieldDef = context.ds.getFieldDef(statement.getFieldName());
				Object data = null;
				// mindegy, hogy null-e a documentData, ha systemwide
				if (context.ds != null && context.dd != null) {
					// processJob leaves context.dd unset, so on that path data stays null and
					// evaluate receives null as the field value.
					data = context.ds.getFieldByName(context.dd, fieldDef.getFieldName()).getAsString();
				}

				// szabályok alkalmazása
				if (CriteriaManager.getCurrentInstance().evaluate(statement, data)) {
					logger.debug(String.format(MainFrame.getBundle().getString("JobProcessor.Applying"), operation.getCaption(), statement.getAsString()));
					// Set before operate so the operation can read the matching criteria and its
					// settings from the context.
					context.currentCriteria = statement;
					operation.operate(context);

				}
			}
		}

	}

	/**
	 * Visszaadja az adatokat reprezentáló DataSourceXml-t egy adott konfiguráció
	 * alapján
	 */
	private DataSourceXml processJob(JobConfigV2 currentJC, JobConfigV2 parentJC) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, OperatorNotFoundException, PDFTerminatorException, EmptyFolderException, UnsupportedEncodingException, WrongOperationConfigUuid, InvocationTargetException {
		// Recursive calls for merged jobs overwrite this field, which is why the rest of the
		// method reads currentJC instead.
		currentJobConfig = currentJC;
		logger.info(String.format(bundle.getString("JobProcessor.ProcessingJob"), currentJC.getName()));
		setStatusMessage(bundle.getString("JobProcessor.Evaluating"));

		// Forrás XML példány létrehozása ésbetöltése
		String snippetXml = Application.expandEnvVarsAndVMProps(currentJobConfig.getSnippetXml());
		logger.debug(String.format(bundle.getString("JobProcessor.LoadingSnippets"), snippetXml));
		SnippetsManager snippetsManager = SnippetsManager.getCurrentInstance();
		List<Snippet> snippetList = snippetsManager.loadSnippetsFile(new File(snippetXml));
		// Every snippet is initialised before extraction uses the list.
		snippetList.stream().forEach(snippet -> snippet.init());

		// Each job, including each merged job, gets its own data source, and child documents are
		// copied into the parent's list later.
		DataSourceXml ds = new DataSourceXml(currentJC);

		// customerModule példányosítása ha van
		// Each job uses only its own module, so a merged job's module never reaches its parent.
		CustomerModule customerModule = null;
		if (currentJC.getCustomerModuleClassName() != null) {
			// postfix
			Class<?> clazz = Class.forName(currentJC.getCustomerModuleClassName()+".CustomerModule");
			customerModule = (CustomerModule) clazz.newInstance();
		}

		// work folder takarítása
		cleanupWorkingDir(currentJC);
		
		separateAndExtractPdfs(currentJC, snippetList, ds);
		
		// Groups this job's own documents first, before any merged job's documents are added.
		if (currentJC.getGroupSnippet() != null) {
			String groupSnippetName = currentJC.getGroupSnippet();
			setStatusMessage(String.format(bundle.getString("JobProcessor.processMergeSnippet"), groupSnippetName));
			groupDocuments(groupSnippetName, ds, currentJC);
		}

		// ÁLTALÁNOS MERGE OPERÁCIÓ
		if (currentJC.getMergedJobList() != null && !currentJC.getMergedJobList().isEmpty()) {
			
			// Each merged job is loaded by UUID and processed with this config as parent, so its
			// own move, hide and error-dialog steps are skipped. Its documents are appended, and
			// the combined list is grouped again by the merge field.
			for (MergedJob mergedJob : currentJC.getMergedJobList()) {
				
				// Each merged job is processed recursively with this config as its parent. The
				// recursive call reassigns currentJobConfig.
				List<DocumentData> childDocumentDataList = processJob(jobConfigManager.getConfigByUuid(mergedJob.getJobUuid()), currentJC).getDocumentDataList();

				ds.getDocumentDataList().addAll(childDocumentDataList);

			}

			String mergeSnippetName = currentJC.getMergeFieldName();
			setStatusMessage(String.format(bundle.getString("JobProcessor.processMergeSnippet"), mergeSnippetName));
			groupDocuments(mergeSnippetName, ds, currentJC);
		}
		
		
		// dd stays null, so stage operations work on the whole data source rather than on one
		// document.
		ProcessContext context = new ProcessContext();
		
		// BELSŐ MERGE
		context.jobConfig = currentJC;
		context.ds = ds;
		// statement művelet alkalmazása
		runStage(RunStage.AFTER_MERGE, context);
		
		// csak a főjobnál kell vizsgálni
		if(parentJC == null) {
			// An explicit iterator is used because unmatched documents are removed during the walk
			// via it.remove.
			Iterator<DocumentData> it = ds.getDocumentDataList().iterator();
			while (it.hasNext()) {
				DocumentData dd = it.next();

				// A document belongs to the main job when its jobName field equals this config's
				// name; merged-in documents carry their own job's name.
				boolean isMainJobDocument = ds.getFieldByName(dd, "system.field.jobName").getAsString().equals(currentJC.getName());
				// feldolgozott file-okat registráljuk szét
				boolean moveToProcessed = isMainJobDocument||dd.getMemberOfGroup();
				// Own documents and any document that joined a group have their input file
				// handled; merged documents that matched no group do not.
				if (moveToProcessed) {
					File inputPdf = new File(ds.getFieldByName(dd, "system.field.inputFileName").getAsString());
					// Feldolgozott inputPdf mozgatása configuráció szerint
					if (currentJC.getMoveInputPdf() && inputPdf.exists()) {
						// The destination is a "processed" folder beside the document's work file,
						// e.g. work file /w/x_1.pdf and input /in/s.pdf give /w/processed/s.pdf.
						// When several documents share one input, only the first moves it and
						// later ones find it gone.
						File workFolder = new File(new File(Application.expandEnvVarsAndVMProps(ds.getFieldByName(dd, "system.field.fileName").getAsString())).getParent());
						File destFile = new File(workFolder.toString() + File.separatorChar + "processed" + File.separatorChar + inputPdf.getName());
						// processed mappába mozgatjuk!
						if(destFile.exists()) {
							// An existing file of the same name is removed first, so moveFile does
							// not fail on an existing destination.
							destFile.delete();
						}
						logger.debug(String.format("Moving input file \"%s\" to \"%s\".", inputPdf, destFile));
						FileUtils.moveFile(inputPdf, destFile);
					}
					// processed könyvtárba mozgatott inputPdf törlése, ha kérik
					if (currentJC.getDeleteInputPdf()) {
						// Deleting matters only when the file was not moved; after a move nothing
						// is left at this path and delete simply returns false.
						logger.debug(String.format("Deleting input file \"%s\".", inputPdf));
						inputPdf.delete();
					}
				}
				// Nem aluljob által bekevert rejtett dokumentumok eltávolítása, ha kérik
				if(!moveToProcessed && currentJC.getHideUnmatchedMergedDocuments()) {
					// Merged-in documents that joined no group are dropped before data.xml is
					// written, so they never reach the saved file.
					logger.debug(String.format("Removing unmatched merged document: %s", dd.getId()));
					it.remove();
				}

			}

		}

		// data.xml is written only when documents remain; an empty job reaches the else branch
		// instead.
		if (!ds.getDocumentDataList().isEmpty()) {
			// data.xml mentése
			File exportXml = new File(Application.expandEnvVarsAndVMProps(currentJC.getDataXml()));
			setStatusMessage(String.format(bundle.getString("JobProcessor.SavingDataXml"), exportXml.toString()));
			ds.saveToXml(exportXml);

			Criteria aspCsekkCriteria = jobConfigManager.getAspCsekkCriteria(currentJC);
			if(aspCsekkCriteria != null) {
				Config csekkConfig = (Config) aspCsekkCriteria.getOperationConfig();
				if(csekkConfig != null) {
					// ASP Csekk értékek kinyerése
					setStatusMessage(bundle.getString("JobProcessor.ASPProcessing"));
					// Miner inicializálása a workfolder-rel
					csekkMiner = CsekkMiner.getInstance(exportXml.getParentFile());
					// Progress listener
					if(!csekkMiner.getPropertyChangeSupport().hasListeners(null)) {
						// The forwarding listener is added only when the miner has no general
						// listeners yet, so it is not registered twice.
						csekkMiner.addPropertyChangeListener((PropertyChangeEvent evt) -> {
							if(evt.getPropertyName().equals("processPercentage")) {
								// The miner's percentage is forwarded through
								// setProcessPercentage, so listeners of this class see miner
								// progress too.
								setProcessPercentage((int) evt.getNewValue());
							}
						});
					}

					csekkMiner.processDataXml(ds, csekkConfig.getCsekkMinerConfigName());
				}
			}

			// Merge utáni szoftveres műveletek
			if (currentJC.getMergedJobList() != null && !currentJC.getMergedJobList().isEmpty() && customerModule != null) {
				// Runs only for jobs that have merged jobs and a configured module, after data.xml
				// was saved, and save writes the module's changes again.
				customerModule.processDocuments(ds, currentJC);
				// customer modul szerinti data.xml mentése
				ds.save();
			}

		} else {
			// kézi indítás esetén hibaüzenet
			if(!currentJC.getSchedulerConfig().getEnabled() && parentJC != null && !parentJC.getSchedulerConfig().getEnabled()) {
				// Shown only for a merged job when neither it nor its parent is scheduled, so the
				// top-level job never shows this dialog.
				JOptionPane.showMessageDialog(null, MainFrame.getBundle().getString("processing.snippetError"), MainFrame.getBundle().getString("message.error"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// Also set by each recursive merged-job call, so "Ready" can appear while the parent job
		// is still running.
		setStatusMessage(bundle.getString("JobProcessor.Ready"));
		return ds;
	}

	/**
	 * Feladat alapú indítás
	 */
	public DataSourceXml doProcess(JobConfigV2 jobConfig, ResourceBundle bundle) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, EmptyFolderException, UnsupportedEncodingException, PDFTerminatorException, WrongOperationConfigUuid, OperatorNotFoundException, InvocationTargetException {
		// Stores the bundle needed by every later step, then starts the top-level job with no
		// parent.
		this.bundle = bundle;
		return processJob(jobConfig, null);
	}

	/**
	 * Betölti a megadott dataXml-t és visszaadaja a DataSourceXml-t
	 *
	 * @param dataXmlFileName betöltendő dataXml paraméter
	 * @return DataSourceXml példány
	 * @throws Exception
	 */
	public DataSourceXml loadDocuments(String dataXmlFileName) throws Exception {
		File exportXml = new File(dataXmlFileName);
		return DataSourceXml.load(exportXml);
	}

	/**
	 * Groups documents sharing a value of the given field. In each group, sorted by the id field
	 * as text (so "10" sorts before "9"), the first document is the head unless it already belongs
	 * to a group, in which case that group's head is used. An empty list produces no groups, and
	 * get(0) below always finds a document because each value came from one.
	 */
	private void groupDocuments(String groupSnippetName, DataSourceXml ds, JobConfigV2 jc) {
		// a csoportosító mező különböző értékeinek listája
		List<String> distinctGroupSnippetData = ds.getDocumentDataList().stream()
			.map(dd -> ds.getFieldByName(dd, groupSnippetName).getAsString())
			.distinct()
			.collect(Collectors.toList());
		
		distinctGroupSnippetData.stream()
			.forEachOrdered(distinctSnippetValue -> {
				logger.debug(String.format("Searching documents for group: %s", distinctSnippetValue));
				// A megegyező kulcshoz tartozó docdata elemeke leválogatása - id szerinti növekvő sorrendbeállítással
				List<DocumentData> fileteredDocumentDataList = ds.getDocumentDataList().stream()
						.filter(dd -> {
							String snippetValue = ds.getFieldByName(dd, groupSnippetName).getAsString();
							return snippetValue.equals(distinctSnippetValue);
						})
						.sorted((o1, o2) -> ds.getFieldByName(o1, "system.field.id").getAsString().compareTo(ds.getFieldByName(o2, "system.field.id").getAsString()))
						.collect(Collectors.toList());
				logger.debug(String.format("Found %d documents for group: %s", fileteredDocumentDataList.size(), distinctSnippetValue));
				DocumentData firstDocumentData = fileteredDocumentDataList.get(0);
				String groupUuid;
				// Ha az első meg volt már csoportként jelölve, lecseréljük a dd referenciát!
				if (firstDocumentData.getMemberOfGroup()) {
					groupUuid = firstDocumentData.getGroupUuid();
					firstDocumentData = ds.getDocumentDataById(groupUuid);
				} else {
					// A new group is keyed by the head's own id, and members store that id as
					// their groupUuid.
					groupUuid = ds.getFieldByName(firstDocumentData, "system.field.id").getAsString();
					firstDocumentData.setGroupUuid(groupUuid);
				}
					for (int i = 1; i < fileteredDocumentDataList.size(); i++) {
						DocumentData dd = fileteredDocumentDataList.get(i);

						// Nem csoporttag documentData objektumok összefésülése
						if (!dd.getMemberOfGroup()) {
							// Only documents not yet in a group join, so a second grouping over
							// the merged list leaves earlier groups intact. The head itself is not
							// marked as a member.
							dd.setGroupUuid(groupUuid);
							dd.setMemberOfGroup(true);
							// növeljük a first docdata oldalszámát a hozzátartozó oldalak számával
							ds.getFieldByName(firstDocumentData, "system.field.pageCount").setValue(Integer.toString(ds.getFieldByName(firstDocumentData, "system.field.pageCount").getAsInteger() + ds.getFieldByName(dd, "system.field.lastPage").getAsInteger() + 1 - ds.getFieldByName(dd, "system.field.startPage").getAsInteger()));
							ds.getFieldByName(firstDocumentData, "system.field.setDocCount").setAsInteger(ds.getFieldByName(firstDocumentData, "system.field.setDocCount").getAsInteger() + 1);
							// "összevonandó" mezők listájának konfigurációja alapján az értékek folyamatos hozzáfűzése a first docdata mezőkhöz
							if (jc.getFieldsToMerge() != null) {
								for (String fieldName : jc.getFieldsToMerge()) {
									String fieldValue = ds.getFieldByName(dd, fieldName).getAsString();
									// If there is a string to append for the current field
									if (!StringUtils.isEmpty(fieldValue.trim())) {
										ds.getFieldByName(firstDocumentData, fieldName).setAsString ( ds.getFieldByName(firstDocumentData, fieldName).getAsString() + ", " + fieldValue);
									}
								}
							}
						}


					}

			});
	}

	private void cleanupWorkingDir(JobConfigV2 currentJC) throws PDFTerminatorException {

			try {
				// Removes the whole folder containing data.xml, together with everything inside
				// it. A null path or failed deletion is only logged, so the job continues with
				// whatever remains.
				FileUtils.deleteDirectory(new File(Application.expandEnvVarsAndVMProps(currentJC.getDataXml())).getParentFile());
			} catch (NullPointerException | IOException ex) {
				logger.warn("Work mappa törlése sikertelen!", ex);
			}

	}
}
