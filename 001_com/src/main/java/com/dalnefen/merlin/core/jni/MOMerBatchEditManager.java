/*
 * Applies a set of field edits to a set of records twice: once in the native store and once in the
 * loaded record objects. processEditsForRecords first adds follow-on edits to the list. A
 * correction change also sets corrected, and a librarian change also sets archivist and the
 * archive date. It then turns the list into a native MOMerBatchEditOp, using field types from the
 * arch1 table schema, and applies the edits to each loaded record. Last, it runs the native batch
 * edit through the connection's record set task processor. Block-backed fields are changed through
 * their block data and, on the Swing event thread, through their field value document; other
 * fields are set on the proxy record.
 */
package com.dalnefen.merlin.core.jni;

/**
 * Turns a list of field edit operations into one native batch edit and mirrors the same edits onto
 * the loaded records. Opcodes are REPLACE_OP, PREPEND_OP, APPEND_OP, TODAY_OP (set to today) and
 * YESTERDAY_OP (set to yesterday).
 */
class MOMerBatchEditManager extends com.dalnefen.merlin.core.jni.MOMerCancelableObject implements com.dalnefen.merlin.core.MOMCBatchEditManagerInterface, com.dalnefen.merlin.core.jni.MOMerAdministrativeFieldConstants {
    public MOMerBatchEditManager(MOMerConnection conn) {
        super(conn);
        _init();
    }

    /**
     * Asks the connection's bridged server for the batch editor on every call; nothing is cached
     * here.
     */
    public MOMerBatchEditor getBridgedBatchEditor() throws com.dalnefen.merlin.core.MOMCException {
        return connection().getBridgedServer().getBatchEditorRef();
    }

    /**
     * Looks up the schema of the table named arch1 on first use and keeps it in _arch1Schema. If
     * the lookup returns null, the next call tries again.
     */
    com.dalnefen.merlin.core.MOMCTableSchemaInterface getArch1Schema() {
        if (_arch1Schema == null) {
            _arch1Schema = connection().schemaManager().getSchemaForTableWithName("arch1");
        }
        return _arch1Schema;
    }

    /**
     * Checks the edits exactly as given, without the follow-on edits that processEditsForRecords
     * adds before it builds its own op.
     */
    @Override
    public void validateEdits(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps) throws com.dalnefen.merlin.core.MOMCException {
        // We validate the edits by attempting to create the batch edit response.
        // This will throw an exception if there are problems with the edits.
        createBatchEditOpForEdits(editOps);
    }

    /**
     * Order matters here. The list is augmented first, so the native op and the local edits both
     * see the same follow-on edits. The native op is built before any record is touched, so a
     * conversion error is thrown while the loaded records are still unchanged. The idler is marked
     * busy only once conversion has succeeded.
     */
    @Override
    public void processEditsForRecords(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps, java.util.Set recSet) throws com.dalnefen.merlin.core.MOMCCanceledException, com.dalnefen.merlin.core.MOMCException {
        com.dalnefen.merlin.core.jni.MOMerCancelIdler idler = this.cancelIdler();
        com.dalnefen.merlin.core.jni.MOMerBatchEditor batchEditor = getBridgedBatchEditor();

        try {
            editOps = createAugmentedEditsArrayForEdits(editOps);
            // Converts the Java record set into the native selection that the batch edit runs
            // over.
            final com.dalnefen.merlin.core.jni.MOMerSelectSet selectSet = com.dalnefen.merlin.core.jni.MOMerSelectSet.fromSet(recSet);
            final com.dalnefen.merlin.core.jni.MOMerBatchEditOp editOpsDescrip = createBatchEditOpForEdits(editOps);

            idler.setIsPerformingOperation(true);

            // Wraps the native call so that the record set task processor runs it. Its state and
            // result are both null. A user cancel comes back from performBatchEdit as
            // MOMCCanceledException and is rethrown below.
            MOMerRecordSetTaskProcessor.Task task =
                new MOMerRecordSetTaskProcessor.Task() {
                @Override
                public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
                    return null;
                }

                @Override
                public Object performTask() throws java.lang.Exception {
                    batchEditor.performBatchEdit(selectSet, editOpsDescrip, cancelIdler(), null);					
                    return null;
                }
            };

            // Every loaded record is changed before the native edit starts, so the in-memory
            // values already show the edits while the server work runs.
            applyEditsToRecords(editOps, recSet);
            connection().getRecordSetTaskProcessor().performTask(task);
        } catch (com.dalnefen.merlin.core.MOMCCanceledException canE) {
            // Rethrow the cancel exception.
            throw canE;
        } catch (com.dalnefen.merlin.core.MOMCConnectionException conE) {
            // Rethrow the connection exception.
            throw conE;
        } catch (Throwable t) {
            // Any failure other than cancel or connection loss is printed and thrown to the caller.
            // The local edits applied above are not undone.
            t.printStackTrace();
            // A MOMCException keeps its own message, such as the field-and-value message from
            // conversion. Any other throwable is replaced by a generic MOMCException.
            if (t instanceof com.dalnefen.merlin.core.MOMCException) {
                throw (com.dalnefen.merlin.core.MOMCException) t;
            }
            throw new com.dalnefen.merlin.core.MOMCException("Error performing batch edit.");
        } finally {
            // Runs on every path out of the try, including cancel and rethrow, so the idler does
            // not stay marked busy.
            idler.setIsPerformingOperation(false);
        }
    }

    /**
     * Replaces the field's metadata with a new object whose length is larger by amountToAdd; for
     * example, length 10 plus 4 appended characters gives 14. When the field has no metadata,
     * nothing happens.
     */
    protected void addToFieldLength(MOMerDbProxyRecord dbProxyRec, String fieldName, int amountToAdd) {
        MOMerFieldValueBlockManager blockMgr = dbProxyRec.getBlockManager();
        MOMerFieldValueMetadata md = blockMgr.getFieldMetadata(fieldName);
        if (md != null) {
            int len = md.getFieldLength();
            blockMgr.setFieldMetadata(fieldName, new MOMerFieldValueMetadata(dbProxyRec, fieldName, len + amountToAdd));
        }
    }
    
    /**
     * Up to three things happen. If the block is LOADED and the field has a value authority, the
     * text is queued to be added to the end of the field's document on the Swing event thread. If
     * the block does not need a value authority, the full appended value is stored on the proxy
     * record at once. If the block is not LOADED, its buffer is reset and a new fetch is
     * requested.
     */
    protected void appendStringToBlockData(com.dalnefen.merlin.core.MOMCRecordInterface rec, String fieldName, String valueStr) throws com.dalnefen.merlin.core.MOMCException {
        // Append the new value to any existing block contents.
        final MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
        MOMerFieldValueBlockData block = dbProxyRec.getBlockManager().getFieldBlockData(fieldName);
        final String finalFieldName = fieldName;
        final com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface fva = dbProxyRec.fieldValueAuthorityForField(fieldName);

        // The state is read after the append attempt because the append can change it. LOADED
        // means the block data can be edited in place. Any other state means the data is reset and
        // fetched again below.
        block.appendStringToInitialBlockifPossible(valueStr);
        int blockState = block.getState();
        final String finalValueStr = valueStr;

        // The document is changed only on the Swing event thread; the runnable reads the final
        // copies captured above.
        if ( ( fva != null ) && ( blockState == MOMerFieldValueBlockData.BlockState.LOADED ) ) {
            Runnable task = new Runnable ( ) {
                @Override
                public void run() {
                    javax.swing.text.Document doc = fva.getFieldValueDocument();
                    MOMerFieldValueDocument fvaDoc = null;

                    try {
                        if ( doc instanceof MOMerFieldValueDocument ) {
                            fvaDoc = (MOMerFieldValueDocument)doc;
                            // The write lock is taken with this runnable as owner, and the same
                            // runnable releases it in the finally block even if the insert throws.
                            fvaDoc.lockForWriting(this);
                            fvaDoc.insertString(this, doc.getLength(), finalValueStr, null);
                        } else {
                            doc.insertString(doc.getLength(), finalValueStr, null);
                        }
                        // The stored field length grows only after the insert succeeds; a
                        // BadLocationException skips this step.
                        addToFieldLength (dbProxyRec, finalFieldName, finalValueStr.length());
                    } catch ( javax.swing.text.BadLocationException ble ) {
                        ble.printStackTrace();
                    } finally {
                        if ( fvaDoc != null ) {
                            fvaDoc.unlockForWriting(this);
                        }				
                    }
                }
            };

            javax.swing.SwingUtilities.invokeLater(task);
        }

        // createValueWithAppendedString reads the field's current string value and puts valueStr
        // after it.
        if ( ! block.requiresFieldValueAuthority() ) {
            dbProxyRec.storeChangedFieldValue(this, fieldName, createValueWithAppendedString(rec, fieldName, valueStr), false);
        }

        if ( blockState != MOMerFieldValueBlockData.BlockState.LOADED ) {
            block.resetBufferedData();
            dbProxyRec.getBlockManager().requestBlockFetch(block);
        }
    }

    /**
     * Visits every record and, for each record, every edit in list order. For example, an
     * APPEND_OP on a record whose field has no value is skipped, while a REPLACE_OP on the same
     * record is applied.
     */
    protected void applyEditsToRecords(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps, java.util.Set recSet) {
        java.util.Iterator recIter = recSet.iterator();
        // One reused slot holding the field name being checked, so hasValuesForFields gets an
        // array without a new allocation per edit.
        String [] fieldNameArray = new String[1];

        while(recIter.hasNext()) {
            com.dalnefen.merlin.core.MOMCRecordInterface rec = (com.dalnefen.merlin.core.MOMCRecordInterface)recIter.next();
                			
            for(int i = 0; i < editOps.length; i++) {
                MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
                com.dalnefen.merlin.core.MOMCEditOperationInterface editOp = editOps[i];
                String fieldName = editOp.getField();
                fieldNameArray[0] = fieldName;
                // Replace and set-to-date edits apply to every record. Append and prepend apply
                // only to records that already hold a value for the field.
                boolean isReplaceOperation = (editOp.getOperation() == com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP || editOp.getOperation() == com.dalnefen.merlin.core.MOMCEditOperationInterface.TODAY_OP || editOp.getOperation() == com.dalnefen.merlin.core.MOMCEditOperationInterface.YESTERDAY_OP);
                // Checked against the record as it is now, after any earlier edits in this list
                // have been applied to it.
                boolean recordHasValueForAppendOrPrepend = (dbProxyRec.hasValuesForFields(fieldNameArray));
                if(isReplaceOperation || recordHasValueForAppendOrPrepend) {
                    applyEditToRecord(editOp, rec);
                }
                // we don't add new values for a record if the field doesn't 
                // already exist for that record and the operation is not a
                // replacement
            }
        }
    }

    /**
     * Picks a path by opcode. Fields with block data available change through the block helpers,
     * and other fields get a whole new value through setValueForField. Any exception is printed
     * and swallowed, so a failure on one record does not stop the others. Opcodes not listed
     * change nothing.
     */
    protected void applyEditToRecord(com.dalnefen.merlin.core.MOMCEditOperationInterface edit, com.dalnefen.merlin.core.MOMCRecordInterface rec) {
        MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
        int editOpcode = edit.getOperation();
        Object value = edit.getValue();
        String fieldName = edit.getField();

        try {
            switch(editOpcode) {
            case com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP:
                if ( dbProxyRec.getBlockManager().isBlockDataAvailableForField(fieldName) ) {
                    // The value is turned into a string using the field's schema before it goes
                    // into the block.
                    String valueStr = com.dalnefen.merlin.core.jni.MOMerCoercionUtilities.coerceValueObjectToString (value,
                                                                                                                      dbProxyRec.schemaForField(fieldName));
                    setBlockContents(rec, fieldName, valueStr);
                } else {
                    dbProxyRec.setValueForField(rec, this, value, fieldName, false);
                }
                break;
            case com.dalnefen.merlin.core.MOMCEditOperationInterface.PREPEND_OP:
                // Prepend and append check again for an existing value, so calling this method
                // directly on an empty field also changes nothing.
                if ( dbProxyRec.hasValuesForFields( new String [] { fieldName }) ) {
                    if ( dbProxyRec.getBlockManager().isBlockDataAvailableForField(fieldName) ) {
                        prependStringToBlockData(rec, fieldName, value.toString());
                    } else {
                        dbProxyRec.setValueForField(rec,this,createValueWithPrependedString(rec, fieldName, value), fieldName, false);
                    }
                }
                break;
            case com.dalnefen.merlin.core.MOMCEditOperationInterface.APPEND_OP:
                if ( dbProxyRec.hasValuesForFields( new String [] { fieldName }) ) {
                    if ( dbProxyRec.getBlockManager().isBlockDataAvailableForField(fieldName) ) {
                        appendStringToBlockData(rec, fieldName, value.toString());
                    } else {
                        dbProxyRec.setValueForField(rec,this,createValueWithAppendedString(rec, fieldName, value), fieldName, false);
                    }
                }
                break;
            case com.dalnefen.merlin.core.MOMCEditOperationInterface.TODAY_OP:
                // Locally a new MOMCDate object is stored, while the native op sends GETDATE() so
                // the server works out its own date.
                value = new com.dalnefen.merlin.core.MOMCDate();
                dbProxyRec.setValueForField(rec, this, value, fieldName, false);
                break;
            case com.dalnefen.merlin.core.MOMCEditOperationInterface.YESTERDAY_OP:
                value = new com.dalnefen.merlin.core.MOMCDate();
                ((com.dalnefen.merlin.core.MOMCDateTime)value).setToYesterday();
                dbProxyRec.setValueForField(rec, this, value, fieldName, false);
                break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears, on every record, each field named by the edits, whatever their opcode or value.
     */
    protected void clearFieldValuesForRecords(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps, java.util.Set recSet) {
        java.util.Iterator recIter = recSet.iterator();

        while(recIter.hasNext()) {
            com.dalnefen.merlin.core.MOMCRecordInterface rec = (com.dalnefen.merlin.core.MOMCRecordInterface)recIter.next();
						
            for(int i = 0; i < editOps.length; i++) {
                com.dalnefen.merlin.core.MOMCEditOperationInterface editOp = editOps[i];
                rec.clearValueForField(editOp.getField());
            }
        }
    }

    /**
     * Null stays null, Booleans become upper-case text and anything else uses toString. For
     * example, Boolean.FALSE gives FALSE and the Integer 7 gives 7.
     */
    protected String coerceValueObjectToString(Object value) {
        String retVal = null;

        if(value != null) {
            if(Boolean.class.isInstance(value)) {
                retVal = ((Boolean)value).toString().toUpperCase();
            } else {
                retVal = value.toString();
            }
        }

        return retVal;
    }

    /**
     * The result holds the given edits first, in their order, followed by each one's follow-on
     * edits. Only the first size entries are expanded, so follow-on edits produce no further
     * edits. For example, one librarian edit gives three edits: librarian, ARCHIVIST and
     * ARCHIVEDDT.
     */
    protected com.dalnefen.merlin.core.MOMCEditOperationInterface[] createAugmentedEditsArrayForEdits(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps) {
        // Determine if any of the edites here cause corresponding edits
        // (such as the librarian edit setting the archivist and arch date)
        java.util.List editsList = new java.util.ArrayList(2 * editOps.length);
        int i, size = editOps.length;

        editsList.addAll(java.util.Arrays.asList(editOps));

        for(i = 0; i < size; i++) {
            com.dalnefen.merlin.core.MOMCEditOperationInterface edit = (com.dalnefen.merlin.core.MOMCEditOperationInterface)editsList.get(i);

            editsList.addAll(java.util.Arrays.asList(getCorrespondingEditsForEdit(edit)));
        }

        return (com.dalnefen.merlin.core.MOMCEditOperationInterface[])editsList.toArray(new com.dalnefen.merlin.core.MOMCEditOperationInterface[editsList.size()]);
    }

    /**
     * Turns each edit into one addEdit call on a new MOMerBatchEditOp. The overload is chosen from
     * the value and from the field's data type in the arch1 schema, and fields missing from that
     * schema count as String. Date and Calendar values go in as year, month and day. Boolean
     * fields go in as a boolean and Integer or Long fields as an int. Everything else goes in as a
     * string with a verb. A NumberFormatException becomes a MOMCException that names the field and
     * the value.
     */
    protected com.dalnefen.merlin.core.jni.MOMerBatchEditOp createBatchEditOpForEdits(com.dalnefen.merlin.core.MOMCEditOperationInterface[] editOps) throws com.dalnefen.merlin.core.MOMCException {
        com.dalnefen.merlin.core.jni.MOMerBatchEditOp retVal =
            new com.dalnefen.merlin.core.jni.MOMerBatchEditOp();
        com.dalnefen.merlin.core.MOMCTableSchemaInterface arch1Schema = getArch1Schema();
        com.dalnefen.merlin.core.MOMCEditOperationInterface edit = null;
        Object value = null;

        try {
            for(int i = 0; i < editOps.length; i++) {
                edit = editOps[i];
                Class fieldType = String.class;
                int operation = edit.getOperation();
                value = edit.getValue();
			
                // Requires that getArch1Schema found the arch1 table.
                com.dalnefen.merlin.core.MOMCFieldSchemaInterface fieldSchema =
                    arch1Schema.getSchemaForFieldWithName(edit.getField());
                if (fieldSchema != null) {
                    fieldType = fieldSchema.getDataType();
                }

                // TODAY_OP and YESTERDAY_OP are sent as SQL date expressions with a replace verb,
                // so the server works out the date itself.
                if(operation == com.dalnefen.merlin.core.MOMCEditOperationInterface.TODAY_OP) {
                    value = "GETDATE()";
                    operation = MOMerBatchEditOp.kBatchEditVerbReplace;
                } else if(operation == com.dalnefen.merlin.core.MOMCEditOperationInterface.YESTERDAY_OP) {
                    value = "DATEADD(day,-1,GETDATE())";
                    operation = MOMerBatchEditOp.kBatchEditVerbReplace;
                }

                // The value is checked before the field type, so a Date or Calendar value takes
                // this branch whatever the field's type. Calendar months start at 0, so the +1
                // makes March month 3.
                if(java.util.Date.class.isInstance(value) || java.util.Calendar.class.isInstance(value)) {
                    java.util.Calendar cal;

                    if(java.util.Date.class.isInstance(value)) {
                        cal = new java.util.GregorianCalendar();
                        cal.setTime((java.util.Date)value);
                    } else {
                        cal = (java.util.Calendar)value;
                    }
                    retVal.addEdit(edit.getField(), cal.get(java.util.Calendar.YEAR),
                                   cal.get(java.util.Calendar.MONTH) + 1,
                                   cal.get(java.util.Calendar.DAY_OF_MONTH));
                } else if(Boolean.class.isAssignableFrom(fieldType)) {
                    // Only the text true, in any case, gives true; values such as yes or 1 give
                    // false.
                    boolean boolValue = Boolean.parseBoolean(value.toString().toUpperCase());
                    retVal.addEdit(edit.getField(), boolValue);
                } else if (Integer.class.isAssignableFrom(fieldType) ||
                    Long.class.isAssignableFrom(fieldType)) {   
                    // Parses the value's text: 12 passes, while 12.5 or abc throws
                    // NumberFormatException, which is caught below.
                    retVal.addEdit(edit.getField(), Integer.parseInt(value.toString()));
                } else {
                    // The GETDATE() expressions from TODAY_OP and YESTERDAY_OP land here unless
                    // the field type is Boolean, Integer or Long. A null value arrives as null,
                    // and doAddEditString sends it as an empty string; a _subjdate field is the
                    // exception, because addEdit routes it to addSubjectDateEdit instead.
                    retVal.addEdit(edit.getField(), coerceValueObjectToString(value), operation);
                }
            }
        } catch(NumberFormatException nfe) {
            // If the failing edit's value was null, only the generic message is given.
            if(edit != null && value != null) {
                throw new com.dalnefen.merlin.core.MOMCException("Could not edit the field, " + edit.getField() +
                                                               ", to contain the value '" + value.toString() + "'");
            }
            throw new com.dalnefen.merlin.core.MOMCException("Error creating batch edit operation.");
        }

        return retVal;
    }

    /**
     * Puts the current string value first; a current value abc and appendValue de give abcde.
     */
    protected String createValueWithAppendedString(com.dalnefen.merlin.core.MOMCRecordInterface rec, String fieldName, Object appendValue) throws com.dalnefen.merlin.core.MOMCException {
        MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
        return dbProxyRec.stringValueForField(rec,fieldName) + appendValue.toString();
    }

    /**
     * Puts the new text first; prependValue de and a current value abc give deabc.
     */
    protected String createValueWithPrependedString(com.dalnefen.merlin.core.MOMCRecordInterface rec, String fieldName, Object prependValue) throws com.dalnefen.merlin.core.MOMCException {
        MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();

        return prependValue.toString() + dbProxyRec.stringValueForField(rec,fieldName);
    }

    /**
     * Compares field names case-insensitively. Only correction and librarian get follow-on edits.
     * A null edit, a null field name or any other field gets the shared empty array.
     */
    protected com.dalnefen.merlin.core.MOMCEditOperationInterface[] getCorrespondingEditsForEdit(com.dalnefen.merlin.core.MOMCEditOperationInterface edit) {
        com.dalnefen.merlin.core.MOMCEditOperationInterface[] retVal = null;

        if(edit == null) {
            retVal = NO_EDIT_OPS_ARRAY;
        } else {
            String field = edit.getField();

            if(field == null) {
                retVal = NO_EDIT_OPS_ARRAY;
            } else {
                field = field.toLowerCase();
                if("correction".equals(field)) {
                    retVal = getEditsForCorrectionChange(edit);
                } else if("librarian".equals(field)) {
                    retVal = getEditsForLibrarianChange(edit);
                } else {
                    retVal = NO_EDIT_OPS_ARRAY;
                }
            }
        }

        return retVal;
    }

    /**
     * Only a REPLACE_OP whose value is null or empty text gives false. Any other opcode or value,
     * such as a prepend of text, gives true. The follow-on edit is always a REPLACE_OP on the
     * field corrected.
     */
    protected com.dalnefen.merlin.core.MOMCEditOperationInterface[] getEditsForCorrectionChange(com.dalnefen.merlin.core.MOMCEditOperationInterface edit) {
        // If correction is checked, set the corrected field to true
        // If correction is unchecked *AND* the correction field is deleted,
        // set corrected to false
        Boolean correctedVal = Boolean.TRUE;

        Object valueObj = edit.getValue();

        if((edit.getOperation() == com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP) &&
           (valueObj == null || valueObj.toString().length() == 0)) {
            correctedVal = Boolean.FALSE;
        }

        com.dalnefen.merlin.core.MOMCEditOperation correctedOp =
            new com.dalnefen.merlin.core.MOMCEditOperation("corrected", correctedVal, com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP);

        return new com.dalnefen.merlin.core.MOMCEditOperationInterface[] { correctedOp };
    }

    protected com.dalnefen.merlin.core.MOMCEditOperationInterface[] getEditsForLibrarianChange(com.dalnefen.merlin.core.MOMCEditOperationInterface edit) {
        // If the librarian checkbox is checked, set the archivist name
        // to the current user and the archive date to today
        String archivistStr = "";
        // The archive date is cleared with a null value, or set to today with TODAY_OP when the
        // librarian is checked.
        String archiveDateStr = null;
        int archiveDateOp = com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP;

        Object valueObj = edit.getValue();
        // Boolean.valueOf counts only the text true, in any case, as checked, and a null value
        // counts as unchecked. Checked gives the connection's username and a TODAY_OP on the date.
        // Unchecked gives an empty archivist and a REPLACE_OP with a null date.
        Boolean isLibrarianChecked = (valueObj != null ? Boolean.valueOf(valueObj.toString()) : Boolean.FALSE);

        if(isLibrarianChecked) {
            archivistStr = connection().serverInfo().username();
            archiveDateOp = com.dalnefen.merlin.core.MOMCEditOperationInterface.TODAY_OP;
        }

        // The two follow-on edits use upper-case field names, ARCHIVIST and ARCHIVEDDT.
        return new com.dalnefen.merlin.core.MOMCEditOperationInterface[] {
            new com.dalnefen.merlin.core.MOMCEditOperation("archivist".toUpperCase(), archivistStr, com.dalnefen.merlin.core.MOMCEditOperationInterface.REPLACE_OP),
            new com.dalnefen.merlin.core.MOMCEditOperation("archiveddt".toUpperCase(), archiveDateStr, archiveDateOp)
        };
    }
    	
    /**
     * Unlike the append path, the text is added to the initial block whether or not the block is
     * LOADED. The document is updated at offset 0 whenever the field has a value authority,
     * whatever the block state.
     */
    protected void prependStringToBlockData(com.dalnefen.merlin.core.MOMCRecordInterface rec, String fieldName, String valueStr) throws com.dalnefen.merlin.core.MOMCException {
        final MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
        MOMerFieldValueBlockData block = dbProxyRec.getBlockManager().getFieldBlockData(fieldName);

        int blockState = block.getState();
        // If the block is not LOADED, its buffered data is reset, the text is prepended to the
        // initial block, and the rest is fetched again.
        if ( blockState != MOMerFieldValueBlockData.BlockState.LOADED ) {
            block.resetBufferedData();
            block.prependStringToInitialBlock(valueStr);
            dbProxyRec.getBlockManager().requestBlockFetch(block);
        } else {
            block.prependStringToInitialBlock(valueStr);
        }

        final String finalFieldName = fieldName;
        final com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface fva = dbProxyRec.fieldValueAuthorityForField(fieldName);
        final String finalValueStr = valueStr;
		
        if ( fva != null ) {
            Runnable task = new Runnable ( ) {
                @Override
                public void run() {
                    javax.swing.text.Document doc = fva.getFieldValueDocument();
                    MOMerFieldValueDocument fvaDoc = null;

                    try {
                        if ( doc instanceof MOMerFieldValueDocument ) {
                            fvaDoc = (MOMerFieldValueDocument)doc;
                            fvaDoc.lockForWriting(this);
                            fvaDoc.insertString(this, 0, finalValueStr, null);
                        } else {
                            doc.insertString(0, finalValueStr, null);
                        }            		
                        addToFieldLength (dbProxyRec, finalFieldName, finalValueStr.length());
                    } catch ( javax.swing.text.BadLocationException ble ) {
                        ble.printStackTrace();
                    } finally {
                        if ( fvaDoc != null ) {
                            fvaDoc.unlockForWriting(this);
                        }				
                    }
                }
            };

            javax.swing.SwingUtilities.invokeLater(task);
        }

        // createValueWithPrependedString puts valueStr before the field's current string value.
        if ( ! block.requiresFieldValueAuthority() ) {
            dbProxyRec.storeChangedFieldValue(this,fieldName,createValueWithPrependedString(rec, fieldName, valueStr), false);
        }
    }
    
    /**
     * Replaces the whole value of a block-backed field. The block cache and stored value change at
     * once, and the document is emptied and refilled later on the Swing event thread.
     */
    protected void setBlockContents(com.dalnefen.merlin.core.MOMCRecordInterface rec, String fieldName, String valueStr) throws com.dalnefen.merlin.core.MOMCException {
        final MOMerDbProxyRecord dbProxyRec = ((MOMerRecord)rec).databaseProxyRecord();
        MOMerFieldValueBlockData block = dbProxyRec.getBlockManager().getFieldBlockData(fieldName);
        // The state is read before clearBufferedData, so whether to refetch depends on the block
        // as it was before this change.
        int blockState = block.getState();

        // The buffered data is cleared and the first block is replaced with the new value. A
        // refetch is requested only when the block was not LOADED.
        block.clearBufferedData();
        block.updateFirstBlockCacheWithChangedData(valueStr);
        if ( blockState != MOMerFieldValueBlockData.BlockState.LOADED ) {
            dbProxyRec.getBlockManager().requestBlockFetch(block);
        }

        final String finalFieldName = fieldName;
        final com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface fva = dbProxyRec.fieldValueAuthorityForField(fieldName);
        final String finalValueStr = valueStr;
		
        if ( fva != null ) {
            Runnable task = new Runnable ( ) {
                @Override
                public void run() {
                    javax.swing.text.Document doc = fva.getFieldValueDocument();
                    MOMerFieldValueDocument fvaDoc = null;

                    try {
                        if ( doc instanceof MOMerFieldValueDocument ) {
                            fvaDoc = (MOMerFieldValueDocument)doc;
                            fvaDoc.lockForWriting(this);
                            // Removing the full length and then inserting at 0 replaces all the
                            // text, and both steps happen under one write lock.
                            fvaDoc.remove(this, 0, doc.getLength());
                            fvaDoc.insertString(this, 0, finalValueStr, null);
                        } else {
                            doc.remove( 0, doc.getLength());
                            doc.insertString(0, finalValueStr, null);
                        }
                    } catch ( javax.swing.text.BadLocationException ble ) {
                        ble.printStackTrace();
                    } finally {
                        if ( fvaDoc != null ) {
                            fvaDoc.unlockForWriting(this);
                        }				
                    }
                }
            };

            javax.swing.SwingUtilities.invokeLater(task);
        }

        if ( ! block.requiresFieldValueAuthority() ) {
            dbProxyRec.storeChangedFieldValue(this,fieldName,valueStr, false);
        }
    }

    /**
     * Shared zero-length result that getCorrespondingEditsForEdit returns when an edit has no
     * follow-on edits.
     */
    protected static final com.dalnefen.merlin.core.MOMCEditOperationInterface[] NO_EDIT_OPS_ARRAY = new com.dalnefen.merlin.core.MOMCEditOperationInterface[0];

    /**
     * Filled on first use by getArch1Schema.
     */
    private com.dalnefen.merlin.core.MOMCTableSchemaInterface		_arch1Schema;

    private void _init() {
    }
}
