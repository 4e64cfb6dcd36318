/*
 * Opens readers and writers on files, strings and class-path resources, and reads them whole.
 */
package org.brilelia.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

public class StreamUtils {

	/** The resource name of aName in the package of aClass, e.g. org/brilelia/utils/a.txt. */
	public static String getPackageResourceName(Class<?> aClass, String aName) {
		// Dots become "/" and no leading "/" is added, which is the form
		// ClassLoader.getResourceAsStream expects.
		return aClass.getPackage().getName().replace('.', '/') + "/" + aName;
	}

	private static InputStream getResourceStream(String aResourceName) {
		// Names are resolved from the class-path root, and a missing resource gives null, which
		// callers test.
		return StreamUtils.class.getClassLoader().getResourceAsStream(aResourceName);
	}

	/** A reader on the class-path resource, or null when there is none. */
	public static Reader getResourceReader(String aResourceName, String aCharset) throws IOException {
		InputStream fIn = getResourceStream(aResourceName);
		if (fIn == null) {
			return null;
		}
		// The reader takes over the stream, so closing the reader, as readReader and
		// loadToProperties do, also closes the stream.
		return new InputStreamReader(fIn, aCharset);
	}

	/**
	 * The whole text of a class-path resource. A missing resource gives null when aNullIfNotFound
	 * is set, and raises otherwise.
	 */
	public static String readResourceText(String aResourceName, String aCharset, boolean aNullIfNotFound) {
		try {
			Reader fReader = getResourceReader(aResourceName, aCharset);
			if (fReader == null) {
				// When aNullIfNotFound is false this raises, so the null below is returned only
				// when it was asked for.
				ExceptionUtils.assertFormat(aNullIfNotFound, "resource '%s' is not found", aResourceName);
				return null;
			}
			// readReader closes the reader even when the read fails.
			return readReader(fReader);
		} catch (IOException ex) {
			// The IOException is wrapped as unchecked, so the method declares none.
			throw ExceptionUtils.newException(ex);
		}
	}

	public static String readResourceText_UTF8(String aResourceName) {
		// Passing false makes a missing resource raise instead of giving null.
		return readResourceText(aResourceName, "UTF-8", false);
	}

	public static Properties readResourceProperties_UTF8(String aResourceName) {
		try {
			Reader fReader = getResourceReader(aResourceName, "UTF-8");
			if (fReader == null) {
				// Unlike readResourceText, a missing resource gives null here with no option to
				// raise.
				return null;
			}
			Properties result = new Properties();
			loadToProperties(fReader, result);
			return result;
		} catch (IOException ex) {
			throw ExceptionUtils.newException(ex);
		}
	}

	public static void loadToProperties(Reader aReader, Properties aProperties) throws IOException {
		try {
			// Properties.load reads characters from the reader, so the reader's charset decides
			// how the text is decoded; the finally closes the reader even when loading fails.
			aProperties.load(aReader);
		} finally {
			aReader.close();
		}
	}

	/** Reads to the end and closes the reader. */
	public static String readReader(Reader aReader) throws IOException {
		try {
			StringWriter result = new StringWriter();
			// transferTo copies until the end of the reader.
			aReader.transferTo(result);
			return result.toString();
		} finally {
			aReader.close();
		}
	}

	public static byte[] readBinaryStream(InputStream aIn) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// aIn is not closed here, so the caller still owns it.
		aIn.transferTo(result);
		return result.toByteArray();
	}

	public static BufferedReader createFileReader(File aFile, String aCharset) throws IOException {
		// The caller must close the reader, which also closes the file stream.
		return new BufferedReader(new InputStreamReader(new FileInputStream(aFile), aCharset));
	}

	public static BufferedReader createFileReader(String aFileName, String aCharset) throws IOException {
		return createFileReader(new File(aFileName), aCharset);
	}

	public static Writer createFileWriter(String aFileName, String aCharset) throws IOException {
		// FileOutputStream creates the file or empties an existing one, and the writer adds no
		// buffering.
		return new OutputStreamWriter(new FileOutputStream(aFileName), aCharset);
	}

	public static StringWriter createStringWriter() {
		return new StringWriter();
	}

	public static BufferedReader createStringReader(String aData) {
		return new BufferedReader(new StringReader(aData));
	}

	public static void writeStringToFile(String aFileName, String aText, String aCharset) throws IOException {
		// try-with-resources closes the writer, and with it the file, even when the write fails.
		try (Writer fWriter = createFileWriter(aFileName, aCharset)) {
			fWriter.write(aText);
		}
	}
}
