/*
 * Abstract base for one operation. It holds a caption, a uuid, the XML file of its saved
 * configurations and the class those configurations are built from. The list of configurations is
 * loaded through OperationConfigXMLManager on first use and cached. getConfig and deleteConfig
 * work on that cached list. Subclasses must supply showConfigDialog. The two operate overloads and
 * saveConfigList do nothing here unless overridden. The run stage defaults to ON_DOCUMENT_PAGE.
 */
package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.job.ProcessContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class Operation {

	public OperationBaseConfig getConfig(String uuid) throws WrongOperationConfigUuid {
		try {
			// A null uuid, or no saved configurations, yields a new config built by reflection
			// from configClass. That new config is not added to the list.
			if (uuid == null || getConfigList() == null || getConfigList().isEmpty())
				return (OperationBaseConfig) configClass.newInstance();
			// If no uuid matches, Optional.get throws NoSuchElementException. The catch below
			// wraps that, and any reflection failure, in WrongOperationConfigUuid naming the uuid
			// and caption.
			return getConfigList().stream().filter(c -> uuid.equals(c.getUuid())).findFirst().get();
		} catch (Exception ex) {
			throw new WrongOperationConfigUuid(
					String.format("Wrong config uuid (%s), operation: %s", uuid, caption), ex);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public void deleteConfig(String operationConfigUuid) throws WrongOperationConfigUuid {
		// A uuid with no match throws in getConfig, before anything is removed.
		getConfigList().remove(getConfig(operationConfigUuid));
	}

	public Operation(String caption, String uuid, File configFile, Class configClass) {
		this.caption = caption;
		this.uuid = uuid;
		this.configFile = configFile;
		this.configClass = configClass;
		logger.debug(String.format("Operation '%s' loaded. UUID is: %s", getCaption(), getUuid()));
	}

	private Operation() {
	}

	public Class getConfigClass() {
		return configClass;
	}

	public File getConfigFile() {
		return configFile;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * Read from the config file when first asked for; a missing file gives an empty list.
	 */
	public List<OperationBaseConfig> getConfigList() {
		// The list is loaded once and then cached. Later changes to the file are not reread for
		// this operation.
		if (configList == null) {
			configList = OperationConfigXMLManager.load(configFile, configClass);
		}
		return configList;
	}

	public String getCaption() {
		return caption;
	}

	public List<String> getSelectableValueList() {
		List values = new ArrayList();
		// By default the list has a single empty-string entry.
		values.add("");
		return values;
	}

	public RunStage getRunStage() {
		// Brings back the default if setRunStage was given null.
		if (runStage == null)
			runStage = RunStage.ON_DOCUMENT_PAGE;
		return runStage;
	}

	public final void setRunStage(RunStage runStage) {
		this.runStage = runStage;
	}

	public List<String> getFieldsCaptionList() {
		return new ArrayList<>();
	}

	public void operate(RunTaskContext context) throws PDFTerminatorException {}

	public void operate(ProcessContext context) throws PDFTerminatorException {}

	public abstract boolean showConfigDialog(SetupContext context) throws PDFTerminatorException;

	public void saveConfigList() throws PDFTerminatorException{
	}

	private static final Logger logger = Logger.getLogger(Operation.class.getName());
	private RunStage runStage = RunStage.ON_DOCUMENT_PAGE;
	/**
	 * Taken from Application once, when the operation is constructed.
	 */
	private ResourceBundle bundle = Application.getBundle();
	private String caption;
	private String uuid;
	private File configFile;
	private Class configClass;
	private List<OperationBaseConfig> configList;

}
