/*
 * Contract for an observable progress source. The PROP_ constants name the properties that
 * listeners can watch: file counter, file count, percentage and status message.
 */
package hu.briletix.pdfterminator.common;

import java.beans.PropertyChangeListener;

public interface UpdateListenerIntf {
	void addPropertyChangeListener(PropertyChangeListener l);
	String PROP_FILECOUNTER = "fileCounter";
	String PROP_FILECOUNT = "fileCount";
	String PROP_PROCESSPERCENTAGE = "processPercentage";
	String PROP_STATUSMESSAGE = "statusMessage";
	public int getProcessPercentage();
	public String getStatusMessage();
	void removePropertyChangeListener(PropertyChangeListener l);
	public void setProcessPercentage(int p);
	public void setStatusMessage(String msg);
}
