/*
 * A PrintWriter backed by a private StringWriter and created only through the static factory; its
 * toString returns everything printed so far.
 */
package org.brilelia.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringPrintWriter extends PrintWriter {

  private StringWriter fWriter;

  private StringPrintWriter(StringWriter aWriter) {
    super(aWriter);
    fWriter = aWriter;
  }

  @Override
  public String toString() {
    // Flushing first pushes any pending output into the StringWriter before its text is read.
    flush();
    return fWriter.toString();
  }

  public static final StringPrintWriter newStringPrintWriter() {
    StringWriter fw = new StringWriter();
    StringPrintWriter result = new StringPrintWriter(fw);
    return result;
  }
}
