package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOStringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Represents an external application configuration.
**/
public class MOMCApplicationProfile extends MOUIRealmOwner {
    /**
     * Profile property key for the displayable name of an application.
     */
    final public static String DISPLAYNAME_PROP = "displayname";
    /**
     * Profile property key for the file name of the application's executable.
     */
    final public static String EXECUTABLE_PROP = "executable";
    /**
     * Profile property key for the command line format of the application,
     * which should include variable place holders for variable substitutions.
     */
    final public static String COMMANDLINE_PROP = "commandline";
    /**
     * Profile property key for the print command line format of the application,
     * which should include variable place holders for variable substitutions.
     */
    final public static String PRINTCOMMANDLINE_PROP = "printcommandline";
    /**
     * Profile property key for the priority value of the application.
     */
    final public static String PRIORITY_PROP = "priority";
    /**
     * Profile property key for the file types (extensions) the application
     * supports, delimited by a single space.
     */
    final public static String FILETYPES_PROP = "filetypes";

    /**
     * Variable substitution variable for the executable path.
     */
    final public static String EXE_PATH_VAR = "exe_path";
    /**
     * Variable substitution variable for the file path to open.
     */
    final public static String OPEN_FILE_PATH_VAR = "open_file_path";

    /**
     * Variable substitution variable for the search terms from the window,
     * separated by a single space.
     */
    final public static String SEARCH_TERMS_AS_STRING_VAR = "search_terms_as_string";

    // CREATION
    /**
     * Designated initializer.
     * @param docRealm The connection document realm.
     * @param propNode The property node describing the resources.
     */
    public MOMCApplicationProfile(MOMCConnectionDocRealm docRealm, MOPropertyNode propNode) {
        super(docRealm);
        _init(propNode);
    }

    // PROPERTIES
    /**
     * Returns the typed realm.
     * @return The connection document realm.
     */
    public MOMCConnectionDocRealm connectionDocRealm() {
        return (MOMCConnectionDocRealm) uiRealm();
    }

    /**
     * Returns the database view window controller.
     * @return The window controller.
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        MOMCConnectionDocRealm docRealm = connectionDocRealm();
        MOMCConnectionDocWindow mainWin = docRealm.mainWindow();
        if (mainWin == null) {
            // Profiles may only be used while the document's main window exists.
            throw new AssertionError("The main window cannot be null.");
        }
        return mainWin.getWindowController();
    }

    /**
     * Returns the application's displayable name.
     * @return The name.
     */
    public String getDisplayableName() {
        return getPropertyNode().get(DISPLAYNAME_PROP);
    }

    /**
     * Returns the application's executable name.
     * @return The name.
     */
    public String getExecutableName() {
        return getPropertyNode().get(EXECUTABLE_PROP);
    }

    /**
     * Returns the application's command line format.
     * @return The command line format.
     */
    public String getCommandLineFormat() {
        String retVal = getPropertyNode().get(COMMANDLINE_PROP);
        return retVal;
    }

    /**
     * Returns the application's print command line format.
     * @return The command line format.
     */
    public String getPrintCommandLineFormat() {
        String retVal = getPropertyNode().get(PRINTCOMMANDLINE_PROP);
        return retVal;
    }

    /**
     * Returns the application's priority, or 0 if it is not a valid number.
     * @return The priority value for the application.
     */
    public int getPriority() {
        int retVal = 0;
        String value = getPropertyNode().get(PRIORITY_PROP);
        try {
            // A missing property gives null, which also throws NumberFormatException, so the
            // priority falls back to 0 with a stack trace printed.
            retVal = Integer.valueOf(value).intValue();
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the application's supported file types (extensions).
     * @return The set of extensions (strings), which are all lower case.
     */
    public Set getFileTypes() {
        if (_fileTypes == null) {
            String value = getPropertyNode().get(FILETYPES_PROP);
            if (value != null) {
                // The value is lowercased once and cached, so later changes to the property node
                // are not seen. Repeated spaces produce empty-string entries.
                value = value.toLowerCase();
                String[] values = value.split(" ");
                _fileTypes = new HashSet(values.length);
                _fileTypes.addAll(Arrays.asList(values));
            } else {
                _fileTypes = new HashSet(0);
            }
        }
        return _fileTypes;
    }

    /**
     * Returns the search terms from the window as a single string, with each term
     * delimited by a space. All terms are lower-case and unique.
     * @return The terms.
     */
    public String getSearchTermsAsString() {
        StringBuffer retVal = new StringBuffer(256);
        MOMCRecordSetInterface rs = getWindowController().recordSet();
        String[] terms = rs.getMatchTerms();
        // Terms that differ only in case collapse to one. HashSet order is unspecified, so the
        // term order in the string can vary.
        Set termSet = new HashSet(terms.length);
        for(int i=0; i<terms.length; i++) {
            termSet.add(terms[i].toLowerCase());
        }
        terms = null;
        Iterator iter = termSet.iterator();
        while(iter.hasNext()) {
            retVal.append((String) iter.next());
            if (iter.hasNext()) {
                retVal.append(' ');
            }
        }
        return retVal.toString();
    }

    /**
     * Returns a dictionary of String-valued variable substitution associations,
     * with the search terms value refreshed on each call.
     * Creates the dictionary if necessary.
     * @return The dictionary.
     */
    public Map getVariableSubstitutionDictionary() {
        if (_substitutionMap == null) {
            _substitutionMap = new HashMap();
        }

        // update values that might have changed
        _substitutionMap.put(SEARCH_TERMS_AS_STRING_VAR, getSearchTermsAsString());

        return _substitutionMap;
    }

    /**
     * Opens the supplied file with this application.
     * @param appPath The absolute file path leading to the application.
     * @param docFile The absolute file path of the file to open.
     * @throws IOException if an I/O error occurs spawning the process.
     * @throws MOMCUnknownConfigurationVariable if the variable substitutions fail.
     */
    public void openWithFile(File appPath, File docFile) throws IOException, MOMCUnknownConfigurationVariable {
        _spawnApplication(appPath, docFile, getCommandLineFormat(), "Launching");
    }

    /**
     * Determines if the supplied document can be printed via this application,
     * which is true if the profile has a print command line.
     * @param docFile The file in question.
     * @return True if the file can be printed with this application.
     */
    public boolean canPrintFile(File docFile) {
        return !(getPrintCommandLineFormat() == null);
    }

    /**
     * Prints the supplied file with this application, using the supplied variable
     * substitution dictionary.
     * @param appPath The absolute file path leading to the application.
     * @param docFile The absolute file path of the file to open.
     * @param args The additional variable substitutions.
     * @throws MOMCUnknownConfigurationVariable if the variable substitutions fail.
     * @throws IOException if an I/O error occurs spawning the process.
     */
    public void printFile(File appPath, File docFile, Map args) throws IOException, MOMCUnknownConfigurationVariable {
        if (canPrintFile(docFile)) {
            Map dict = null;
            if (args != null) {
                // The extra print args are merged into the shared, persistent map, so they remain
                // for later launches too.
                dict = getVariableSubstitutionDictionary();
                Iterator iter = args.keySet().iterator();
                while(iter.hasNext()) {
                    Object key = iter.next();
                    dict.put(key, args.get(key));
                }
            }
            // When args is null, the substitution map is still built inside _spawnApplication.
            _spawnApplication(appPath, docFile, getPrintCommandLineFormat(), "Printing");
        } else {
            throw new IOException("The application profilde for '" + getDisplayableName() + "' does not include a '" + PRINTCOMMANDLINE_PROP + "' property." );
        }
    }

    // EQUALS
    /**
    * Returns the executable file name hash code.
    * @return The hash code.
    */
    @Override
    public int hashCode() {
        String exe = getExecutableName();
        if (exe == null) {
            // This matches equals only partly: a null executable is equal to other profiles with a
            // null executable, yet each hashes by identity.
            return super.hashCode();
        }
        return exe.hashCode();
    }

    /**
     * Equality is based on the executable name.
     * @param other The other object to compare.
     * @return True if the other object is equivalent to this one.
     */
    @Override
    public boolean equals(Object other) {
        boolean retVal = (other == this);
        if (!retVal && MOMCApplicationProfile.class.isInstance(other)) {
            String exe = getExecutableName();
            if (exe == null) {
                exe = "";
            }
            // A null executable is compared as the empty string, so it equals only another profile
            // whose executable is the empty string, never one whose executable is null.
            retVal = exe.equals(((MOMCApplicationProfile) other).getExecutableName());
        }
        return retVal;
    }

    // DEBUGGING
    /**
     * Debugging support - returns the application's displayable name.
     * @return The string.
     */
    @Override
    public String toString() {
        return getDisplayableName();
    }

    // INTERNAL METHODS
    /**
     * Returns the property node describing the application configuration.
     * @return The property node.
     */
    protected MOPropertyNode getPropertyNode() {
        return _propNode;
    }

    /**
     * Performs variable subsitutions within the supplied text. All substitution
     * text should be in the format: "${variable}". A variable that is not in
     * the supplied dictionary is replaced with "null".
     * @param text The text to modify.
     * @param valuesByName The key-variable substitutions.
     * @return The modified text.
     */
    protected String performVariableSubsitutionsWithin(String text, Map valuesByName) {
    	final int len = text.length();
        StringBuffer retVal = new StringBuffer(len + len / 2);
        int index = 0;
        // subEnd stays -1 when there are no more variables or a '}' is missing, and that ends the
        // loop. Text after an unclosed "${" is dropped.
        while(index >= 0 && index < len) {
        	int subEnd = -1;
            int subStart = text.indexOf("${", index);
            if (subStart >= 0) {
                // hit a variable
                retVal.append(text.substring(index, subStart));
                subEnd = text.indexOf('}', subStart);
                if (subEnd >= 0) {
                    String var = text.substring(subStart + 2, subEnd);
                    String value = (String) valuesByName.get(var);
                    // A variable that is not in the map appends the text "null". For example
                    // "a${x}b" with x unset becomes "anullb".
                    retVal.append(value);
                    subEnd += 1;
                }
            } else {
                // the end - store the rest of the string
                retVal.append(text.substring(index, len));
            }
            index = subEnd;
        }
        return retVal.toString();
    }

    /**
     * Splits the command line string into separate components.
     * @param commandLine The command line.
     * @return The array of components.
     */
    protected String[] splitCommandLine(String commandLine) {
        LinkedList comps = new LinkedList();
        int len = commandLine.length();
        int index = 0;
        while(index >= 0 && index < len) {
        	index = MOStringUtilities.findOffsetOfNextWordStart(commandLine, index);
            if (index >= 0) {
                int endIndex = -1;
                String comp = null;
                // A single-quoted word becomes one argument without its quotes, spaces included,
                // for example "'My File'" gives "My File". Quotes only count at the start of a
                // word.
                if (commandLine.charAt(index) == '\'') {
                    // balance quotes
                    endIndex = commandLine.indexOf('\'', index + 1);
                    if (endIndex < 0) {
                        throw new IllegalArgumentException("There is no closing single-quote character in the string: " + commandLine);
                    }
                    comp = commandLine.substring(index + 1, endIndex);
                    endIndex += 1;
                } else {
                    endIndex = MOStringUtilities.findOffsetOfWordEnd(commandLine, index);
                    comp = commandLine.substring(index, endIndex);
                }
                comps.add(comp);
                index = endIndex;
            }
        }
        return (String[]) comps.toArray(new String[comps.size()]);
    }

    // INITIALIZATION
    /**
     * Designated initializer.
     * @param propNode The property node describing the application configuration.
     */
    private void _init(MOPropertyNode propNode) {
        _propNode = propNode;
    }

    private void _spawnApplication(File appPath, File docFile, String commandLineFormat, String logVerb) throws IOException, MOMCUnknownConfigurationVariable {
        Map values = getVariableSubstitutionDictionary();
        // The paths are written into the shared map before substitution, overwriting any earlier
        // values.
        values.put(EXE_PATH_VAR, appPath.toString());
        values.put(OPEN_FILE_PATH_VAR, docFile.toString());

        // build command
        String[] args = splitCommandLine(commandLineFormat);
        for(int i=0; i<args.length; i++) {
            // Substitution runs per argument after splitting, so a value containing spaces stays
            // one argument.
            args[i] = performVariableSubsitutionsWithin(args[i], values);
        }

        StringBuffer logBuff = new StringBuffer(256);
        logBuff.append(logVerb).append(' ').append(getDisplayableName()).append(" with command line: ");
        for(int i=0; i<args.length; i++) {
            logBuff.append(args[i]).append(' ');
        }
        MOLogger.sharedLogger().info(logBuff.toString());

        // open file with application
        Runtime.getRuntime().exec(args);
    }

    // ATTRIBUTES
    private Set _fileTypes;
    private MOPropertyNode _propNode;
    private HashMap _substitutionMap;
}
