/*
 * Copies the finished group PDF into an archive folder after each print group. The copy is named
 * from a configurable pattern filled with data-source field values. The first time a given config
 * is used, the folder can be wiped once. A static list shared by all instances remembers which
 * configs were already handled.
 */
package hu.briletix.pdfterminator.operation.archive.folder;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.log4j.Logger;

public class ArchiveFolderOperation extends Operation {

	private static final Logger logger = Logger.getLogger(ArchiveFolderOperation.class.getName());

	@Override
	public List<String> getSelectableValueList() {
		return new ArrayList<String>();
	}

	/**
	 * This list is never cleared, so each config, as judged by its equals, triggers the folder
	 * wipe at most once while the class is loaded.
	 */
	private static final List<Config> initList = new ArrayList<>();
	
	public ArchiveFolderOperation() {
		super(
				"archiválás mappába",
				"5cb4da67-c2d9-498b-b9f9-b174bf3b48b2",
				new File("confs/operations/archive/archive_folder.config.xml"),
				Config.class);
		setRunStage(RunStage.AFTER_PRINT_GROUP);
	}
	
	/**
	 * Without a pattern, the source file's own name is kept. A pattern that is exactly FIELD[name]
	 * becomes that field's value plus .pdf, so FIELD[ID] with ID 123 gives 123.pdf. Other patterns
	 * have their ${...} placeholders filled from the field value map, so inv_${ID}.pdf gives
	 * inv_123.pdf.
	 */
	private String getFileName(RunTaskContext context, Config config) {
		String fileName = FilenameUtils.getName(context.groupPrintControl.getPdfFile().toString());
			if(!(config.getFileNamePattern()==null || config.getFileNamePattern().equals(""))) {
				fileName = config.getFileNamePattern();
				Pattern pattern = Pattern.compile("FIELD\\[(.*?)\\]");
				Matcher matcher = pattern.matcher(fileName);
				// matches() needs the whole pattern to be a single FIELD[...] token, so mixed text
				// such as a_FIELD[ID] only gets the placeholder substitution.
				if(matcher.matches()) {
					String fieldName = matcher.group(1);
					String fieldValue = context.ds.getFieldByName(context.dd, fieldName).getAsString();
					fileName=matcher.replaceAll(fieldValue).concat(".pdf");
				}
				fileName = StrSubstitutor.replace(fileName, context.ds.getFieldValueMap(context.dd));
			}
			return fileName;
	}
	
	@Override
	public void operate(RunTaskContext context) throws PDFTerminatorException {

		try {
			Config config = (Config) context.currentCriteria.getOperationConfig();
			init(config);
			// Environment variables and VM properties in the folder path are expanded before the
			// file name is joined to it.
			Path fName = Paths.get(Application.expandEnvVarsAndVMProps(config.getFolder().toString()) + File.separator + getFileName(context, config));
			// Missing parent folders are created first, and an existing file of the same name is
			// overwritten.
			Files.createDirectories(fName.getParent());
			Files.copy(Paths.get(context.groupPrintControl.getPdfFile().toString()), fName, StandardCopyOption.REPLACE_EXISTING);
			logger.info(String.format("Archiving completed PDF to: \"%s\"", fName.toString()));
		} catch (IOException ex) {
			logger.error(ex, ex);
		}

	}

	@Override
	public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
		ConfigDialog configDialog = new ConfigDialog(null, true);
		Config config = (Config) setupContext.getConfig();
		try {
			configDialog.showDialog(config);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
		return configDialog.result;
	}

	private void init(Config config) throws IOException {
		if (initList.contains(config)) {
			return;
		}
		initList.add(config);
		if (config.getFolder().exists() && config.getClearArchiveFolderBeforeFirstPrint()) {
			try {
				FileUtils.deleteDirectory(config.getFolder());
			} catch (IOException ex) {
				logger.warn(ex.getMessage()); // ha nem tudja törölni a mappát,
												// nem dob exception-t
			}
		}
	}

}
