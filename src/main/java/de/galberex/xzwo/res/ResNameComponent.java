/*
 * One validated path segment of a ResName. isOk holds the rule: not empty, not starting with '.',
 * and free of control characters, '*', '?', '/' and '\'. The constructor enforces that rule, so
 * newInstance throws on bad input while fromString returns empty instead. Equality, hash and
 * natural order all delegate to the wrapped string, so compareTo is case-sensitive, and
 * compareToIgnoreCase gives the case-insensitive order.
 */
package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class ResNameComponent implements Comparable<ResNameComponent> {
  public static ResNameComponent newInstance(final String component) {
    return new ResNameComponent(component);
  }

  public static PbOptional<ResNameComponent> fromString(final String component) {
    if (isOk(component)) {
      return PbOptional.of(newInstance(component));
    }
    return PbOptional.empty();
  }

  public static PbOptional<ResNameComponent> fromString(final PbOptional<String> component) {
    PbArguments.checkNotNull(component, "component");
    if (component.isPresent()) {
      return fromString(component.get());
    }
    return PbOptional.empty();
  }

  /**
   * Examples: "a.b" passes, ".a" fails on its first character, "a/b" fails because '/' is the
   * separator that ResName.decode splits on, and "" fails at once.
   */
  public static boolean isOk(final String component) {
    PbArguments.checkNotNull(component, "component");
    if (component.isEmpty()) {
      return false;
    }
    if (component.charAt(0) == '.') {
      return false;
    }
    for (int i = 0; i < component.length(); ++i) {
      final char ch = component.charAt(i);
      if (isOtherControl(ch) || ch == '*' || ch == '?' || ch == '/' || ch == '\\') {
        return false;
      }
    }
    return true;
  }

  /**
   * The char is widened to int and checked against the ranges 0x00 to 0x1F and 0x7F to 0x9F.
   */
  private static boolean isOtherControl(final int codePoint) {
    return (codePoint >= 0x00 && codePoint <= 0x1F) ||
        (codePoint >= 0x7F && codePoint <= 0x9F);
  }

  private String component;

  /**
   * Repeats the isOk check, so every instance, including one made through newInstance, holds a
   * valid component.
   */
  private ResNameComponent(final String component) {
    super();
    if (!isOk(component)) {
      throw new IllegalArgumentException("Illegal component: " + component);
    }
    this.component = component;
  }

  public boolean isEmpty() {
    return this.component.isEmpty();
  }

  @Override
  public int hashCode() {
    return this.component.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ResNameComponent)) {
      return false;
    }
    final ResNameComponent other = (ResNameComponent) obj;
    if (!this.component.equals(other.component)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return this.component;
  }

  @Override
  public int compareTo(final ResNameComponent other) {
    return this.component.compareTo(other.component);
  }

  public int compareToIgnoreCase(final ResNameComponent other) {
    return this.component.compareToIgnoreCase(other.component);
  }
}
