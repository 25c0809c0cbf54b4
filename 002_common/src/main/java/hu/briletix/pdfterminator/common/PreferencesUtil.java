/*
 * Persists frame bounds and string settings in a caller-supplied Preferences node.
 */
package hu.briletix.pdfterminator.common;

import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class PreferencesUtil {
	private final Preferences pref;

	public PreferencesUtil(Preferences pref) {
		this.pref = pref;
	}

	/**
	 * Writes four integers under the frame name plus .x, .y, .w and .h, so frames that share a
	 * name overwrite each other.
	 */
	public void saveFrame(JFrame frame) {
		pref.putInt(frame.getName()+".x", (int)frame.getLocation().getX());
		pref.putInt(frame.getName()+".y", (int)frame.getLocation().getY());
		pref.putInt(frame.getName()+".w", frame.getWidth());
		pref.putInt(frame.getName()+".h", frame.getHeight());
		
	}
	/**
	 * A missing key falls back to the frame's current value, so a frame never saved keeps its
	 * bounds.
	 */
	public void loadFrame(JFrame frame) {
		frame.setLocation(pref.getInt(frame.getName()+".x", frame.getX()), 
		                  pref.getInt(frame.getName()+".y", frame.getY()));
		frame.setSize(pref.getInt(frame.getName()+".w", frame.getWidth()), 
		              pref.getInt(frame.getName()+".h", frame.getHeight()));
	}
	public void putValue(String key, String value) {
		pref.put(key, value);
	}
	public String getValue(String key, String def) {
		return pref.get(key, def);
	}
	
}
