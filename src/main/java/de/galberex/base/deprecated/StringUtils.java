/*
 * Static string helpers: one upper-cases only the first character, the other counts occurrences of
 * a character.
 */
package de.galberex.base.deprecated;

import de.galberex.pb.PbArguments;

public final class StringUtils {

  private StringUtils() {
  }

  public static String capitalizeFirstLetter(String original) {
    PbArguments.checkNotNull(original, "original");
    // Empty input is returned unchanged, since substring(0, 1) would throw on it.
    if (original.length() == 0) {
      return original;
    }
    return original.substring(0, 1).toUpperCase() + original.substring(1);
  }

  public static int countMatches(String src, char dest) {
    PbArguments.checkNotNull(src, "src");
    int matches = 0;
    final int l = src.length();
    // A linear scan, e.g. "banana" with 'a' gives 3.
    for (int i = 0; i < l; i++) {
      if (src.charAt(i) == dest) {
        matches++;
      }
    }
    return matches;
  }

}
