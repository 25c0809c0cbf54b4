/*
 * Holds the one setting of the annex operation, the PDF file, and summarises it for the criteria
 * table as the file's path, or as an empty string when it is unset.
 */
package hu.briletix.pdfterminator.operation.annex;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

import java.io.File;

/**
 * The PDF printed as an annex before the document pages.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

	private File pdfFile;

	public File getPdfFile() {
		return pdfFile;
	}

	public void setPdfFile(File pdfFile) {
		this.pdfFile = pdfFile;
	}

	@Override
	public String getConfigString() {
		return pdfFile == null ? "" : pdfFile.toString();
	}
}
