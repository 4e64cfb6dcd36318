/*
 * Orders strings by natural or case-insensitive order and puts nulls at one end; two nulls compare
 * equal, and only non-null pairs reach the String comparison.
 */
package org.brilelia.utils;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {

  private boolean fIgnoreCase;
  private boolean fNullIsFirst;

  public StringComparator(boolean aIgnoreCase, boolean aNullIsFirst) {
    fIgnoreCase = aIgnoreCase;
    fNullIsFirst = aNullIsFirst;
  }

  @Override
  public int compare(String o1, String o2) {
    if (o1 == null || o2 == null) {
      if (o1 == o2) {
        return 0;
      } else {
        if (o1 == null) {
          // With fNullIsFirst true, a null o1 returns -1, so nulls sort before non-null strings.
          return fNullIsFirst ? -1 : 1;
        } else {
          return fNullIsFirst ? 1 : -1;
        }
      }
    } else {
      if (fIgnoreCase) {
        return o1.compareToIgnoreCase(o2);
      } else {
        return o1.compareTo(o2);
      }
    }
  }

}
