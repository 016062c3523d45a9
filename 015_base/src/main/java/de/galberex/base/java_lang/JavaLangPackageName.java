/*
 * Represents a dotted package name as an array of identifiers, each checked by the lexical
 * utilities when parsed from text. Parsing comes in three forms built on fromStringOrFail: a
 * checked exception, an unchecked IllegalArgumentException via newInstance, and an empty Optional
 * via fromString. Instances are immutable after construction and compare, hash and print from the
 * identifier array, so equal names always have equal hash codes and the same string form.
 */
package de.galberex.base.java_lang;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;
import de.galberex.base.Optional;

import java.util.Arrays;

public final class JavaLangPackageName implements Comparable<JavaLangPackageName> {

  /**
   * Wraps the checked invalid-name exception in an IllegalArgumentException, for callers that pass
   * names known to be valid.
   */
  public static JavaLangPackageName newInstance(String str) {
    try {
      return fromStringOrFail(str);
    } catch (final JavaLangPackageNameInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static Optional<JavaLangPackageName> fromString(String str) {
    Arguments.checkNotNull(str, "str");
    try {
      return Optional.of(fromStringOrFail(str));
    } catch (final JavaLangPackageNameInvalidException e) {
      return Optional.empty();
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static Optional<JavaLangPackageName> fromString(Optional<String> str) {
    Arguments.checkNotNull(str, "str");
    // An absent input and an invalid name both end up as an empty result here.
    try {
      return fromStringOrFail(str);
    } catch (final JavaLangPackageNameInvalidException e) {
      return Optional.empty();
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static JavaLangPackageName fromStringOrFail(String str)
      throws JavaLangPackageNameInvalidException {
    Arguments.checkNotNull(str, "str");
    // The limit of -1 keeps trailing empty strings, so input such as "a.b." yields a final empty
    // element that must still pass the identifier check instead of being dropped by split.
    String[] identifiers = str.split("\\.", -1);
    for (int i = 0; i < identifiers.length; i++) {
      if (!JavaLangLexicalUtils.isIdentifier(identifiers[i])) {
        throw JavaLangPackageNameInvalidException.newInstance(str);
      }
    }
    return new JavaLangPackageName(identifiers);
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static Optional<JavaLangPackageName> fromStringOrFail(Optional<String> str)
      throws JavaLangPackageNameInvalidException {
    Arguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return Optional.empty();
    } else {
      return Optional.of(fromStringOrFail(str.get()));
    }
  }

  /**
   * Identifier parts in source order; the array is created by the split in fromStringOrFail and
   * never handed out.
   */
  private final String[] identifiers;

  /**
   * @param identifiers not null.
   */
  private JavaLangPackageName(String[] identifiers) {
    this.identifiers = identifiers;
  }

  /**
   * @return not null.
   */
  public String toDirectory() {
    // The directory form has the same length as the dotted form, since each '.' becomes one '/',
    // so toString's length is an exact capacity; for example "a.bc" becomes "a/bc".
    StringBuilder sb = new StringBuilder(toString().length());
    for (int i = 0; i < this.identifiers.length; i++) {
      if (i > 0) {
        sb.append('/');
      }
      sb.append(this.identifiers[i]);
    }
    return sb.toString();
  }

  @Override
  public final int hashCode() {
    int hashCode = Arrays.hashCode(this.identifiers);
    return hashCode;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    JavaLangPackageName rhs = (JavaLangPackageName) obj;
    if (this.identifiers.length != rhs.identifiers.length) {
      return false;
    }
    for (int i = 0; i < this.identifiers.length; i++) {
      if (!this.identifiers[i].equals(rhs.identifiers[i])) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final String toString() {
    // identifier lengths plus one separator between each
    int size = 0;
    for (int i = 0; i < this.identifiers.length; i++) {
      if (i > 0) {
        size++;
      }
      size += this.identifiers[i].length();
    }
    StringBuilder sb = new StringBuilder(size);
    for (int i = 0; i < this.identifiers.length; i++) {
      if (i > 0) {
        sb.append('.');
      }
      sb.append(this.identifiers[i]);
    }
    return sb.toString();
  }

  @Override
  public final int compareTo(JavaLangPackageName rhs) {
    // Orders identifier by identifier, then by count when one name is a prefix of the other: "a.b"
    // sorts before "a.b.c", and "a.c" sorts after "a.b.z".
    int identifierCount = Math.min(this.identifiers.length, rhs.identifiers.length);
    for (int i = 0; i < identifierCount; i++) {
      int identifierOrder = this.identifiers[i].compareTo(rhs.identifiers[i]);
      if (identifierOrder != 0) {
        return identifierOrder;
      }
    }
    return Integers.compare(this.identifiers.length, rhs.identifiers.length);
  }

}
