/*
 * Reports whether a field can be searched at all and which kinds of search apply: character, date,
 * date-time, three-state, integer range or taxonomy.
 */
package com.dalnefen.merlin.core;

public interface MOMCFieldSearchDescriptorInterface {
    
    public boolean isSearchable();

    public boolean isCharacterSearchable();
    public boolean isDateSearchable();
    public boolean isDateTimeSearchable();
    public boolean isThreeStateSearchable();
    public boolean isIntegerRangeSearchable();
    public boolean isTaxonomySearchable();
}
