/*
 * Adapts a native-backed MOMerFieldSchema to MOMCFieldSchemaInterface. Label, size, view, sort and
 * search-type queries go straight to the bridged object, and getDataType turns its integer type
 * code into a Java class. Commit permission is layered: a static set of writable administrative
 * field names wins first, then a per-instance override set through setCanCommitToDatabase, then a
 * rule that depends on whether the parent schema is named "arch1". The three isEditableFor...
 * methods combine that permission with the matching native edit flag.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCDefaultSchema;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.merlin.core.MOMCJulianDate;
import com.dalnefen.merlin.core.MOMCSchemaInterface;

import java.util.Arrays;
import java.util.HashSet;

class MOMerFieldSchemaImpl extends MOMCDefaultSchema
  implements MOMCFieldSchemaInterface, MOMerAdministrativeFieldConstants
{
  // member variables
  private MOMerConnection _connection;
  /**
   * Shared with clones and never replaced after _init, so all wrappers made by clone read the same
   * native state.
   */
  private MOMerFieldSchema _bridgedSchema;
  /**
   * Null means no override, so canCommitToDatabase derives the answer each time; TRUE or FALSE
   * forces the result for non-administrative fields.
   */
  private Boolean _canCommitFlag;

  // constants & class variables
  public static final int SMALL_FIELD_DATA_SIZE = 16384;
  /**
   * Built lazily under the class lock by isWritableAdministrativeField and kept for the life of
   * the class.
   */
  private static HashSet _adminFields = null;

  public MOMerFieldSchemaImpl(
    MOMerConnection connection,
    MOMCSchemaInterface parent,
    MOMerFieldSchema bridgedSchema
    )
  {
    // The schema name is read from the native object once, here, and held by the superclass; later
    // native renames are not seen by getName.
    super(bridgedSchema.getName(), parent);
    _init(connection, bridgedSchema);
  }

  public MOMerConnection connection()
  {
    return _connection;
  }

  public MOMerFieldSchema bridgedSchema()
  {
    return _bridgedSchema;
  }

  /**
   * @see MOMCFieldSchemaInterface#getText()
   */
  public String getText()
  {
    return bridgedSchema().getUiLabel();
  }

  /**
   * @see MOMCFieldSchemaInterface#getDataType()
   */
  public Class getDataType()
  {
    Class retVal = null;
    // Each call asks the native side again; the result is not cached.
    int tc = bridgedSchema().dataType();

    if (tc == MOMerFieldSchema.kMerDataTypeText) {
      retVal = String.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeInteger) {
      retVal = Integer.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeNumber) {
      retVal = Number.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeDate) {
      retVal = MOMCDate.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeJulian) {
      retVal = MOMCJulianDate.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeDateTime) {
      retVal = MOMCDateTime.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeBoolean) {
      retVal = Boolean.class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeBinary) {
      retVal = byte[].class;
    } else if (tc == MOMerFieldSchema.kMerDataTypeUnknown) {
      retVal = Object.class;
    }

    // Any code outside the nine listed constants leaves retVal null.
    return retVal;
  }

  /**
   * @see MOMCFieldSchemaInterface#isLargeField()
   */
  public boolean isLargeField()
  {
    // Strictly greater: a maxLength of 16384 is small, and 16385 is large.
    return (getDataSize() > SMALL_FIELD_DATA_SIZE);
  }

  /**
   * @see MOMCFieldSchemaInterface#getDataSize()
   */
  public int getDataSize()
  {
    return bridgedSchema().maxLength();
  }

  /**
   * @see MOMCFieldSchemaInterface#canCommitToDatabase()
   */
  public boolean canCommitToDatabase()
  {
    // Administrative fields are always commitable
    if (isWritableAdministrativeField(getName())) {
      return true;
    }

    // The field is read under the lock, but the derived fallback below is computed outside it and
    // is never stored back into _canCommitFlag.
    Boolean canCommit;
    synchronized (this) {
      canCommit = _canCommitFlag;
    }
    if (canCommit == null) {
      // Only fields of the "arch1" table fall back to native permissions, and there any one of the
      // three edit flags is enough; fields of other tables default to committable.
      if ("arch1".equals(getParentSchema().getName())) {
        canCommit =
          bridgedSchema().canEditPhotos() ||
          bridgedSchema().canEditText() ||
          bridgedSchema().canEditOther();
      } else {
        canCommit = true;
      }
    }
    return canCommit.booleanValue();
  }

  /**
   * @see MOMCFieldSchemaInterface#setCanCommitToDatabase(Boolean)
   */
  public void setCanCommitToDatabase(Boolean canCommitFlag)
  {
    synchronized (this) {
      // Passing null clears the override, so later calls fall back to the derived rule.
      if (_canCommitFlag == null || !_canCommitFlag.equals(canCommitFlag)) {
        _canCommitFlag = canCommitFlag;
      }
    }
  }

  /**
   * @see MOMCFieldSchemaInterface#isEditableForPhotoObjects()
   */
  public boolean isEditableForPhotoObjects()
  {
    return (canCommitToDatabase() && bridgedSchema().canEditPhotos());
  }

  /**
   * @see MOMCFieldSchemaInterface#isEditableForTextObjects()
   */
  public boolean isEditableForTextObjects()
  {
    return (canCommitToDatabase() && bridgedSchema().canEditText());
  }

  /**
   * @see MOMCFieldSchemaInterface#isEditableForOtherObjects()
   */
  public boolean isEditableForOtherObjects()
  {
    return (canCommitToDatabase() && bridgedSchema().canEditOther());
  }

  /**
   * @see MOMCFieldSchemaInterface#isViewable()
   */
  public boolean isViewable()
  {
    return bridgedSchema().canView();
  }

  /**
   * @see MOMCFieldSchemaInterface#isSortable()
   */
  public boolean isSortable()
  {
    return bridgedSchema().canSortOn();
  }

  /**
   * @see MOMCFieldSchemaInterface#isKeyword()
   */
  public boolean isKeyword()
  {
    boolean retVal = false;
    String name = getName();
    // The name must be "ckey" followed by a digit in position 4: "ckey3" and "ckey12" qualify,
    // while "ckey" (too short) and "ckeyword" do not.
    if (name.startsWith("ckey") && name.length() >= 5) {
      char fifthChar = name.charAt(4);
      if (fifthChar >= '0' && fifthChar <= '9') {
        retVal = true;
      }
    }
    return retVal;
  }

  /**
   * @see MOMCFieldSchemaInterface#getSearchDescriptor()
   */
  public MOMCFieldSearchDescriptorInterface getSearchDescriptor()
  {
    // A new descriptor is built on every call from the current native search type.
    return new MOMerFieldSearchDescriptor(bridgedSchema().searchType());
  }

  /**
   * @see MOMCDefaultSchema#clone()
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    MOMerFieldSchemaImpl retVal = new MOMerFieldSchemaImpl(
      connection(),
      getParentSchema(),
      bridgedSchema()
      );

    // The override is copied so the clone answers canCommitToDatabase the same way; the
    // constructor alone would leave it null.
    retVal._canCommitFlag = _canCommitFlag;

    return retVal;
  }

  public String toString()
  {
    String retVal = super.toString() + "{";
    retVal += " name=" + getName();
    retVal += ", text=" + getText();
    retVal += ", dataType=" + getDataType().getName();
    retVal += ", dataSize=" + getDataSize();
    retVal += ", editableForPhotoObjects=" + isEditableForPhotoObjects();
    retVal += ", editableForTextObjects=" + isEditableForTextObjects();
    retVal += ", editableForOtherObjects=" + isEditableForOtherObjects();
    retVal += ", viewable=" + isViewable();
    retVal += ", sortable=" + isSortable();
    retVal += ", searchDescriptor=\n" + getSearchDescriptor();
    retVal += " }";
    return retVal;
  }

  //
  // Protected methods
  //
  protected static synchronized boolean isWritableAdministrativeField(String field)
  {
    if (_adminFields == null) {
      // WRITABLE_ADMINISTRATIVE_FIELDS comes from the implemented
      // MOMerAdministrativeFieldConstants interface.
      _adminFields = new HashSet(WRITABLE_ADMINISTRATIVE_FIELDS.length);
      _adminFields.addAll(Arrays.asList(WRITABLE_ADMINISTRATIVE_FIELDS));
    }
    return _adminFields.contains(field);
  }

  //
  // Private methods
  //
  private void _init(
    MOMerConnection connection,
    MOMerFieldSchema bridgedSchema
    )
  {
    _connection = connection;
    _bridgedSchema = bridgedSchema;
  }
}
