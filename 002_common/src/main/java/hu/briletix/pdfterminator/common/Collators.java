package hu.briletix.pdfterminator.common;

import java.text.Collator;
import java.util.Locale;

/**
 * Collators shared by the lists that are sorted for the user.
 */
public final class Collators {

	private Collators() {
	}

	/**
	 * @return a collator that orders accented captions as Hungarian readers expect
	 */
	public static Collator getHungarian() {
		// Each call returns a new collator, so a caller may change its strength without affecting
		// other lists.
		return Collator.getInstance(new Locale("hu", "HU"));
	}
}
