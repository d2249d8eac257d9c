/*
 * Subclass of MOMerMLInputStream for templates. It supplies merlinproof as the opening tag for the
 * XML header, and its init step does nothing.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.util.MOMerMLInputStream;

import java.io.IOException;
import java.io.InputStream;

public class MOMCTemplateInputStream extends MOMerMLInputStream {
	
	public MOMCTemplateInputStream(InputStream stream)
			throws IOException {
		
		super(stream);
		_init();
	
	}
	
	protected String openTagForXMLHeader() {
		
		return "merlinproof";
		
	}
		
	
	
	private void _init(){
	}	
	

}
