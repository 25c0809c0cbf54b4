/*
 * Holds the archive folder settings that XStream reads and writes under the element name config.
 * These are the target folder, the file-name pattern and whether to clear the folder before the
 * first print.
 */
package hu.briletix.pdfterminator.operation.archive.folder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

import java.io.File;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

	/**
	 * This default is a relative path, so it is resolved against the working directory.
	 */
	private File folder = new File("work/archive");
	private String fileNamePattern = "";
	
	/**
	 * Stays null until the getter first reads it; the getter then turns null into TRUE and stores
	 * it, so clearing is on by default.
	 */
	private Boolean clearArchiveFolderBeforeFirstPrint;

	public File getFolder() {
		return folder;
	}

	public void setFolder(File folder) {
		this.folder = folder;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public void setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
	}
	
	@Override
	public String getConfigString() {
		return String.format("%s", folder.toString());
	}

	public Boolean getClearArchiveFolderBeforeFirstPrint() {
		if (clearArchiveFolderBeforeFirstPrint == null) {
			clearArchiveFolderBeforeFirstPrint = Boolean.TRUE;
		}
		return clearArchiveFolderBeforeFirstPrint;
	}
	
	public void setClearArchiveFolderBeforeFirstPrint(Boolean clearArchiveFolderBeforeFirstPrint) {
		this.clearArchiveFolderBeforeFirstPrint = clearArchiveFolderBeforeFirstPrint;
	}

}
