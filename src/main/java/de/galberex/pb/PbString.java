package de.galberex.pb;

import de.galberex.pb.unicode.PbUnicode;
import de.galberex.pb.unicode.PbUnicodeLowerCaseDb;

/**
 * Utility class to process strings.
 */
public final class PbString {
  
  /**
   * Trims a string.
   *
   * <p>Like {@link String#trim()} but uses White_Space unicode property.</p>
   */
  public static String trim(String str) {
    // Leading space is trimmed first, then trailing, over the already shortened string.
    str = trimLeading(str);
    str = trimTrailing(str);
    
    return str;
  }
  
  /**
   * Trims a string from leading white space.
   *
   * <p>Like {@link String#trim()} but uses White_Space unicode property.</p>
   */
  public static String trimLeading(String str) {
    PbArguments.checkNotNull(str, "str");
    
    PbCodePointIterator it = PbCodePointIterator.newInstance(str);
    
    // Stays at the string's length for an empty string or one made only of white space, so nothing
    // is kept.
    int i = str.length();
    while (it.hasNext()) {
      // The index is read before next() so it marks the start of the code point being tested. A
      // surrogate pair counts as one unit.
      int start = it.nextCharIndex();
      
      if (!PbUnicode.isWhiteSpace(it.next())) {
        i = start;
        break;
      }
    }
    
    return str.substring(i);
  }
  
  /**
   * Trims a string from trailing white space.
   * 
   * <p>Like {@link String#trim()} but uses White_Space unicode property.</p>
   */
  public static String trimTrailing(String str) {
    PbArguments.checkNotNull(str, "str");
    
    PbCodePointIterator it = PbCodePointIterator.newInstance(str);
    it.goToEnd();
    
    int i = str.length();
    while (it.hasPrevious() && PbUnicode.isWhiteSpace(it.previous())) {
      // After previous(), nextCharIndex is the start of the white-space code point, so the cut
      // moves left one code point at a time.
      i = it.nextCharIndex();
    }
    
    return str.substring(0, i);
  }
  
  /**
   * Converts string to lower case.
   */
  public static String toLower(String str) {
    PbArguments.checkNotNull(str, "str");
    
    if (str.isEmpty()) {
      return str;
    }
    
    PbCodePointIterator it = PbCodePointIterator.newInstance(str);
    StringBuilder result = new StringBuilder(str.length());
    
    while (it.hasNext()) {
      int codePoint = it.next();
      int[] map = PbUnicodeLowerCaseDb.lookup(codePoint);
      // An empty mapping means the code point has no lower-case form and is copied as is. One code
      // point may map to several.
      if (map.length == 0) {
        result.appendCodePoint(codePoint);
        continue;
      }
      
      for (int i = 0; i < map.length; ++i) {
        result.appendCodePoint(map[i]);
      }
    }
    
    return result.toString();
  }
  
  private PbString() {
  }
  
}
