package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

/** The equivalence parameter qualifier represents the simplest, most typical form of parameter
*	qualifier, for example, the qualifier in "image size is 400x300".
*/
public class MOEquivalenceParameterQualifier
	extends MOAbstractParameterQualifier
{
	/*
	** Class Constants
	*/

	public static final String EQUIVALENCE_QUALIFIER_NAME = "equals";
	/**
	 * This is the lookup key passed to the localizer, not necessarily the text that is shown;
	 * getText returns the localized form.
	 */
	public static final String EQUIVALENCE_QUALIFIER_TEXT = "is";


	/*
	** Initialization and Deallocation
	*/

	/** Constructor
	*/
	public	MOEquivalenceParameterQualifier (MOUIRealm aUiRealm)
	{
		super(aUiRealm);
		this._init();
	}


	/*
	** Qualifier Name and Text
	*/

	public String	getName ()
	{
		return EQUIVALENCE_QUALIFIER_NAME;
	}
	

	/** Returns the localized display text of this qualifier.
	*/

	public String	getText ()
	{
		// The localizer is called on every request, so the text follows the realm's current
		// localizer.
		return this.uiRealm().localizer().localize(this, EQUIVALENCE_QUALIFIER_TEXT);
	}



	/*
	** Private Methods
	*/

	private void	_init()
	{
	}
}
