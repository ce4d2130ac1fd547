/*
 * Decides whether a Configurable object is accepted; true means accept.
 */
package com.dravanex.checklist.helper;

public interface LoggerFilter
{
	public boolean accept(Configurable myClass);
}
