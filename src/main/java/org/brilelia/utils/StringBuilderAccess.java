/*
 * A reusable text buffer: a StringBuilder that can be emptied in place between tokens.
 */
package org.brilelia.utils;

public class StringBuilderAccess {
	private final StringBuilder fBuilder = new StringBuilder();

	public StringBuilderAccess append(char aChar) {
		fBuilder.append(aChar);
		return this;
	}

	public StringBuilderAccess append(Object aValue) {
		fBuilder.append(aValue);
		return this;
	}

	public void clear() {
		fBuilder.setLength(0);
	}

	@Override
	public String toString() {
		return fBuilder.toString();
	}
}
