/*
 * Registry of the operations, created lazily as a process-wide instance. The private constructor
 * registers one object of each operation class and sorts them by caption with the Hungarian
 * collator. Lookups by caption, uuid, exact class or class name scan that list and return the
 * first match, or else throw. getOperationsFieldsCaptionList collects every operation's field
 * captions in list order. OperationConfigXMLManager.saveAll reaches the operations through
 * getCurrentInstance.
 */
package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.common.Collators;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.annex.AddAnnexOperation;
import hu.briletix.pdfterminator.operation.archive.folder.ArchiveFolderOperation;
import hu.briletix.pdfterminator.operation.barcode.AddBarcodeOperation;
import hu.briletix.pdfterminator.operation.barcode.AddRagszamBarcodeOperation;
import hu.briletix.pdfterminator.operation.csekk.AddCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.asp.AddAspCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.page.AddPageCsekkOperation;
import hu.briletix.pdfterminator.operation.csekk.sheet.AddSheetCsekkOperation;
import hu.briletix.pdfterminator.operation.delete.pages.DeletePagesOperation;
import hu.briletix.pdfterminator.operation.duplex.SelectDuplexOperation;
import hu.briletix.pdfterminator.operation.erase.EraseOperation;
import hu.briletix.pdfterminator.operation.exec.ExecOperation;
import hu.briletix.pdfterminator.operation.export.csv.ExportCsvOperation;
import hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes.BarcodeOperationPitneyBowes;
import hu.briletix.pdfterminator.operation.folderinserter.omr.neopost.OmrOperationNeopost;
import hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes.OmrOperationPitneyBowes;
import hu.briletix.pdfterminator.operation.javascript.JavascriptOperation;
import hu.briletix.pdfterminator.operation.mediaControl.MediaControlOperation;
import hu.briletix.pdfterminator.operation.page.delete.DeletePageOperation;
import hu.briletix.pdfterminator.operation.page.rotate.PageRotateOperation;
import hu.briletix.pdfterminator.operation.ragszam.AddRagszamOperation;
import hu.briletix.pdfterminator.operation.ragszam.asp.AddRagszamAspOperation;
import hu.briletix.pdfterminator.operation.text.AddTextOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperationManager {

	public static OperationManager getCurrentInstance() {
		// Only the first call builds the manager, which constructs all registered operations.
		// Later calls return that same object.
		if (instance == null)
			instance = new OperationManager();
		return instance;
	}

	private OperationManager() {
		// The instance is set before the list is filled. A getCurrentInstance call made while the
		// operations below are being constructed therefore returns this manager instead of
		// building another.
		instance = this;
		operationList = new ArrayList<>();

		// The order of these 23 registrations does not matter for lookups by caption, since the
		// list is re-sorted below. On a tie, Stream.sorted keeps this order.
		operationList.add(new DeletePageOperation());
		operationList.add(new SelectDuplexOperation());
		operationList.add(new AddAnnexOperation());
		operationList.add(new AddCsekkOperation());
		operationList.add(new AddAspCsekkOperation());
		operationList.add(new AddBarcodeOperation());
		operationList.add(new AddRagszamOperation());
		operationList.add(new AddRagszamBarcodeOperation());

		operationList.add(new EraseOperation());
		operationList.add(new ExportCsvOperation());
		operationList.add(new AddTextOperation());
		operationList.add(new ArchiveFolderOperation());
		operationList.add(new OmrOperationNeopost());
		operationList.add(new OmrOperationPitneyBowes());
		operationList.add(new MediaControlOperation());
		operationList.add(new DeletePagesOperation());
		operationList.add(new ExecOperation());
		operationList.add(new BarcodeOperationPitneyBowes());
		operationList.add(new PageRotateOperation());
		operationList.add(new JavascriptOperation());
		operationList.add(new AddPageCsekkOperation());
		operationList.add(new AddRagszamAspOperation());
		operationList.add(new AddSheetCsekkOperation());

		// Captions are compared with the Hungarian collator. The list is cleared and refilled
		// instead of replaced, so the list object stays the same and earlier references to it see
		// the sorted order.
		List<Operation> sortedList = operationList.stream()
				.sorted((o1, o2) -> Collators.getHungarian().compare(o1.getCaption(), o2.getCaption()))
				.collect(Collectors.toList());
		operationList.clear();
		operationList.addAll(sortedList);

	}

	public List<Operation> getOperationList() {
		return operationList;
	}

	public void setOperationList(List<Operation> operationList) {
		// Replaces the list wholesale. Every lookup afterwards searches only the new list.
		this.operationList = operationList;
	}

	public Operation getOperationByCaption(String caption) throws OperatorNotFoundException {
		// Matching uses exact equals. A null argument matches nothing and throws. An operation
		// whose caption is null raises NullPointerException.
		for (Operation operator : operationList)
			if (operator.getCaption().equals(caption))
				return operator;
		throw new OperatorNotFoundException(String.format("Operator not found: %s", caption));
	}

	public List<String> getOperationsFieldsCaptionList() {
		ArrayList<String> list = new ArrayList<>();
		// Captions are concatenated in list order, and duplicates across operations are kept.
		operationList.stream().forEach(o -> list.addAll(o.getFieldsCaptionList()));
		return list;
	}

	public Operation getOperationByUuid(String uuid) throws OperatorNotFoundException {
		try {
			// The catch turns both NoSuchElementException (no match) and NullPointerException (an
			// operation with a null uuid) into OperatorNotFoundException, without attaching the
			// cause.
			return operationList.stream().filter(o -> o.getUuid().equals(uuid)).findFirst().get();
		} catch (Exception ex) {
			throw new OperatorNotFoundException(String.format("Operator (uuid) not found: %s", uuid));

		}
	}

	public Operation getOperationInstance(Class<? extends Operation> clazz) throws PDFTerminatorException {
		// Class equality is exact, so an operation that merely subclasses clazz is not returned.
		for (Operation operation : operationList)
			if (operation.getClass().equals(clazz))
				return operation;
		throw new PDFTerminatorException(String.format("Operation class not found: %s", clazz));
	}

	public Operation getOperationByClassName(String operationClassName) throws PDFTerminatorException {
		// This compares against Class.getName, the fully qualified name such as
		// "hu.briletix.pdfterminator.operation.exec.ExecOperation", so a simple class name never
		// matches.
		for (Operation operation : operationList)
			if (operation.getClass().getName().equals(operationClassName))
				return operation;
		throw new PDFTerminatorException(String.format("Operation class not found: %s", operationClassName));
	}

	private List<Operation> operationList;
	private static OperationManager instance;

}
