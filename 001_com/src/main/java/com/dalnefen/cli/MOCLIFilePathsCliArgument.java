package com.dalnefen.cli;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MOCLIFilePathsCliArgument extends MOCLIArgumentInterpreter.Argument {
	
	public MOCLIFilePathsCliArgument(String longName, String shortName, String description,
			Object defaultValue) {
		// Always a value argument, never a flag, so the following token is taken as the path list.
		super(longName, shortName, description, defaultValue, false);
		this._init();
	}

	/**
	 * Subclasses can override to change the separator char that separates
	 * multiple file paths on the command line.  This method uses System
	 * properties to determine the default separator-- ';' for windows and
	 * ':' for all others.
	 * <p>
	 * @return the path separator character used when supplying multiple
	 * file paths on the command line.
	 */
	public char getArgumentSparatorChar() {
		// Example: on Windows "a;b" splits into two paths; elsewhere "a:b" does.
		if (this.isWindowsHost()) {
			return ';';
		} else {
			return ':';
		}
	}

	/**
	 * Replaces every ${name} occurrence in the given value with the value of
	 * the System property of that name.
	 */
	public String performPropertySubstitution(String toExpand) {
		int bracketIndex;
		
		// Loops until no "${" remains, so a property value that itself contains "${" is expanded
		// again.
		do {
			bracketIndex = toExpand.indexOf("${");
			
			if (bracketIndex >= 0) {
				int endBracketIndex = toExpand.indexOf('}', bracketIndex);
				
				// An unclosed "${name" takes the rest of the string as the property name.
				if (endBracketIndex < 0) {
					endBracketIndex = toExpand.length();
				}
				
				String propertyName = toExpand.substring(bracketIndex + 2, endBracketIndex);
				String propertyValue = System.getProperty(propertyName);
				
				String preSubstitution = "";
				
				if (bracketIndex > 0) {
					preSubstitution = toExpand.substring(0, bracketIndex);
				}
				
				String postSubstitution = "";
				
				if (endBracketIndex + 1 < toExpand.length()) {
					postSubstitution = toExpand.substring(endBracketIndex + 1);
				}
				
				// An undefined property inserts the text "null"; e.g. "${user.home}/x" becomes the
				// home directory followed by "/x".
				toExpand = preSubstitution + propertyValue + postSubstitution;
			}
		} while (bracketIndex >= 0);

		return toExpand;
	}

	/**
	 * Given the value passed into the processCommandLineArgumentAtIndex method on the
	 * receiving instance this method returns the array of File paths represented in the value.
	 * <p>
	 * @param argumentValue is the value from an invoked Command Line Argument that probably
	 * is coming from processCommandLineArgumentAtIndex.  This value is the single String
	 * representation of one or more explicit file paths.
	 */
	public File[] getFilePathsForValue(Object argumentValue) {
		List retVal = new LinkedList();
		
		// Non-string values, including the null stored when no value followed, yield an empty
		// array.
		if (String.class.isInstance(argumentValue) == true) {
			// The separator char is passed to split as a regular expression; ';' and ':' match
			// literally.
			String[] pathComps = ((String)argumentValue).split("" + this.getArgumentSparatorChar());
			int index;
			
			for (index=0; index<pathComps.length; index++) {
				pathComps[index] = this.performPropertySubstitution(pathComps[index]);
				retVal.add(new File(pathComps[index]));
			}
		}
		
		return (File[])retVal.toArray(new File[retVal.size()]);
	}
	
	protected boolean isMacHost() {
		// Assumes os.name is set; a missing property throws NullPointerException.
		String hostOSString = System.getProperty("os.name").toLowerCase();
		return hostOSString.indexOf("mac") != -1;
	}

	protected boolean isWindowsHost() {
		String hostOSString = System.getProperty("os.name").toLowerCase();
		return hostOSString.indexOf("windows") != -1;
	}
	
	private void _init() {
	}
}
