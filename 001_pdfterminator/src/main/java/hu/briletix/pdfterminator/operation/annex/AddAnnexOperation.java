/*
 * Appends the PDF named in the current criteria's config to the document being built. It then
 * registers one page control for each appended page, and only the first of those controls is
 * flagged as a first page. The config dialog edits the same Config object held by the setup
 * context.
 */
package hu.briletix.pdfterminator.operation.annex;

import hu.briletix.pdfterminator.application.RunStage;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.PageControl;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class AddAnnexOperation extends Operation {

	private static final Logger logger = Logger.getLogger(AddAnnexOperation.class.getName());
	
	@Override
	public List<String> getSelectableValueList() {
		return new ArrayList<String>();
	}

	public AddAnnexOperation() {
		super(
				"melléklet nyomtatása",
				"0b913888-a447-42c3-aa35-12aa9cf3a2fd",
				new File("confs/operations/annex/annex.config.xml"),
				Config.class);
		setRunStage(RunStage.BEFORE_DOCUMENT_PAGES);
		
	}

	@Override
	public void operate(RunTaskContext context) throws PDFTerminatorException {
		
		try {
			Integer pageCount = null;
			Config config = (Config)context.currentCriteria.getOperationConfig();
			// append returns how many pages it added, and that count drives the loop below.
			pageCount = context.pdfBoxProcessor.append(config.getPdfFile());
			for(int i=0; i<pageCount; i++) {
				PageControl pc = new PageControl();
				// Only index 0 gets the flag, so a 3-page annex adds controls flagged true, false,
				// false.
				if(i==0) {
					pc.setFirstPage(true);
				}
				context.documentPrintControl.addPageControll(pc);
			}
			
		} catch (IOException ex) {
			// An I/O failure is only logged, not rethrown, so the run goes on without any page
			// controls for the annex.
			java.util.logging.Logger.getLogger(AddAnnexOperation.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}

	@Override
	public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
		ConfigDialog configDialog = new ConfigDialog(null, true);
		Config config = (Config)setupContext.getConfig();
		try {
			configDialog.showDialog(config);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
		return configDialog.result;
	}

	
}
