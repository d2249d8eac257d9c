/*
 * Translates between the generic query interface and MerQuery objects in both directions.
 * createMerQueryForQuery lets each specifier of a query parameterize a new MOMerQuery. If the
 * object-type specifier fails, it falls back to a wildcard type filter. createQueryForMerQuery
 * goes the other way: it reads each MerQuery setting back into specifiers through
 * addSpecification. addSpecification picks the specifier class from a static map keyed by
 * attribute name and creates it reflectively, so an attribute name missing from that map is
 * rejected. Specifiers collect in an insertion-ordered list, which getSpecifiers and
 * getSpecifierForAttribute read while holding the list's lock.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAttributeNameConstants;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueConstants;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *	A use-neutral class for defining and keeping track of MER queries.
 *	This class is used for all query operations in MOMerQuery, without
 *	respect for whethter the queries are from searches or associations.
 */

class MOMerQueryDefinition 
	implements MOMCQueryInterface, 
			   MOMCAttributeNameConstants, 
			   MOMCQueryConditionConstants,
			   MOMCQueryValueConstants
{
	// ............................................................................
	//
	public static MOMerQuery 
	createMerQueryForQuery(MOMCQueryInterface query) throws MOMCQueryException 
	{
		// The query to return
		MOMerQuery merQuery = null;
		
		// Create it
		merQuery = new MOMerQuery();

		// What type is this query? (PICUSE_QUERY_TYPE is a production search)
		int type = query.getQueryType();
		// Only PICUSE_QUERY_TYPE changes the result; every other query type builds an ordinary,
		// non-production MerQuery.
		if (type == PICUSE_QUERY_TYPE)
		{
			// Set the production flag
			merQuery.setProductionSearch(true);
		}	
		
		// Get all of the specifiers, and configure
		// this query from all of them
		MOMCQuerySpecifierInterface specifiers[] = query.getSpecifiers();
		// Holds only the last specifier that threw; earlier failures are printed but not kept, so
		// the fallback below looks at the final failure alone.
		MOMerQuerySpecifier failedSpec = null;
		// Each specifier must be a MOMerQuerySpecifier, as addSpecification creates them; any
		// other implementation fails the cast with a ClassCastException.
		for (int i=0; i < specifiers.length; i++)
		{
			// Configure with this specifer
			MOMerQuerySpecifier spec = (MOMerQuerySpecifier) specifiers[i];

			// Only IllegalArgumentException is caught here, so one bad specifier is skipped and
			// the rest still configure the query.
			try
			{
				// Parameterize
				spec.parameterizeQuery(merQuery);
			}
			catch (IllegalArgumentException ie)
			{
				ie.printStackTrace();
				failedSpec = spec;
			}
		}

		// Failed on object type?
		if (failedSpec instanceof MOMerObjectTypeQuerySpecifier)
		{
			// If no object type filters were set, then set them to all types
			MOMerSearchTypeFilter filters[] = merQuery.getObjectTypeFilters();
			// When the object type specifier failed and no filter was set, the query falls back
			// to a wildcard "*" filter with kQualifierIsOfType; filters that were already set
			// are kept.
			if ( (filters == null) || (filters.length == 0) )
			{
				// Add the default (wildcard) object type filter
				merQuery.addObjectTypeFilter(new MOMerSearchTypeFilter("*", MOMerSearchTypeFilter.kQualifierIsOfType));
			}
		}

		// Never null; if every specifier failed, the MerQuery holds only what the fallback added.
		return merQuery;
	}

	// ............................................................................
	//
	public static MOMerQueryDefinition 
	createQueryForMerQuery(MOMerConnection connection, MOMerQuery merQuery) throws MOMCQueryException 
	{
		// Stays null when merQuery is null, so callers must allow for a null result.
		MOMerQueryDefinition retVal = null;

		if (merQuery != null)
		{
			// Create the query
			retVal = new MOMerQueryDefinition(connection);
		
			// Configure it with attributes from the MerQuery
			MOMerObjectTypeQuerySpecifier.configureObjectForQueryTypeFromMerQuery(retVal, connection, merQuery);
			// Each configure step appends zero or more specifiers, so this order becomes the order
			// of getSpecifiers and the order in which they later parameterize a MerQuery. Steps
			// whose setting is empty, zero or false add nothing.
			configureTextSearchFromMerQuery(retVal, merQuery);
			configureSubjectDateFromMerQuery(retVal, merQuery);
			configureKeywordSearchFromMerQuery(retVal, merQuery);
			configureMoreLikeThisFromMerQuery(retVal, merQuery);
			configureProductionOutputDaysFilterFromMerQuery(retVal, merQuery);
			configureRootSearchFromMerQuery(retVal, merQuery);
			configureThesaurusFromMerQuery(retVal, merQuery);

			// Search and sort fields
			MOMCTableSchemaInterface arch1Schema = connection.schemaManager().getSchemaForTableWithName("arch1");
			// Field parameters are resolved against the arch1 table schema fetched just above.
			configureSearchFieldsFromMerQuery(arch1Schema, retVal, merQuery);
			configureSortFieldFromMerQuery(retVal, merQuery);
			configureSortDirectionFromMerQuery(retVal, merQuery);
		}

		return retVal;
	};		  

	// ............................................................................
	// 	The type of query specifier class that is used to configure the MOMCQueryDefinition
	//	for a particular attribute.
	public static Class
	getQuerySpecifierClassForAttribute(MOMCQueryAttributeInterface attribute)
	{
		// Class to return
		Class retVal = null;

		// Options are only for fields attributes
		if (attribute != null)
		{
			// We need name
			String name = attribute.getName();
			// A null name, or a name that is not a key of the map, leaves the result null;
			// addSpecification turns that into a MOMCQueryException.
			if (name != null)
			{
				// Need to look for more details
				retVal = (Class) _querySpecifierClassForAttributeMap.get(name);
			}
		}

		return retVal;
	};		  

	// ----------------------------------------------------------------------------
	//	Construction
	//
	public MOMerQueryDefinition(MOMerConnection connection)	
	{
		// Without an explicit type the query is an ARCH1_QUERY_TYPE query.
		_init(connection, ARCH1_QUERY_TYPE);
	}

	// ----------------------------------------------------------------------------
	//	Construction
	//
	public MOMerQueryDefinition(MOMerConnection connection, int queryType)
	{
		_init(connection, queryType);
	}

	// ----------------------------------------------------------------------------
	//	  --------==========>>> MOQueryInterface  <<<==========--------
	// ....................................................
	//
	public MOMerConnection 
	connection()
	{
		return _connection;
	}

	// ....................................................
	//
	public int
	getQueryType()
	{
		return _queryType;
	}

	// ....................................................
	//
	public boolean
	isDatabaseBrowseQuery()
	{
		// Starts true and is cleared by any specifier other than ObjectType or FullTextSearch, by
		// an ObjectType with a non-equality condition, or by non-empty full text; the loop stops
		// once it is false. With no specifiers the set stays empty and the result is true.
		boolean retVal = true;
		MOMCQuerySpecifierInterface[] specs = getSpecifiers();

		// Collects the values of ObjectType specifiers whose condition is equality or absent, for
		// the final all-types check.
		Set objTypes = new HashSet(3);
		// Check for conditions beyond checking the object type query attribute's value
		for (int i=0; retVal && (i < specs.length); i++)
		{
			MOMCQuerySpecifierInterface spec = specs[i];
			MOMCQueryAttributeInterface attr = spec.getAttribute();
			MOMCQueryConditionInterface cond = spec.getCondition();
			MOMCQueryValueInterface value    = spec.getValue();

			// Any specs other than those whose attributes we care about should cause this
			// to return false
			if ("ObjectType".equals(attr.getName()))
			{
				// A null condition counts as equality, which matches the two-argument
				// addSpecification that passes null.
				if (cond != null && !cond.equals(MOMCQueryConditionConstants.EQUALITY_CONDITION))
				{
					retVal = false;
				}
				else 
				{
					objTypes.add(value);
				}
			}
			else if ("FullTextSearch".equals(attr.getName()))
			{
				// Null or empty text keeps this a browse; any real search text rules it out.
				retVal = retVal && (value == null || value.toString().equals(""));
			}
			else
			{
				retVal = false;
			}
		}
		
		if (retVal)
		{
			// Reached only when every specifier qualified; the collected object types must then
			// cover every valid type.
			retVal = doesSetIncludeAllObjectTypes(objTypes);
		}

		return retVal;
	}

	// ....................................................
	//
	public MOMCQuerySpecifierInterface[]
	getSpecifiers()
	{
		synchronized (_specifiersList)
		{
			// toArray gives a new array when the list has entries. For an empty list it returns
			// the shared EMPTY_ARRAY itself, because a zero-length list fits in it.
			return (MOMCQuerySpecifierInterface[]) _specifiersList.toArray(EMPTY_ARRAY);
		}
	}

	// ....................................................
	//
	public MOMCQuerySpecifierInterface
	getSpecifierForAttribute(MOMCQueryAttributeInterface attribute)
	{
		MOMCQuerySpecifierInterface retVal = null;

		synchronized (_specifiersList)
		{
			Iterator iter = _specifiersList.iterator();
			// Stops at the first match by equals, so with duplicate attributes the earliest-added
			// specifier is returned.
			while (iter.hasNext() && retVal == null)
			{
				MOMCQuerySpecifierInterface spec = (MOMCQuerySpecifierInterface) iter.next();
				if (spec.getAttribute().equals(attribute))
				{
					retVal = spec;
				}
			}
		}
		return retVal;
	}

	// ....................................................
	//
	public void
	addSpecification(MOMCQueryAttributeInterface attribute, MOMCQueryValueInterface value)
		throws MOMCQueryException
	{
		// Specifiers added through this form carry no condition.
		this.addSpecification(attribute, null, value);
	}

	// ....................................................
	//
	public void
	addSpecification(MOMCQueryAttributeInterface attribute, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value)
		throws MOMCQueryException
	{
		// We have to create the specifier
		// Find the class of object to create
		Class specClass = getQuerySpecifierClassForAttribute(attribute);
		if (specClass != null)
		{
			// Create the object
			try
			{
				// newInstance needs an accessible no-argument constructor on the mapped class.
				// Connection, attribute, condition and value are then set before the specifier
				// joins the list.
				MOMerQuerySpecifier spec = (MOMerQuerySpecifier) specClass.newInstance();
				spec.setConnection(connection());
				spec.setAttribute(attribute);
				spec.setCondition(condition);
				spec.setValue(value);

				// Add the specifier
				_specifiersList.add(spec);
				// Returns only after a successful add; any exception before it falls through to
				// the instantiation error.
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reached when creation or one of the setters threw; the specifier was not added and
			// the stack trace was printed.
			throw new MOMCQueryException("Error instantiating the class: " + specClass.getName());
		}
		// Reached when the attribute is null, has no name, or has a name with no mapped class.
		throw new MOMCQueryException("Could not obtain an MOQuerySepecifierInterface class for the attribute: " + attribute);
	}

	// ....................................................
	//
	public void
	addSpecificationsForAllObjectTypes()
	{
	}

	// ----------------------------------------------------------------------------
	// ++++++++++++++++++++==========  Creation & Configuration  ==========++++++++++++++++++++
	// 
	protected static MOMCQuerySpecifierInterface
	createQuerySpecifierForField(MOMCFieldSchemaInterface fieldSchema, String fieldValue)
	{
		// Chooses the specifier kind from the field's search descriptor in a fixed order: date,
		// then integer range, then three-state, else an equality character search. A field flagged
		// for several kinds gets the first that matches. A null schema, such as an unknown field
		// name, yields null.
		MOMCQuerySpecifierInterface retVal = null;

		if (fieldSchema != null)
		{
			MOMCQueryAttributeInterface attr = null;
			MOMCFieldSearchDescriptorInterface descriptor = fieldSchema.getSearchDescriptor();
			if (descriptor.isDateSearchable())
			{
				MOMerQueryDate queryDate = new MOMerQueryDate();
				// The raw text is parsed into a MOMerQueryDate before the date specifier is built
				// from it.
				queryDate.setFromText(fieldValue);
				attr = new MOMCQueryFieldAttribute("DateField", fieldSchema.getName());
				retVal = MOMerDateFieldQuerySpecifier.createSpecifierForMerQueryDate(attr, queryDate);
			}
			else if (descriptor.isIntegerRangeSearchable())
			{
				attr = new MOMCQueryFieldAttribute("NumericRangeField", fieldSchema.getName());
				// The range string is passed on as text for the specifier factory to interpret.
				retVal = MOMerNumericRangeFieldQuerySpecifier.createSpecifierForIntegerRangeString(attr, fieldValue);
			}
			else if (descriptor.isThreeStateSearchable())
			{
				attr = new MOMCQueryFieldAttribute("ThreeStateField", fieldSchema.getName());
				retVal = new MOMerThreeStateFieldQuerySpecifier(attr, EQUALITY_CONDITION, new MOMCQueryValue(fieldValue));
			}
			else
			{
				attr = new MOMCQueryFieldAttribute("CharacterField", fieldSchema.getName());
				retVal = new MOMerFieldSearchQuerySpecifier(attr, EQUALITY_CONDITION, new MOMCQueryValue(fieldValue));
			}
		}

		return retVal;
	}

	// ....................................................
	//
	protected static void
	configureKeywordSearchFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		// One KeywordSearch specifier per keyword, in array order; an empty array adds none.
		String keywords[] = merQuery.getKeywordParams();
		for (int i=0; i < keywords.length; i++)
		{
			query.addSpecification(new MOMCQueryAttribute("KeywordSearch"), new MOMCQueryValue(keywords[i]));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureMoreLikeThisFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		long identifier = merQuery.moreLikeThisId();
		// Zero means no more-like-this identifier is set, so no specifier is added.
		if (identifier != 0L)
		{
			query.addSpecification(new MOMCQueryAttribute("MoreLikeThis"), new MOMCQueryValue(new Long(identifier)));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureProductionOutputDaysFilterFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		int daysFiltered = merQuery.getProductionOutputDaysFilter();
		// A day count of zero or less adds no filter.
		if (daysFiltered > 0)
		{
			query.addSpecification(new MOMCQueryAttribute("ProductionOutputDaysFilter"),
								   new MOMCQueryValue(new Integer(daysFiltered)));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureSortDirectionFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		int dir = merQuery.sortDirection();
		// Only the two known sort directions are passed on
		if (dir == 1 || dir == 0)
		{
			// For example, a direction of -1 or 2 never reaches this line, and the query gets no
			// SortDirection specifier.
			query.addSpecification(new MOMCQueryAttribute("SortDirection"), new MOMCQueryValue(new Integer(dir)));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureSortFieldFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		String field = merQuery.sortField();
		if (field != null && field.length() > 0)
		{
			// The field name is lower-cased, so "Title" is stored as "title".
			query.addSpecification(new MOMCQueryAttribute("SortField"), new MOMCQueryValue(field.toLowerCase()));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureRootSearchFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		boolean shouldUse = merQuery.rootSearch();
		if (shouldUse)
		{
			// Only a true flag adds a specifier, with no condition and a value of Boolean.TRUE.
			query.addSpecification(new MOMCQueryAttribute("RootSearch"), null, new MOMCQueryValue(Boolean.TRUE));
		}
	}
	
	// ....................................................
	//
	protected static void
	configureSubjectDateFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		MOMerSubjectDate subDate = merQuery.getSubjectDate();
		if (subDate != null)
		{
			MOMerSubjectDateQuerySpecifier subjDateSpec;
			// The factory specifier serves only as a template. Its attribute, condition and value
			// are re-added, so addSpecification creates a fresh specifier of the class mapped to
			// _SubjectDateSearch. A null from the factory adds nothing.
			subjDateSpec = MOMerSubjectDateQuerySpecifier.createSpecifierForMerSubjectDate
					(	new MOMCQueryAttribute("_SubjectDateSearch"), subDate	);
			if (subjDateSpec != null)
			{
				query.addSpecification(subjDateSpec.getAttribute(), subjDateSpec.getCondition(), subjDateSpec.getValue());
			}
		}
	}
	
	// ....................................................
	//
	protected static void
	configureThesaurusFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		boolean shouldUse = merQuery.useThesaurus();
		if (shouldUse)
		{
			// The attribute name must match the map key "Thsaurus" exactly, or addSpecification
			// throws.
			query.addSpecification(new MOMCQueryAttribute("Thsaurus"), null, new MOMCQueryValue(Boolean.TRUE));
		}
	}

	// ....................................................
	//
	protected static void
	configureTextSearchFromMerQuery(MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		String text = merQuery.textSearch();
		// Null or empty text adds no FullTextSearch specifier, and isDatabaseBrowseQuery relies on
		// that.
		if (text != null && text.length() > 0)
		{
			query.addSpecification(new MOMCQueryAttribute("FullTextSearch"), null, new MOMCQueryValue(text));
		}
	}

	// ....................................................
	//
	protected static void
	configureSearchFieldsFromMerQuery(MOMCTableSchemaInterface arch1Schema, MOMerQueryDefinition query, MOMerQuery merQuery) 
			throws MOMCQueryException
	{
		// Each field name is looked up in the arch1 schema; a name without a schema gives a null
		// specifier and is skipped.
		Map fieldsMap = merQuery.getFieldParams();
		Iterator keyIter = fieldsMap.keySet().iterator();
		while (keyIter.hasNext())
		{
			String field = (String) keyIter.next();
			String value = (String) fieldsMap.get(field);
			MOMCFieldSchemaInterface fieldSchema = arch1Schema.getSchemaForFieldWithName(field);
			MOMCQuerySpecifierInterface specifier = createQuerySpecifierForField(fieldSchema, value);
			if (specifier != null)
			{
				// As with the subject date, the built specifier is only a template; its parts go
				// through addSpecification, which picks the class from the attribute's name.
				query.addSpecification(specifier.getAttribute(), specifier.getCondition(), specifier.getValue());
			}
		}
	}

	// ----------------------------------------------------------------------------
	protected boolean
	doesSetIncludeAllObjectTypes(Set types)
	{
		// An empty set, or one holding OBJECT_TYPE_ANY, counts as all types without asking the
		// server. Otherwise every valid type value from the bridged server must be present.
		if (types.size() != 0 && !types.contains(MOMCQueryValueConstants.OBJECT_TYPE_ANY))
		{
			MOMerObjectTypeQueryValue[] allValues = connection().getBridgedServer().getValidObjectTypeValues();
			return types.containsAll(Arrays.asList(allValues));
		}

		// if there were no conditions, or the conditions included "any", then it counts
		return true;
	}
	
	// ----------------------------------------------------------------------------
	// 	  --------==========>>> Class Data <<<==========--------
	protected static final MOMCQuerySpecifierInterface EMPTY_ARRAY[] = new MOMCQuerySpecifierInterface[] { };

	// a map of class objects keyed by attribute names that are used to instantiate
	// query specifiers configured for those attributes
	private static Map _querySpecifierClassForAttributeMap = new HashMap();

	/**
	 * Keys are the only attribute names addSpecification accepts, and each mapped class is what it
	 * creates for that name.
	 */
	static 
	{
		_querySpecifierClassForAttributeMap.put("CharacterField", MOMerFieldSearchQuerySpecifier.class);         
	 	_querySpecifierClassForAttributeMap.put("DateField", MOMerDateFieldQuerySpecifier.class);
		
		// Some more sophisticated field specifiers
		_querySpecifierClassForAttributeMap.put("DelimitedRangeSearch", MOMerDelimitedRangeQuerySpecifier.class); 
		_querySpecifierClassForAttributeMap.put("KeywordSearch", MOMerKeywordSearchQuerySpecifier.class);
		_querySpecifierClassForAttributeMap.put("IdSet", MOMerIdSetQuerySpecifier.class); 
		_querySpecifierClassForAttributeMap.put("MoreLikeThis", MOMerMoreLikeThisQuerySpecifier.class);    
		_querySpecifierClassForAttributeMap.put("NumericRangeField", MOMerNumericRangeFieldQuerySpecifier.class); 
		_querySpecifierClassForAttributeMap.put("ObjectType", MOMerObjectTypeQuerySpecifier.class);          
		_querySpecifierClassForAttributeMap.put("ProductionOutputDaysFilter", MOMerProductionOutputDaysFilterQuerySpecifier.class);       
		_querySpecifierClassForAttributeMap.put("RootSearch", MOMerRootSearchQuerySpecifier.class);                   
		_querySpecifierClassForAttributeMap.put("SortDirection", MOMerSortDirectionQuerySpecifier.class);                      
		_querySpecifierClassForAttributeMap.put("SortField", MOMerSortFieldQuerySpecifier.class);        
		_querySpecifierClassForAttributeMap.put("_SubjectDateSearch", MOMerSubjectDateQuerySpecifier.class);
		_querySpecifierClassForAttributeMap.put("Thsaurus", MOMerThesaurusQuerySpecifier.class);       
		_querySpecifierClassForAttributeMap.put("FullTextSearch", MOMerTextSearchQuerySpecifier.class); 
		_querySpecifierClassForAttributeMap.put("ThreeStateField", MOMerThreeStateFieldQuerySpecifier.class); 
	}

	// ----------------------------------------------------------------------------
	//	  --------==========>>> Instance Data <<<==========--------
	private MOMerConnection _connection;
	/**
	 * ARCH1_QUERY_TYPE unless it is given to the constructor; createMerQueryForQuery treats
	 * PICUSE_QUERY_TYPE as a production search.
	 */
	private int 			_queryType;
	
	// ....................................................
	//
	private void
	_init(MOMerConnection connection, int queryType)
	{
		// Keep a reference to the bridged connection
		_connection = connection;	

		// The query type
		_queryType = queryType;
		
	}

	// ....................................................
	//
	private List _specifiersList = new LinkedList(); 
}
