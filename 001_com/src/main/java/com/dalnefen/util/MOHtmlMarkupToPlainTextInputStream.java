package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** This class strips HTML markup from an input stream, producing plain text.
 * Tags are tracked using a stack of state machines, one per open element.
 */
public class MOHtmlMarkupToPlainTextInputStream extends MOXmlEscapingToTextInputStream {
    /** This method returns true if the passed in text is likely HTML.
     * @param text is the String to test.
     * @return true if the supplied text appears to be HTML, and false if not.
     * @see #convertToPlainText(String)
     */
    public static boolean isHtml(String text) {
        // Only the exact lowercase or uppercase tag is matched, so mixed case such as "<Html>" or
        // a leading "<!DOCTYPE" alone returns false; a null text throws.
        return text.indexOf("<html>") >= 0 || text.indexOf("<HTML>") >= 0;
    }
    
    /** Converts the passed in markup data to a plain text string.
     * @param markupText is the String to convert.
     * @return the converted String.
     * @throws IOException when an error occurs while converting the markup.
     * @see #isHtml(String)
     */
    public static String convertToPlainText(String markupText) throws IOException {
        // The markup is encoded as UTF-8 bytes before being streamed, so the parent stream must
        // decode the same encoding for non-ASCII text to survive.
        byte[] strData = markupText.getBytes("UTF-8");
        Object retVal = createStringFromStream(new MOHtmlMarkupToPlainTextInputStream(strData));
        
        return (String) retVal;
    }
    
    /** The body character count allows us to determine that if the paragraph element doesn't begin the body, but
     * also isn't the first one of the body, that it was preceded by content which may or may not be related to the paragraph
     * element, meaning that the state machine should interject a paragraph break.
     */
    private int _bodyCharCount = 0;
        
    /**
     * The stack starts with a parentless hierarchy machine whose tag name is null; popping past it
     * leaves the current machine null.
     */
    private StateMachine _currentStateMachine = new TagHierarchyStateMachine();
    
    /**
     * Incremented only when a paragraph machine emits its terminating newline, not for line breaks
     * produced by br handling.
     */
    private int _lineEndingCount;
    
    /** The paragraph count allows us to determine if this is the first paragraph element appearing after the body element. */
    private int _paraCount = 0;
    /**
     * Stays false unless the option map holds exactly Boolean.TRUE; a string "true" does not
     * enable it.
     */
    private boolean _similarToJavaView = false;
    
    public static final String SIMILAR_TO_JAVA_VIEW_OPT = "similarToJavaView";

    /** Allocates a new <code>MOHtmlMarkupToPlainTextInputStream</code> from the supplied file.
     * @param aFile is a non-null file.
     * @throws IOException when an IO error occurs while reading from the file.
     */
    public MOHtmlMarkupToPlainTextInputStream(File aFile) throws IOException {
        super(aFile);
    }

    /** Allocates a new <code>MOHtmlMarkupToPlainTextInputStream</code> from the supplied bytes.
     * @param data is a non-null series of bytes.
     */
    public MOHtmlMarkupToPlainTextInputStream(byte[] data) {
        super(data);
    }

    /** Allocates a new <code>MOHtmlMarkupToPlainTextInputStream</code> from another input stream. 
     * @param inputStream is a non-null instance of <code>InputStream</code>.
     */
    public MOHtmlMarkupToPlainTextInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    /** Allocates a new <code>MOHtmlMarkupToPlainTextInputStream</code> from another input stream that 
     * supports the mark and reset API.
     * @param inputStream is a non-null instance of <code>InputStream</code>.
     * @param transformer instance.
     */
    public MOHtmlMarkupToPlainTextInputStream(InputStream inputStream, MOTextSubstitutionInputStream.IndexTransformation transformer) throws IOException {
        this(inputStream, transformer, null);
    }

    /** Allocates a new <code>MOHtmlMarkupToPlainTextInputStream</code> from another input stream that 
     * supports the mark and reset API with an option map.
     * @param inputStream is a non-null instance of <code>InputStream</code>.
     * @param transformer instance.
     * @param opts is a possibly null map of options. 
     * @see #SIMILAR_TO_JAVA_VIEW_OPT
     */
    public MOHtmlMarkupToPlainTextInputStream(InputStream inputStream, MOTextSubstitutionInputStream.IndexTransformation transformer, Map opts) throws IOException {
        super(inputStream, transformer);
        if (opts != null) {
            Object value = opts.get(SIMILAR_TO_JAVA_VIEW_OPT);
            // Any other value, including a missing key, leaves the option off.
            _similarToJavaView = Boolean.TRUE.equals(value);
        }
    }
    
    
    
    /** Returns the count of line endings that were added to the plain text stream when paragraph 
     * elements were converted.
     * @return 0 or more depending upon the number of paragraph elements that were encountered in the content.
     */
    public int getCountOfLineEndings() {
        return _lineEndingCount;
    }
    
    
    /**
     * Each machine links to the one below it; the stream's current machine is the top of this
     * linked stack, and all character handling is delegated to it.
     */
    protected abstract class StateMachine {
        /** Returns the parent state machine.
         * This can be null when the receiver is the top of the state machine.
         * @see #popStateMachine()
         * @see #pushStateMachine(StateMachine)
         */
        public StateMachine getParentStateMachine() {
            return _parentMachine;
        }
        public StateMachine() {}
        public StateMachine(StateMachine theParent) {
            _parentMachine = theParent;
        }
        public abstract boolean isComplete();

        
        /** Pushes a new state machine onto the stack.
         */
        public void pushStateMachine(StateMachine newMachine) {
            // Pushing only replaces the current machine; the new machine must already point at its
            // intended parent or the stack is broken.
            setCurrentStateMachine(newMachine);
        }
        
        public StateMachine popStateMachine() {
            // Pops the stream's current machine, which is not necessarily the receiver if another
            // machine was pushed after it.
            return popCurrentStateMachine();
        }
        
        public boolean shouldDecodeFromChar(char theChar) {
            // These forward to the enclosing stream's inherited escaping behaviour, bypassing the
            // stream's own overrides that would recurse back into the current machine.
            return MOHtmlMarkupToPlainTextInputStream.super.shouldDecodeFromChar(theChar);
        }
        
        public boolean processCharacter(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            return MOHtmlMarkupToPlainTextInputStream.super.processCharacter(theChar, buf, resBuffer, attemptCount);
        }
        
        public boolean processCharacterWithMarkSet(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            return MOHtmlMarkupToPlainTextInputStream.super.processCharacterWithMarkSet(theChar, buf, resBuffer, attemptCount);
        }
        
        protected StateMachine createStateMachineForTag(StateMachine theParent, String name) {
            return createChildStateMachineForTagName(theParent, name);
        }
        
        /** The state machine that is below the receiver on the stack. */
        private StateMachine _parentMachine;
    }
    
    /** This state machine, used as the top of the hierarchy, processes enclosing tag pairs.
     * Content encountered at this level is not included in the plain text that is created.
     */
    protected class TagHierarchyStateMachine extends StateMachine {
        /** Creates a new TagHierarchyStateMachine without a parent state machine.
         */
        public TagHierarchyStateMachine() {
            this(null, null);
        }
        
        public TagHierarchyStateMachine(StateMachine parent, String wrappingTagName) {
            super(parent);
            String nodeTagName = wrappingTagName;
            _tagName = nodeTagName;
        }
        
        public String getTagName() {
            return _tagName;
        }
        
        /**
         * A null tag name matches everything; otherwise the walk compares each hierarchy machine's
         * tag case-insensitively up to the root, whose null tag never matches a non-null name.
         */
        public boolean isDescendentOf(String tagName) {
            if (tagName == null) {
                return true;
            }
            StateMachine testMachine = this;
            while (testMachine != null) {
                String testTag = testMachine instanceof TagHierarchyStateMachine ? ((TagHierarchyStateMachine) testMachine).getTagName() : null;
                if (tagName == testTag || tagName.equalsIgnoreCase(testTag))
                    return true;
                testMachine = testMachine.getParentStateMachine();
            }
            return false;
        }
        
        public boolean isComplete() {
            return _isComplete;
        }

        public boolean shouldDecodeFromChar(char theChar) {
            boolean retVal = super.shouldDecodeFromChar(theChar);
        
            if (retVal) {
                return retVal;
            }
                
            // We are interested in tags.
            
            return theChar == '<';
        }
        
        public boolean processCharacter(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            
            if (shouldDecodeFromChar(theChar)) {
                return super.processCharacter(theChar, buf, resBuffer, attemptCount);
            }
            // Content outside body context is discarded rather than copied to the output.
            buf.skipPendingBytes();
            return false;
        }
        
        public boolean processCharacterWithMarkSet(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            boolean retVal = false;  
        
            // While an escape sequence is being collected, characters go to escape decoding even
            // if one is '>'.
            if (buf.isEscaped()) {
                return super.processCharacterWithMarkSet(theChar, buf, resBuffer, attemptCount);
            }
                
            if (theChar == '>') {
                String curStr = buf.getStringFromMark();
                // Decide whether this is an opening or a closing tag
                int processingResult = curStr.startsWith("</") ? stateCloseTag : stateOpenTag;
                processTag(processingResult, curStr, resBuffer);
                buf.skipPendingBytes();
                buf.clearMark();
                retVal = true;
            }
            return retVal;
        }
        
        public static final int stateOpenTag = 1;
        public static final int stateCloseTag = 2;
        
        protected void processTag(int state, String curStr, StringBuffer resBuffer) {
            switch (state) {
                case stateOpenTag: {
                    // A completed machine has already popped itself, so the new child hangs off
                    // its parent instead of off a finished element.
                    StateMachine newMachine, theParent = isComplete() ? getParentStateMachine() : this;
                    newMachine = createStateMachineForTag(theParent, getNameForTag(curStr));
                    pushStateMachine(newMachine);
                    break;
                }
                case stateCloseTag: {
                    // A close tag that names a different element is ignored here, so mismatched
                    // nesting leaves this machine open.
                    if (getNameForTag(curStr).equalsIgnoreCase(_tagName)) {
                        setComplete(true);
                    }
                    break;
                }
            }
        }
        
        protected String getNameForTag(String tag) {
            if (tag == null) {
                return null;
            }
            int startIdx = 1;
            if (tag.startsWith("</")) {
                startIdx = 2;
            }
            // Example: "</p class=x>" gives startIdx 2, tagEnd 11, space at 4, so the name is "p";
            // with no '>' and no space the name is empty.
            int tagEnd = tag.indexOf('>', startIdx);
            int spaceIdx = tag.indexOf(' ', startIdx);
            int endIdx = spaceIdx >= 0 && spaceIdx < tagEnd ? spaceIdx : tagEnd;
            if (endIdx < 0) {
                endIdx = startIdx;
            }
            String retVal = tag.substring(startIdx, endIdx);
            return retVal;
        }
        
        protected boolean processContentCharPassthrough(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            
            return super.processCharacter(theChar, buf, resBuffer, attemptCount);
        }
        
        protected void setComplete(boolean b) {
            // Completing pops exactly once; setting the same value again is a no-op so a machine
            // cannot pop twice.
            if (b != _isComplete) {
                _isComplete = b;
                popStateMachine();
            }
        }
        
        /** The tag name that is associated with the receiver. */
        private String _tagName;
        
        /** Indicates that the state machine is complete. */
        private boolean _isComplete;
    }
    
    protected class BodyContentStateMachine extends TagHierarchyStateMachine {
        
        public BodyContentStateMachine(StateMachine parentStateMachine, String tagName) {
            super(parentStateMachine, tagName);
        }
        
        public boolean processCharacter(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            
            boolean retVal = false;
            
            // Calls the hierarchy test directly so tags and escapes are still collected while
            // plain characters go to the content state machine.
            if (super.shouldDecodeFromChar(theChar)) {            
                retVal = super.processCharacter(theChar, buf, resBuffer, attemptCount);
            } else {
                retVal = processContentChar(theChar, buf, resBuffer, attemptCount);
            }
            return retVal;
        }
        
        /**
         * Collapses whitespace: leading whitespace is dropped, a run between words becomes one
         * space, and trailing whitespace before a tag is dropped.
         */
        protected boolean processContentChar(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            boolean retVal = false;
            int curState = getState();
            switch (curState) {
                case ContentState.awaitingContent : {
                    if (MOStringUtilities.isWhitespaceChar(theChar)) {
                        // A nonzero attempt count means the byte is being retried, so it is pushed
                        // back rather than consumed a second time.
                        if (attemptCount == 0) {
                            buf.skipPendingBytes();
                        } else {
                            buf.prepareToReexamineTheLastByte();
                            retVal = true;
                        }
                    } else {
                        setState(ContentState.processingContent);
                        retVal = processContentChar(theChar, buf, resBuffer, attemptCount);
                    }
                    break;
                }
                case ContentState.processingContent : {
                    if (!MOStringUtilities.isWhitespaceChar(theChar)) {
                        retVal = super.processContentCharPassthrough(theChar, buf, resBuffer, attemptCount);
                        _bodyCharCount++;
                    } else {
                        if (attemptCount == 0) {
                            buf.skipPendingBytes();
                            setState(ContentState.processingWhitespace);
                        } else {
                            buf.prepareToReexamineTheLastByte();
                            retVal = true;
                        }
                    }
                    break;
                }
                
                case ContentState.processingWhitespace: {
                    if (!MOStringUtilities.isWhitespaceChar(theChar)) {
                        setState(ContentState.processingContent);
                        // The pending space is written only once the next non-space character
                        // arrives, then that character is re-examined in the content state.
                        resBuffer.append(' ');
                        _bodyCharCount++;
                        buf.prepareToReexamineTheLastByte();
                        retVal = true;
                    } else {
                        if (attemptCount == 0) {
                            buf.skipPendingBytes();
                        } else {
                            buf.prepareToReexamineTheLastByte();
                            retVal = true;
                        }
                    }
                    break;
                }
            }
            return retVal;
        }
        
        protected int getState() {
            return _currentState;
        }

        protected void setState(int newState) {
            _currentState = newState;
        }
        
        /** The current state of the eat inter-word whitespace state machine. */
        private int _currentState = ContentState.awaitingContent;

        public class ContentState {
            public static final int awaitingContent = 1;
            public static final int processingContent = 2;
            public static final int processingWhitespace = 3;
        }
    }
    
    
    /** This class implements a state machine that handles content within a paragraph element.
     * Each paragraph is terminated using <code>'\n'</code>.
     */
    protected class ParagraphStateMachine extends BodyContentStateMachine {
        public ParagraphStateMachine(StateMachine parentStateMachine, String tagName) {
            super(parentStateMachine, tagName);
        }
        protected void processTag(int state, String curStr, StringBuffer resBuffer) {
            String nodeTag = getNameForTag(curStr);
            switch (state) {
                case stateCloseTag: {
                    // Closing the paragraph pops it and ends it with one newline, counted in the
                    // line-ending total.
                    if (nodeTag.equalsIgnoreCase(getTagName())) { 
                        setComplete(true);
                        resBuffer.append("\n");
                        _lineEndingCount++;
                        
                    } else {
                        super.processTag(state, curStr, resBuffer);
                    }
                    break;
                }
                case stateOpenTag: {
                    // In this mode any nested tag counts as content, so whitespace after it is
                    // kept as a separator instead of stripped as leading.
                    if (_similarToJavaView) {
                        int curTagState = getState();
                        if (curTagState == ContentState.awaitingContent) {
                            this.setState(ContentState.processingContent);
                        }
                    }
                    // A new "p" while one is open implicitly ends the current paragraph and starts
                    // a sibling under the same parent.
                    if (nodeTag.equalsIgnoreCase(getTagName())) {
                        setComplete(true);
                        StateMachine newMachine = createStateMachineForTag(getParentStateMachine(), nodeTag);
                        pushStateMachine(newMachine);
                        resBuffer.append("\n");
                        _lineEndingCount++;
                    } else {
                        super.processTag(state, curStr, resBuffer);
                    }
                }
            }
        }
    }
    
    /** This state machine surrounds the content of an external tag nested within a body context with spaces. */
    protected class ExternalTagStateMachine extends BodyContentStateMachine {
    
        public ExternalTagStateMachine(StateMachine parentStateMachine, String tagName) {
            super(parentStateMachine, tagName);
        }
        protected boolean processContentChar(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            boolean retVal = false;
            int curState = _currentState;
            switch (curState) {
                // The first content character is preceded by one space, then re-examined as normal
                // content.
                case ExternalTagState.awaitingContent: {
                    if (attemptCount == 0) {
                        resBuffer.append(' ');
                        _currentState = ExternalTagState.processingContent;
                        buf.prepareToReexamineTheLastByte();
                        retVal = true;
                    } else {
                        buf.prepareToReexamineTheLastByte();
                        retVal = true;
                    }
                    break;
                }
                case ExternalTagState.processingContent: {
                    // Newlines inside this element are kept as newlines rather than collapsed into
                    // a space.
                    if (theChar != '\n') {
                        retVal = super.processContentChar(theChar, buf, resBuffer, attemptCount);
                    } else {
                        if (attemptCount == 0) {
                            resBuffer.append('\n');
                            buf.skipPendingBytes();
                            retVal = true;
                        } else {
                            buf.prepareToReexamineTheLastByte();
                            retVal = true;
                        }
                    }
                    break;
                }
            }
        
            return retVal;
        }

        protected void processTag(int state, String curStr, StringBuffer resBuffer) {
            int curTagState = _currentState;
            switch (state) {
                case stateCloseTag: {
                    StateMachine nextMachine = getParentStateMachine();
                    if (nextMachine instanceof TagHierarchyStateMachine && getNameForTag(curStr).equalsIgnoreCase(getTagName())) {
                        // An element closed with no content still gets two spaces, the leading and
                        // the trailing one.
                        if (curTagState == ExternalTagState.awaitingContent) {
                            resBuffer.append(' ');
                        }
                        resBuffer.append(' ');
                    }
                    super.processTag(state, curStr, resBuffer);
                    break;
                }
                default: {
                    super.processTag(state, curStr, resBuffer);
                }
            }
        }
        
        /** The current state of the eat inter-word whitespace state machine. */
        private int _currentState = ExternalTagState.awaitingContent;

        public class ExternalTagState {
            public static final int awaitingContent = 1;
            public static final int processingContent = 2;
        }    
    }
    
    protected class PermitLeadingWhitespaceStateMachine extends BodyContentStateMachine {

        public PermitLeadingWhitespaceStateMachine(StateMachine mac, String tagName) {
            super(mac, tagName);
        }
        protected boolean processContentChar(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            boolean retVal = false;
            int curState = getState();
            switch (curState) {
                case ContentState.awaitingContent : {
                    if (MOStringUtilities.isWhitespaceChar(theChar)) {
                        // Only a literal space is kept while awaiting content; other whitespace
                        // such as newlines is still dropped.
                        if (theChar == ' ') {
                            if (attemptCount == 0) {
                                resBuffer.append(' ');
                                buf.skipPendingBytes();
                                retVal = true;
                            } else {
                                buf.prepareToReexamineTheLastByte();
                                retVal = true;
                            }
                        } else {
                            if (attemptCount == 0) {
                                buf.skipPendingBytes();
                            } else {
                                buf.prepareToReexamineTheLastByte();
                                retVal = true;
                            }
                        }
                    } else {
                        setState(ContentState.processingContent);
                        retVal = processContentChar(theChar, buf, resBuffer, attemptCount);
                    }
                    break;
                }
                default: {
                    retVal = super.processContentChar(theChar, buf, resBuffer, attemptCount);
                    break;
                }
            }
            return retVal;
        }
    }
    
    /** This handles the <code>BODY</code> element.
     */
    protected class BodyStateMachine extends PermitLeadingWhitespaceStateMachine {
        public BodyStateMachine(StateMachine mac, String tagName) {
            super(mac, tagName);
        }
        protected void processTag(int state, String curStr, StringBuffer resBuffer) {
            switch (state) {
                case BodyContentStateMachine.stateOpenTag: {
                    // Any child tag of body moves it past the leading-whitespace state, so later
                    // whitespace collapses to one space.
                    setState(BodyContentStateMachine.ContentState.processingContent);
                    break;
                }
                default: {
                }
            }
            super.processTag(state, curStr, resBuffer);
        }
    }
    
    
    protected class TagSingletonStateMachine extends TagHierarchyStateMachine {
    
        public TagSingletonStateMachine(StateMachine parentMachine, String tagNameStr) {
            super(parentMachine, tagNameStr);
        }
        protected void processTag(int tagType, String curStr, StringBuffer resBuffer) {
            switch (tagType) {
                case stateOpenTag: {
                    // Under head each element is treated as having no content: an opening tag ends
                    // it and the new machine becomes its sibling.
                    setComplete(true);
                    StateMachine newMachine;
                    newMachine = createStateMachineForTag(getParentStateMachine(), getNameForTag(curStr));
                    pushStateMachine(newMachine);
                    break;
                }
                case stateCloseTag: {
                    setComplete(true);
                    StateMachine nextMachine = getParentStateMachine();
                    // A close tag for another element is passed to the parent so it can end there.
                    if (nextMachine instanceof TagHierarchyStateMachine && !getNameForTag(curStr).equalsIgnoreCase(getTagName())) {
                        ((TagHierarchyStateMachine) nextMachine).processTag(tagType, curStr, resBuffer);
                    }
                }
            }
        }
        
    }
    
    protected class BrSingletonStateMachine extends BodyContentStateMachine {
        public BrSingletonStateMachine(StateMachine mac, String tagName) {
            super(mac, tagName);
        }
        
        protected boolean processContentChar(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
            boolean retVal = false;
            int curState = getState();
            switch (curState) {
                // The first content character after a br ends it with a newline and is re-examined
                // by the parent.
                case ContentState.processingContent: {
                    if (attemptCount == 0) {
                        setComplete(true);
                        resBuffer.append('\n');
                        buf.prepareToReexamineTheLastByte();
                        retVal = true;
                    } else {
                        buf.prepareToReexamineTheLastByte();
                        retVal = true;
                    }
                    break;
                }
                default: {
                    retVal = super.processContentChar(theChar, buf, resBuffer, attemptCount);
                }
            }
            
            return retVal;
        }
        
        protected void processTag(int state, String curStr, StringBuffer resBuffer) {
            switch (state) {
                case stateCloseTag: 
                case stateOpenTag: {
                    StateMachine nextMachine = getParentStateMachine();
                    setComplete(true);
                    
                    // Putting the parent into the whitespace state makes the next word start with
                    // a space after the newline.
                    resBuffer.append('\n');
                    if (nextMachine instanceof BodyContentStateMachine) {
                        ((BodyContentStateMachine) nextMachine).setState(BodyContentStateMachine.ContentState.processingWhitespace);
                    }
                }
            }
            
            super.processTag(state, curStr, resBuffer);
        }
    }
    
    /** This method returns a newly created child <code>StateMachine</code> instance appropriate to the supplied tag.
     * @param parent is a non-null instance of <code>StateMachine</code> that will be the parent of the returned machine.
     * @param tagName is a non-null and possibly empty <code>String</code>.
     * @returns a state machine appropriate to the supplied tag name.
     */
    protected StateMachine createChildStateMachineForTagName(StateMachine parent, String tagName) {
        // Checked in order; the view option changes html and body handling before the generic
        // body-context rules apply.
        if (_similarToJavaView && tagName != null && tagName.equalsIgnoreCase("html")) {
            return new PermitLeadingWhitespaceStateMachine(parent, tagName);
        } else if (_similarToJavaView && tagName != null && tagName.equalsIgnoreCase("body")) {
            return new BodyStateMachine(parent, tagName);
        } else if (!((tagName != null && tagName.equalsIgnoreCase("body")) || 
                        ((parent instanceof TagHierarchyStateMachine) && ((TagHierarchyStateMachine) parent).isDescendentOf("body")))) {
            if ((parent instanceof TagHierarchyStateMachine) && ((TagHierarchyStateMachine) parent).isDescendentOf("head")) {
                return new TagSingletonStateMachine(parent, tagName);
            }
            return new TagHierarchyStateMachine(parent, tagName);
        } else if (tagName.equalsIgnoreCase("p")) {
            _paraCount++;
            // The first paragraph after body text already present is wrapped in a br machine so a
            // line break separates it from that text.
            if (_bodyCharCount > 0 && _paraCount == 1) {
                ParagraphStateMachine machine = new ParagraphStateMachine(parent, tagName);
                return new BrSingletonStateMachine(machine, tagName);
            }
            return new ParagraphStateMachine(parent, tagName);
        } else if (tagName != null && tagName.equalsIgnoreCase("br")) {
            return new BrSingletonStateMachine(parent, tagName);
        } else if (_similarToJavaView && tagName.equalsIgnoreCase("time")) {
            return new ExternalTagStateMachine(parent, tagName);
        }
        return new BodyContentStateMachine(parent, tagName);
    }
    
    /** Returns the <code>StateMachine</code> instance that is currently in use.
     * @returns the current state machine.
     */
    protected StateMachine getStateMachine() {
        return _currentStateMachine;
    }
    
    protected boolean processCharacter(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
        StateMachine macState = getStateMachine();

        return macState.processCharacter(theChar, buf, resBuffer, attemptCount);
    }
    
    /** Pops the current state machine off of the stack, making the parent of the current state machine the current.
     * @returns the new current state machine.
     */
    protected StateMachine popCurrentStateMachine() {
        StateMachine retVal = _currentStateMachine;
        if (retVal != null) {
            // Returns the new current machine, null once the root is popped.
            _currentStateMachine = retVal.getParentStateMachine();
            retVal = _currentStateMachine;
        }
        return retVal;
    }
    
    protected boolean processCharacterWithMarkSet(char theChar, MOTextSubstitutionInputStream.Buffer buf, StringBuffer resBuffer, int attemptCount) {
        StateMachine macState = getStateMachine();
        
        return macState.processCharacterWithMarkSet(theChar, buf, resBuffer, attemptCount);
    }
    
    protected boolean shouldDecodeFromChar(char theChar) {
        StateMachine macState = getStateMachine();
        
        return macState.shouldDecodeFromChar(theChar);
    }
    
    protected void setCurrentStateMachine(StateMachine newMachine) {
        _currentStateMachine = newMachine;
    }
}
