/*
 * Wraps a validated IRI fragment string as an immutable value whose equality, hash, ordering and
 * text all come from that string. The public factories run IriGens.validatePart for the FRAGMENT
 * part before calling the private constructor, except Friend.createUnchecked, which skips that
 * check. They differ only in how a failure is reported: newInstance throws
 * IllegalArgumentException, fromString returns an empty PbOptional, and fromStringOrFail throws
 * IriFragmentInvalidException.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class IriFragment implements Comparable<IriFragment> {

  // Static

  public static IriFragment newInstance(String fragment) {

    try {
      return fromStringOrFail(fragment);
    }
    catch (IriFragmentInvalidException ex) {
      // Wraps the checked exception as the cause so callers of newInstance need no throws clause.
      throw new IllegalArgumentException(ex);
    }
  }

  /**
   * @param fragment (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static PbOptional<IriFragment> fromString(String fragment) {

    PbArguments.checkNotNull(fragment, "fragment");
    if (isOk(fragment))
    {
      return PbOptional.of(new IriFragment(fragment));
    }
    else
    {
      return PbOptional.empty();
    }
  }

  /**
   * @param fragment (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static PbOptional<IriFragment> fromString(PbOptional<String> fragment) {

    PbArguments.checkNotNull(fragment, "fragment");
    // An absent input also maps to empty, so an empty result can mean either absent or invalid.
    if (fragment.isPresent())
    {
      return fromString(fragment.get());
    }
    else
    {
      return PbOptional.empty();
    }
  }

  /**
   * @param fragment (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static IriFragment fromStringOrFail(String fragment) throws IriFragmentInvalidException {

    PbArguments.checkNotNull(fragment, "fragment");
    if (!isOk(fragment))
    {
      throw IriFragmentInvalidException.newInstance(fragment);
    }
    return new IriFragment(fragment);
  }

  /**
   * @param fragment (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static PbOptional<IriFragment> fromStringOrFail(PbOptional<String> fragment) throws IriFragmentInvalidException {

    PbArguments.checkNotNull(fragment, "fragment");
    // Unlike the String overload, absence is not an error here: only a value that is present but
    // invalid throws.
    if (!fragment.isPresent())
    {
      return PbOptional.empty();
    }
    return PbOptional.of(fromStringOrFail(fragment.get()));
  }

  public static boolean isOk(String fragment) {

    return IriGens.validatePart(IriGensPart.FRAGMENT, fragment);
  }

  // Members

  private String fragment;

  // Construction

  /**
   * CONSTRUCTOR - All validation has to be done before this
   */
  private IriFragment(String fragment) {

    this.fragment = fragment;
  }

  // Interface Object

  @Override
  public int hashCode() {

    // Matches equals, since both depend only on the fragment string.
    return this.fragment.hashCode();
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof IriFragment))
    {
      return false;
    }
    IriFragment other = (IriFragment)obj;
    if (!this.fragment.equals(other.fragment))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {

    return this.fragment;
  }

  @Override
  public int compareTo(IriFragment other) {

    // Compares lexicographically by UTF-16 char values, as String.compareTo does, so other must
    // not be null.
    return this.fragment.compareTo(other.fragment);
  }

  // Friendships

  public interface Friend {

    /**
     * Creates a fragment without validating it.
     *
     * @param fragment (not <code>null</code>)
     * @return not <code>null</code>
     */
    public static IriFragment createUnchecked(String fragment) {

      // Null is still rejected even though the content is not validated.
      PbArguments.checkNotNull(fragment, "fragment");
      return new IriFragment(fragment);
    }

  }

}
