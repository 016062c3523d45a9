package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Implementation of the {@code userinfo} part of an IRI. Instances of this class are guaranteed to be well-formed
 * according to the specification.
 *
 * @industry.termImpl Userinfo, Creational, Type Conversion
 */
public final class IriUserinfo
  implements Comparable<IriUserinfo> {

  /**
   * The userinfo part of the IRI.
   */
  private String userinfo;

  /**
   * Creates a new instance of this class.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return A new instance of this class.
   *
   * @industry.factoryMethod
   */
  public static IriUserinfo newInstance(final String userinfo) {
    // Wraps the checked failure so callers that pass known-good values need no throws clause; an
    // invalid value surfaces as IllegalArgumentException with the original exception as its cause.
    try {
      return fromStringOrFail(userinfo);
    } catch (final IriUserinfoInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Creates a new instance of this class if the specified {@code userinfo} part in the IRI, according to the
   * specification, is valid.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return A new instance of this class.
   *
   * @industry.creational
   */
  public static PbOptional<IriUserinfo> fromString(final String userinfo) {
    // A null userinfo is rejected here rather than reported as an empty result, so empty always
    // means "present but malformed".
    PbArguments.checkNotNull(userinfo, "userinfo");
    if (isOk(userinfo)) {
      return PbOptional.of(new IriUserinfo(userinfo));
    }
    return PbOptional.empty();
  }

  /**
   * Creates a new instance of this class if the optional {@code userinfo} is present {@link #fromString(String)}.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return A new instance of this class.
   *
   * @industry.conversionBy{de.galberex.xzwo.iri.IriUserinfo}
   */
  public static PbOptional<IriUserinfo> fromString(final PbOptional<String> userinfo) {
    PbArguments.checkNotNull(userinfo, "userinfo");
    // An absent input gives an empty result without validation, while a present but malformed
    // value also gives empty; callers cannot tell these two cases apart from the result.
    if (userinfo.isPresent()) {
      return fromString(userinfo.get());
    }
    return PbOptional.empty();
  }

  /**
   * Creates a new instance of this class if the specified {@code userinfo} part of the IRI, according to the
   * specification, is valid.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return A new instance of this class.
   *
   * @throws IriUserinfoInvalidException If the specified userinfo part of the IRI is invalid.
   * @industry.creational
   */
  public static IriUserinfo fromStringOrFail(final String userinfo)
    throws IriUserinfoInvalidException {
    PbArguments.checkNotNull(userinfo, "userinfo");
    if (!isOk(userinfo)) {
      throw IriUserinfoInvalidException.newInstance(userinfo);
    }
    return new IriUserinfo(userinfo);
  }

  /**
   * Creates a new instance of this class if the specified {@code userinfo} part of the IRI, according to the
   * specification, is valid.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return A new instance of this class.
   *
   * @throws IriUserinfoInvalidException If the specified userinfo part of the IRI is invalid.
   * @industry.conversionBy{de.galberex.xzwo.iri.IriUserinfo}
   */
  public static PbOptional<IriUserinfo> fromStringOrFail(final PbOptional<String> userinfo)
    throws IriUserinfoInvalidException {
    PbArguments.checkNotNull(userinfo, "userinfo");
    // Unlike the non-throwing overload, absence is not an error here: only a present value that
    // fails validation throws.
    if (!userinfo.isPresent()) {
      return PbOptional.empty();
    }
    return PbOptional.of(fromStringOrFail(userinfo.get()));
  }

  /**
   * Checks whether the specified {@code userinfo} part of the IRI is well-formed per the specification.
   *
   * @param userinfo The userinfo part of the IRI.
   *
   * @return True, if the specified userinfo part of the IRI is well-formed per the specification, false otherwise.
   */
  public static boolean isOk(final String userinfo) {
    // All factories except createUnchecked go through this check, which is what keeps every
    // instance well-formed.
    return IriGens.validatePart(IriGensPart.USERINFO, userinfo);
  }

  /**
   * Initializes an instance of the class.
   *
   * @param userinfo The userinfo part of the IRI.
   */
  private IriUserinfo(final String userinfo) {
    this.userinfo = userinfo;
  }

  @Override
  public int hashCode() {
    // Hash, equality and ordering all use the exact stored text, so two userinfo values that
    // differ only in letter case or percent-encoding are distinct.
    return this.userinfo.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IriUserinfo)) {
      return false;
    }
    final IriUserinfo other = (IriUserinfo) obj;
    if (!this.userinfo.equals(other.userinfo)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the {@code String} representation of this object.
   *
   * @return The {@code String} representation of this object.
   *
   * @industry.serialization{String}
   */
  @Override
  public String toString() {
    return this.userinfo;
  }

  @Override
  public int compareTo(final IriUserinfo other) {
    // Ordering is plain String order by UTF-16 code units, consistent with equals.
    return this.userinfo.compareTo(other.userinfo);
  }

  //Section :: Documented Friends.
  /**
   * <p>
   * The {@code Friend} access interface of the Type.
   * </p>
   */
  @SuppressWarnings("checkstyle:InterfaceIsType")
  public interface Friend {

    /**
     * <p>
     * Creates a new instance of this class without validating the specified arguments.
     * </p>
     *
     * @param userinfo The userinfo part of the IRI.
     *
     * @return A new instance of the type.
     *
     * @industry.constructor
     */
    static IriUserinfo createUnchecked(final String userinfo) {
      // Skips isOk, so the caller must guarantee the value is well-formed; only null is still
      // rejected.
      PbArguments.checkNotNull(userinfo, "userinfo");
      return new IriUserinfo(userinfo);
    }
  }
}
