/*
 * A registry of property decoders by keyword, plus the class a load is relative to; decoders use
 * it to decode nested values.
 */
package com.dalnefen.views.style;

public interface MOStylePropertyDecoderManagerInterface
{
	public Class	getLoadingForClass();
	
	public MOStylePropertyDecoderInterface[]	getPropertyDecoders();
	
	public MOStylePropertyDecoderInterface getPropertyDecoderForKeyword(String keyword);

	public void		addPropertyDecoder(MOStylePropertyDecoderInterface decoder);

	public void		removePropertyDecoder(MOStylePropertyDecoderInterface decoder);
}
