package com.dravanex.checklist.helper;

/**
 * A Logger bound to the tag of the class (or the text) it is made for.
 */
public class TagLogger extends Logger {

	public TagLogger(String tag) {
		super(tag);
	}

	public TagLogger(Class clazz) {
		super(clazz);
	}
}
