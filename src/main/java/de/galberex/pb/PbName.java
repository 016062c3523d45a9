package de.galberex.pb;

/**
 * An immutable node name.
 *
 * <p>Instances of this class have a defined hashCode(), equals(Object), compareTo(PbName) and toString() method.
 *
 * @concurrency <p>This class is immutable and therefore thread-safe.
 */
public final class PbName implements Comparable<PbName> {
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // STATIC METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a node name.
   *
   * @param name
   *          The name string.
   * @return
   *         the new node name.
   */
  public static PbName newInstance(String name) {
    return new PbName(name);
  }

  /**
   * Creates a node name from a string.
   *
   * @param name
   *          The name to create the node name from.
   * @return
   *         the created node name.
   */
  public static PbOptional<PbName> fromString(PbOptional<String> name) {
    PbArguments.checkNotNull(name, "name");

    // An absent name and a present but invalid name both yield an empty result, so callers cannot
    // tell these two cases apart.
    if (name.isPresent() && isOk(name.get()))
      return PbOptional.of(newInstance(name.get()));

    return PbOptional.empty();
  }

  /**
   * Checks if a string is a valid node name.
   *
   * @param name
   *          The name to be checked.
   * @return
   *         <tt>true</tt> if the string is a valid node name.
   */
  public static boolean isOk(String name) {
    return PbNames.isNameOk(name, true);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // CLASS FIELDS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /** The name. */
  private final String name;

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a node name.
   *
   * @param name
   *          The name string.
   */
  private PbName(String name) {
    // The constructor checks only for null and does not call isOk(), so newInstance() accepts
    // strings that fromString() would reject.
    PbArguments.checkNotNull(name, "name");

    this.name = name;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Based only on the name string, which is consistent with equals(), which compares the strings
    // case-sensitively.
    return name.hashCode();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // A null obj fails the instanceof test, so equals(null) returns false instead of throwing.
    if ((obj instanceof PbName) == false)
      return false;
    PbName other = (PbName)obj;
    if (name.equals(other.name) == false)
      return false;

    return true;
  }

  /**
   * Checks if another name is equal but ignores case.
   *
   * <p>This method compares this node name with another node name ignoring case:
   * <ul>
   * <li><tt>this.toString().equalsIgnoreCase(nodeName.toString())</tt></li>
   * </ul>
   *
   * @param nodeName
   *          The other node name.
   * @return
   *         <tt>true</tt> if the strings are equal, ignoring case.
   */
  public boolean equalsIgnoreCase(PbName nodeName)
  {
    PbArguments.checkNotNull(nodeName, "nodeName");

    // Two names that are equalsIgnoreCase-equal may have different hash codes, because hashCode()
    // is case-sensitive, so hashed collections cannot be used for case-insensitive lookup.
    return name.equalsIgnoreCase(nodeName.name);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return name;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(PbName other) {
    // Ordering is case-sensitive and follows String.compareTo, so for example "Z" sorts before
    // "a". A null other causes a NullPointerException because it is not checked.
    return this.name.compareTo(other.name);
  }

  /**
   * Compare to another node name ignoring case.
   *
   * <p>This method compares this node name with another node name ignoring case:
   * <ul>
   * <li><tt>this.toString().compareToIgnoreCase(other.toString())</tt></li>
   * </ul>
   *
   * @param other
   *          The other node name.
   * @return
   *         a negative value if this object is "less than" the specified object;
   *         zero if they are "equal"; and
   *         a positive value if this object is "greater than" the specified object.
   */
  public int compareToIgnoreCase(PbName other) {
    return this.name.compareToIgnoreCase(other.name);
  }
}
