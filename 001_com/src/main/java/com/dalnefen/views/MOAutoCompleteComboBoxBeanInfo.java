/*
 * Bean info for the auto-complete combo box, inheriting MOComboBoxBeanInfo unchanged.
 */
package com.dalnefen.views;

public class MOAutoCompleteComboBoxBeanInfo
	extends MOComboBoxBeanInfo
{
	public MOAutoCompleteComboBoxBeanInfo()
	{_init();}

//
// Private internal methods
//
	private void _init()
	{
	}
}
