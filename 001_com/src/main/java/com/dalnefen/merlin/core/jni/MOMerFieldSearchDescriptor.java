/*
 * Answers search-capability questions from a single integer code that uses the kMerFieldSearch...
 * constants of MOMerFieldSchema. The code is fixed at construction, and each predicate compares it
 * against one or two of those constants.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;

class MOMerFieldSearchDescriptor implements MOMCFieldSearchDescriptorInterface
{
  // member variables
  private int _searchTypeCode;

  public MOMerFieldSearchDescriptor(int searchTypeCode)
  {
    _init(searchTypeCode);
  }

  public int searchTypeCode()
  {
    return _searchTypeCode;
  }

  public boolean isSearchable()
  {
    // Any code other than 0 counts as searchable, including values outside the defined range.
    return (_searchTypeCode != MOMerFieldSchema.kMerFieldNotSearchable);
  }

  public boolean isCharacterSearchable()
  {
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchChar);
  }

  public boolean isDateSearchable()
  {
    // Date-time fields also report date searchability, so code 3 makes both this method and
    // isDateTimeSearchable return true, while code 2 makes only this one true.
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchDate || _searchTypeCode == MOMerFieldSchema.kMerFieldSearchDateTime);
  }

  public boolean isDateTimeSearchable()
  {
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchDateTime);
  }

  public boolean isThreeStateSearchable()
  {
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchThreeState);
  }

  public boolean isIntegerRangeSearchable()
  {
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchIntRange);
  }

  public boolean isTaxonomySearchable()
  {
    return (_searchTypeCode == MOMerFieldSchema.kMerFieldSearchTaxonomy);
  }

  public String toString()
  {
    String retVal = super.toString() + "{";
    retVal += " characterSearchable=" + isCharacterSearchable();
    retVal += ", dateSearchable=" + isDateSearchable();
    retVal += ", threeStateSearchable=" + isThreeStateSearchable();
    retVal += ", integerRangeSearchable=" + isIntegerRangeSearchable();
    retVal += " }";
    return retVal;
  }

  //
  // Private methods
  //
  private void _init(int searchTypeCode)
  {
    _searchTypeCode = searchTypeCode;
  }
}
