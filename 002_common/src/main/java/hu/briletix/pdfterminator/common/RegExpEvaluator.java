package hu.briletix.pdfterminator.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class RegExpEvaluator {
	
	/**
	 * 
	 * @param patternFind
	 * @param subject
	 * @return The found string 
	 *     (or null if nothing found)
	 */
	public static String find(String patternFind, String subject) {
		
		
		// look for the "{#/#}" prefix
		// if present eat it out of the pattern string 
		Matcher matcher = Pattern.compile("\\{(\\d)/(\\d)\\} ").matcher(patternFind);
		// With no prefix, the first match and group 1 are used.
		int findIndex=1;
		int groupIndex=1;
		if (matcher.find()) {
		    findIndex = Integer.parseInt(matcher.group(1));
		    groupIndex = Integer.parseInt(matcher.group(2));
			patternFind = patternFind.substring(matcher.end());
		}
		
		// prepare to search...
		Pattern pattern = Pattern.compile(patternFind);
		matcher = pattern.matcher(subject);

		// if group index is not existed, use the whole string as group
		if (matcher.groupCount() < groupIndex) {
			groupIndex = 0;
		}
		
		// search...
		for(int i=1;i<=findIndex;i++) {
			if (matcher.find() && i == findIndex) {	
				return matcher.group(groupIndex);
			}
		}

		return null;
	}
	
	/*
	 * @param patternFind
	 * @param subject
	 * @param patternReplace 
	 * @param replacement 
	 * @return The found string after the replace executed
	 *     (or null if nothing found)
	 */
	public static String findAndReplace(String patternFind, String subject,
			String patternReplace, String replacement) {
		
		String text = find(patternFind, subject);

		// Replacement runs only on a found value with a non-empty replace pattern. Otherwise the
		// found text is returned as is.
		if ( text!=null && StringUtils.isNotEmpty(patternReplace) ) {
			text = replace(text, patternReplace, replacement);
		}
		
		return text;
	}

	public static boolean match(String regexp, String subject) {
		// matches() requires the whole subject to match, not just a substring.
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(subject);
		return matcher.matches();
	}

	public static String replace(String subject, String patternReplace,
			String replacement) {
		// patternReplace is a regex, and replacement may use $-group references.
		return subject.replaceAll(patternReplace, replacement);
	}
	
	public static void main(String[] args) {
		System.out.println(find("{2/1} (?m)^(.*?) sor$" ,"els\u0151 sor\nm\u00e1sodik sor\nharmadik sor"));
	}
}
