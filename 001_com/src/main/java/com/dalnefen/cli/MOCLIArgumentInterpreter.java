package com.dalnefen.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class which attempts to support a way of dealing with command line
 * arguments.  The class basically works in the following fashion.  Programs will
 * define their viable arguments as MOCLIArgumentInterpreter.Argument
 * objects and add them to the MOCLIArgumentInterpreter object.
 * Arguments can be retrieved by their label or shortcut form to remove or change 
 * their default information.
 * <p>
 * When processing command line arguments a program passes the incoming
 * arguments into the MOCLIArgumentInterpreter. This
 * class will try to make sense of arguments that match patterns specified by
 * the defined Argument objects.  It throws MOCLIInvalidArgumentException
 * when it encounters an argument starting with '-' that does not belong.
 */
public class MOCLIArgumentInterpreter {

	/**
	 * Tokens starting with this char are treated as option names, never as values; this includes
	 * negative numbers such as "-5".
	 */
	public static final char START_OF_ARG_CHAR = '-';

	/**
	 * <p>MOCLIArgumentInterpreter.Argument is the class utilized to map
	 * a command line argument to a Java variable. An Argument object contains
	 * information describing the Argument including the following items.
	 * <p>1.  short name, 2. long name, 3. description, 4. default value, and 5.
	 * whether this argument is a boolean flag or expects a following value.
	 *
	 */
	public static class Argument {

		private String _longId;
		private String _shortId;
		private String _description;
		private boolean _isFlag;
		private Object _defaultValue;
		private Object _value;
		
		/**
		 * <p>The default Argument intializer.  Creates and intializes properly internal
		 * variables for a new Argument instance.
		 * <p>
		 * Because argument interpreters dealing with command line arguments will
		 * typically start with a minus (-) character, symbol references should pay
		 * attention to this fact.  This method does no error checking.
		 * <p>
		 * For example you might create a string argument to represent a userName on
		 * the system as follows.
		 * <code>userNameArgument = new MOCLIArgumentInterpreter.Argument("--userName", "-u",
		 * "use this value to set the userName", " ", false);</code>
		 */
		public Argument(String longName, String shortName, String description,
				Object defaultValue, boolean isFlagArgument) {
			super();

			_defaultValue = defaultValue;
			_description = description;
			_longId = longName;
			_shortId = shortName;
			_isFlag = isFlagArgument;
		}

		/**
		 * <p>
		 * Returns whether or not this argument is a boolean style of argument.
		 * Flag style arguments represent a shorthand specification that requires
		 * no argument ... merely its existence in the command line.
		 * @return a boolean flag indicating whether or not this argument is a flag
		 * style argument.
		 */
		public boolean isFlag() {
			return _isFlag;
		}
		
		/**
		 * @return an object representing the default value to use when initially setting
		 * up any application var matching this arguments value
		 */
		public Object defaultValue() {
			return _defaultValue;
		}

		/**
		 * @return the description for this argument
		 */
		public String description() {
			return _description;
		}

		/**
		 * <p>
		 * Getter for the long name identifier used in command line arguments.
		 * <p>
		 * Traditionally all long name identifiers start with a minus (-) character.
		 * @return the identifier long name for this argument
		 */
		public String longName() {
			return _longId;
		}

		/**
		 * <p>
		 * Getter for the short name identifier used in command line arguments.
		 * <p>
		 * Traditionally all short name identifiers start with a minus (-) character.
		 * @return the identifier short name for this argument
		 */
		public String shortName() {
			return _shortId;
		}

		public void setValue(Object val) {
			_value = val;
		}

		/**
		 * <p>
		 * Returns the current value for this argument type
		 * @return the current value for this argument type
		 */
		public Object value() {
			if (_value == null) {
				return defaultValue();
			} else {
				return _value;
			}
		}
		
		/**
		 * <p>Subclasses can override this method to instance specific argument
		 * handling.
		 * <p>This method is called during the argument processing phase to retrieve
		 * the value found in the argument list.
		 * <p>This default method merely looks in the next argument in the args list
		 * and hands that as a value or if it is a boolean flag hands the 'true' value
		 * to the receiver
		 * @param args is the list of command line arguments.
		 * @param index is the index in args where this arguments encountered index
		 * occurs
		 * @return int which indicates the next index to continue processing.
		 * @exception MOCLIInvalidArgumentException if the passed in arguments
		 * do not meet the criteria required by this argument
		 */
		public int processCommandLineArgumentAtIndex(String[] args, int index) throws MOCLIInvalidArgumentException {
			// Default result: the option consumes only its own token and, as a flag, stores TRUE.
			int retVal = index + 1;
			Object valToStore = this.isFlag() ? Boolean.TRUE : null;

			/* Peek at the next token to see if it is possibly our value
			 * -- if it is not a flag argument -- AND -- if there is a next 
			 * token to test ...*/
			if ((!this.isFlag()) && (retVal < args.length)) {
				String possibleVal = args[retVal];
				
				/* If the next token is a possible value... */
				if ((possibleVal != null) && (possibleVal.length() > 0) && 
						(possibleVal.charAt(0) != MOCLIArgumentInterpreter.START_OF_ARG_CHAR)) {
					valToStore = possibleVal;
					// Skip past the consumed value token as well.
					retVal++;
				}
				else { /* No current value */
					valToStore = null;
				}
			}

			this.setValue(valToStore);
			return retVal;
		}
		
		/**
		 * Throws NullPointerException if either name is null; both names must be set before use in
		 * hashed collections.
		 */
		public int hashCode() {
			return this.longName().hashCode() ^ this.shortName().hashCode();
		}

		public boolean equals(Object possibleEqual) {
			// Identity first; otherwise equal when both long and short names match, consistent
			// with hashCode.
			boolean retVal = super.equals(possibleEqual);
			
			if (!retVal) {
				if ((MOCLIArgumentInterpreter.Argument.class).isInstance(possibleEqual)) {
					retVal = (this.longName().equals(((Argument)possibleEqual).longName()) &&
						this.shortName().equals(((Argument)possibleEqual).shortName()));
				}
			}
			
			return retVal;
		}

	}
	
	private Map _argumentsByLongName;
	private Map _argumentsByShortName;

	/**
	 * Basic constructor for MOCLIArgumentInterpreter instances.
	 */
	public MOCLIArgumentInterpreter() {
		super();
		// TreeMap keeps arguments() and the help text sorted by long name.
		_argumentsByLongName = new TreeMap();
		_argumentsByShortName = new HashMap();
		_init();
	}

	/**
	 * @return an array of Argument objects known to the receiving
	 * MOCLIArgumentInterpreter object.
	 */
	public Argument[] arguments() {
		// Built from the long-name map only, so an argument whose long name was replaced by a
		// later add no longer appears even if its short name still maps.
		return (Argument[])this.argumentsByLongName().values().toArray(new Argument[0]);
	}

	/**
	 * @return an Argument object or null that matches the given name expressed
	 * in the symbol param.  This method will search on both the object's long
	 * and short names.
	 * @param symbol is the string name to search for
	 */
	public Argument argumentForName(String symbol) {
		Argument retVal = null;
		
		// Long names are checked first; a short name that equals another argument's long name is
		// shadowed.
		retVal = (Argument)this.argumentsByLongName().get(symbol);
		if(retVal == null) {
			retVal = (Argument)this.argumentsByShortName().get(symbol);
		}
		return retVal;
	}
	
	/**
	 * <p>
	 * Adds the given new Argument param to the list of Argument
	 * objects understood and processed by the receiver.
	 *
	 * @param newArg that this MOCLIArgumentInterpreter should understand
	 * and process when it comes across on input.
	 */
	public void addArgument(Argument newArg) {
		if (newArg != null) {
			// A second argument with the same long or short name replaces the earlier entry in
			// that map only.
			this.argumentsByLongName().put(newArg.longName(), newArg);
			this.argumentsByShortName().put(newArg.shortName(), newArg);
		}
	}

	/**
	 * <p>
	 * Removes the current removeArgument param from the list of arguments understood
	 * and processed by the receiving MOCLIArgumentInterpreter.
	 * @param removeArgument is the Argument instance to search for and remove
	 * from the receiving MOCLIArgumentInterpreter.
	 */
	public void removeArgument(Argument removeArgument) {
		if (removeArgument != null) {
			this.argumentsByLongName().remove(removeArgument.longName());
			this.argumentsByShortName().remove(removeArgument.shortName());
		}
	}

	/**
	 * @return a String array of the command line arguments that could not be mapped to an
	 * Argument object and thus do not meet the criteria of this receiver.
	 * @param args are the command line arguments to process
	 * @exception MOCLIInvalidArgumentException if an invalid argument is processed.
	 */
	public String[] processCommandLineArguments(String[] args) throws MOCLIInvalidArgumentException {
		List unprocessedArgs = new ArrayList();
		int curArgIndex = 0;
		
		while (curArgIndex < args.length) {
			Argument foundArgument = this.argumentForName(args[curArgIndex]);

			// Couldn't find the argument for this command line arg
			if (foundArgument == null) {
				String inputAsStr = args[curArgIndex];
				// Unknown dash-led tokens are errors; other unknown tokens, including empty ones,
				// are returned to the caller in order.
				if (inputAsStr.length()>0 && inputAsStr.charAt(0) == MOCLIArgumentInterpreter.START_OF_ARG_CHAR) {
					throw new MOCLIInvalidArgumentException("INVALID ARGUMENT: " + args[curArgIndex]);
				}
				
				// Add in any unknowns
				unprocessedArgs.add(args[curArgIndex]);
				curArgIndex++;
			} else {
				// The argument decides how many tokens it consumes; it must return an index
				// greater than the current one or this loop never ends.
				curArgIndex = foundArgument.processCommandLineArgumentAtIndex(args, curArgIndex);
			}
		}

		return (String[])unprocessedArgs.toArray(new String[0]);
	}

	/**
	 * @return a string representing the help assocated with the arguments for the receiver
	 */
	public String getHelpForArguments() {
		return this.getHelpForArgumentsUsingIndentString(null);
	}

	/**
	 * <p>This method is similar to {@link #getHelpForArguments()} but allows the
	 * caller to use their desired method of indenting.
	 * <p>If null is passed in for the indentString method this method is
	 * equivalent to calling {@link #getHelpForArguments()}
	 * as is this indentString parameter is used as the prefix string to each
	 * line of help.
	 * 
	 * @return a string representing the help for the arguments for the receiver.
	 */
	public String getHelpForArgumentsUsingIndentString(String indentString) {
		// Each argument yields one line as "long, short ..... description [default = 'x']".
		StringBuffer retVal = new StringBuffer(2048);
		
		Argument[] forArguments = this.arguments();
		for (int test = 0; test < forArguments.length; test++) {
			Object defaultVal = forArguments[test].defaultValue();
			
			if (indentString != null) {
				retVal.append(indentString);
			}

			retVal.append(forArguments[test].longName());
			retVal.append(", ");
			retVal.append(forArguments[test].shortName());
			retVal.append(" ..... ");
			retVal.append(forArguments[test].description());
			
			if (defaultVal != null) {
				retVal.append(" [default = '");
				retVal.append(defaultVal.toString());
				retVal.append("']");
			}
			
			retVal.append('\n');
		}
		
		return retVal.toString();
	}
	
	/**
	 * @return a Map instance used to map Argument instances for the receiver.
	 */
	protected Map argumentsByLongName() {
		return _argumentsByLongName;
	}

	/**
	 * @return a Map instance used to map Argument instances for the receiver.
	 */
	protected Map argumentsByShortName() {
		return _argumentsByShortName;
	}

	/**
	 * Internal init hook.
	 */
	private void _init() { }

}
