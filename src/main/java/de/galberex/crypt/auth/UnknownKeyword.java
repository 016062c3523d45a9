package de.galberex.crypt.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;

/**
 * An attribute type given by a keyword that has no registered object identifier (RFC 4514:
 * keystring = leadkeychar *keychar, leadkeychar = ALPHA, keychar = ALPHA / DIGIT / "-"). The
 * keyword is kept as written; keywords compare case-insensitively.
 */
public final class UnknownKeyword extends AttributeType {

  public static UnknownKeyword parse(String keyword) throws PbParsingException {
    PbArguments.checkNotNull(keyword, "keyword");
    if (!isOk(keyword)) {
      throw PbParsingException.newInstance("Invalid keyword: " + keyword);
    }
    return new UnknownKeyword(keyword);
  }

  public static boolean isOk(String keyword) {
    PbArguments.checkNotNull(keyword, "keyword");
    // The empty string is rejected, and the first char must be an ASCII letter, so "x-1" passes
    // and "1x" fails.
    if (keyword.length() == 0 || !isAlpha(keyword.charAt(0))) {
      return false;
    }
    for (int i = 1; i < keyword.length(); i++) {
      char c = keyword.charAt(i);
      // Only ASCII letters, digits and "-" may follow; any other char, including a non-ASCII
      // letter, fails.
      if (!isAlpha(c) && !(c >= '0' && c <= '9') && c != '-') {
        return false;
      }
    }
    return true;
  }

  private static boolean isAlpha(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
  }

  private final String keyword;

  private UnknownKeyword(String keyword) {
    this.keyword = keyword;
  }

  @Override
  public int hashCode() {
    // Upper-casing first gives keywords that are equal under equalsIgnoreCase, such as "cn" and
    // "CN", the same hash.
    return keyword.toUpperCase().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UnknownKeyword)) {
      return false;
    }
    return keyword.equalsIgnoreCase(((UnknownKeyword) obj).keyword);
  }

  @Override
  public String toString() {
    // Returns the keyword as written, not in a normalized case.
    return keyword;
  }
}
