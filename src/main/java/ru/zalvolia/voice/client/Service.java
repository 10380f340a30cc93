/*
 * Concrete service whose fetch reads a stored value, returning it raw for id 1 and converted
 * otherwise.
 */
package ru.zalvolia.voice.client;

import unnamed.ValueHelper;

public class Service extends ru.teldato.client.Service {
	@Override
	protected String fetch(int i) {
		ValueHelper helper = new ValueHelper(this);
		String value = helper.read();
		if(value == null)
			value = null;
		else
			if(1 != i)
				value = helper.convert(value);
		return value;
	}
}
