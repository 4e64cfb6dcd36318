/*
 * A BufferedReader that can step back over the character just read with DecCur.
 */
package org.brilelia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedReader_cur extends BufferedReader {

	public BufferedReader_cur(Reader aReader) throws IOException {
		super(aReader);
		mark(1);
	}

	@Override
	public int read() throws IOException {
		mark(1);
		return super.read();
	}

	/** Steps back one character, so the next read returns it again. */
	public void DecCur() throws IOException {
		reset();
	}
}
