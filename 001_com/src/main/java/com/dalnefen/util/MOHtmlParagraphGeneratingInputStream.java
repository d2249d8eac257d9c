package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MOHtmlParagraphGeneratingInputStream extends MOMarkupRepairInputStream {

    /**
     * Used until a caller sets another maximum.
     */
    public static final int DEFAULT_MAX_CHARACTERS_IN_BLOCK = 70;

    /** Allocates a new <code>MOHtmlParagraphGeneratingInputStream</code> from the supplied file.
     * @param aFile is a non-null file.
     * @throws IOException when an IO error occurs while reading from the file.
     */
    public MOHtmlParagraphGeneratingInputStream(File aFile) throws IOException {
        super(aFile);
        _init();
    }

    public MOHtmlParagraphGeneratingInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
        _init();
    }
    
    public MOHtmlParagraphGeneratingInputStream(byte[] data) {
        super(data);
        _init();
    }


    /** Returns the maximum characters that will be present in a block of text.
     * @return the maximum characters expected in a block.
     */
    public int getMaximumCharactersInTextBlock() {
        return _maxCharsInBlock;
    }
    
    /** This method establishes the maximum number of characters are permitted in a block of text before <code>&lt;br&gt;</code> 
     * is inserted into the content.
     * @param num is a positive integer that must define a bounded number of contiguous characters expected in the produced
     * block.
     */
    public void setMaximumCharactersInTextBlock(int num) {
        _maxCharsInBlock = num;
    }
    
    protected void processLineBreakInsertion(MOTextSubstitutionInputStream.Buffer buf, byte matchedByte) {
        // The break replaces the matched whitespace byte, and the block count restarts.
        MOTextSubstitutionInputStream.Buffer result = new MOTextSubstitutionInputStream.Buffer("<br>\n");
        setSubstituteBuffer(result);
        _charsInBlock = 0;
    }
    
    protected boolean shouldInsertLineBreak(byte matchedByte) {
        boolean retVal = false;
        final int maxChars = getMaximumCharactersInTextBlock();
        final int curCount = _charsInBlock;
        // A break goes in only at whitespace once the block nears the maximum; example with 70, a
        // space seen after 69 counted characters triggers it.
        if (curCount + 1 >= maxChars && MOStringUtilities.isWhitespaceChar((char) matchedByte)) {
            retVal = true;
        }
        return retVal;
    }
    
    protected boolean isSubstitutableByte(byte matchedByte) {
        boolean retVal = super.isSubstitutableByte(matchedByte);
        if (!retVal) {
            retVal = shouldInsertLineBreak(matchedByte);
        }
        return retVal;
    }
    
    protected void processDataCharacter(char theChar) {        
        int curLineEndingCount = this.getCountOfLineEndings();
        // A change in the paragraph line-ending count means a new block started, so the count
        // restarts at zero rather than growing.
        if (curLineEndingCount == _lastLineEndingCount) {
            _charsInBlock++;
        } else {
            _lastLineEndingCount = curLineEndingCount;
            _charsInBlock = 0;
        }
        super.processDataCharacter(theChar);
    }
    
    protected boolean processSubstitution(MOTextSubstitutionInputStream.Buffer buf, byte matchedByte) {
        // Line-break insertion takes precedence over the parent's substitutions for the same byte.
        if (shouldInsertLineBreak(matchedByte)) { 
            processLineBreakInsertion(buf, matchedByte);
            return true;
        }
        return super.processSubstitution(buf, matchedByte);
    }

    private void _init() {
        
    }


    private int _maxCharsInBlock = DEFAULT_MAX_CHARACTERS_IN_BLOCK;
    private int _charsInBlock;
    private int _lastLineEndingCount;

}
