package com.cymemex.template.CCBReader;

import org.cocos2d.nodes.CCNode;

/**
 * Node that holds the node loaded from a CCBI file.
 */
public class CCBFile extends CCNode
{
	/**
	 * Node built from the referenced CCBI file; null until something assigns it.
	 */
	public CCNode ccbFile;
}
