package com.dalnefen.merlin.core;

/**
 Describes one or more search criteria.
 
 To create a query, you may use the MOMCQueryManagerInterface, such as:
 
 queryManager().createQuery()
 
 Running a query is as easy as calling submitQuery on the query manager, and passing in the query to run:
 
 queryManager().submitQuery(queryObject);
 
 There are several methods to add criteria (specifications) to a query:
 
 addSpecification(MOMCQueryAttributeInterface, MOMCQueryValueInterface)
 addSpecification(MOMCQueryAttributeInterface, MOMCQueryConditionInterface, MOMCQueryValueInterface)
 addSpecificationsForAllObjectTypes()
 
 Other methods on MOMCQueryManagerInterface, such as getValidObjectTypes, may be used to obtain information on how queries may be constructed.
 */

public interface MOMCQueryInterface {
  /**
   * These are the values getQueryType can return.
   */
  public static final int ARCH1_QUERY_TYPE = 0;
  public static final int PICUSE_QUERY_TYPE = 1;
  public static final int SEARCH_ID_QUERY_TYPE = 2;
  
  public int getQueryType();
  
  /**
   * Declared with no documentation of its own.
   */
  public boolean isDatabaseBrowseQuery();
  /**
   Returns the current query specifiers associated with this query.
   */
  public MOMCQuerySpecifierInterface[] getSpecifiers();
  /**
   Returns the query specifier for a particular attribute, or null if a specifier does not exist for the given attribute.
   */
  public MOMCQuerySpecifierInterface getSpecifierForAttribute(MOMCQueryAttributeInterface attribute);
  
  /**
   Add a specification to this query. The specification applied will compare the value stored in the attribute for the object being searched against the given value.
   */
  public void addSpecification(MOMCQueryAttributeInterface attribute, MOMCQueryValueInterface value)
  throws MOMCQueryException;
  
  /**
   Add a specification to this query. The specification applied will compare the value stored in the attribute for the object being searched against the given value, using the given condition.
   */
  public void addSpecification(MOMCQueryAttributeInterface attribute, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value)
  throws MOMCQueryException;
  
  /**
   Adds specifications for all object types to this query.
   This method can be used to negate any search criteria that would otherwise limit searches to specific object types.
   */
  public void addSpecificationsForAllObjectTypes();
}
