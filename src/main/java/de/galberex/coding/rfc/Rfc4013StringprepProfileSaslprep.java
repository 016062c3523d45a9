package de.galberex.coding.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * RFC 4013 String Preparation Profile SASLPrep
 * <p>
 * Each object represents a valid string, after applying the SASLprep profile.
 * 
 */
public final class Rfc4013StringprepProfileSaslprep implements Comparable<Rfc4013StringprepProfileSaslprep> {
    private final String value;

    /**
     * Newly creates an instance with a Unicode string.
     *
     * @param str a Unicode string, must be ok.
     * @return The new instance
     * @throws IllegalArgumentException If str has error according SASLprep (see RFC 4013, secton 2).
     */
    public static Rfc4013StringprepProfileSaslprep newInstance(String str) {
	// Unlike fromString, str gets no explicit null check here before preparation.
	String rawt = tryInternalize(str);
	if (rawt == null)
	    throw new IllegalArgumentException("Invalid str: " + str);
	return new Rfc4013StringprepProfileSaslprep(rawt);
    }

    /**
     * Tries to create an instance from a Unicode string.
     *
     * @param str a Unicode string to parse from
     * @return The instance if it could be parsed successfully from str, an empty
     *         optional othterwise
     */
    public static PbOptional<Rfc4013StringprepProfileSaslprep> fromString(String str) {
	// A null str is rejected up front instead of being treated as invalid, so it never yields an
	// empty optional.
	PbArguments.checkNotNull(str, "str");

	String rawt = tryInternalize(str);
	if (rawt == null)
	    return PbOptional.empty();
	return PbOptional.of(new Rfc4013StringprepProfileSaslprep(rawt));
    }

    /**
     * Tries to create an instance from a Unicode string.
     * 
     * @param str A Unicode string, must not be <code>null</code>
     * @return The instance if it could be created successfully from str, an empty
     *         optional otherwise.
     */
    public static PbOptional<Rfc4013StringprepProfileSaslprep> fromString(PbOptional<String> str) {
	PbArguments.checkNotNull(str, "str");
	// An absent input gives an empty result without running any checks.
	if (str.isPresent())
	    return fromString(str.get());
	return PbOptional.empty();
    }

    /**
     * Testing if the parameter str satisfys SASLprep profile.
     * 
     * @param str A string.
     * @return <code>true</code> if str satisfys SASLprep
     *         profile, <code>false</code> if not.
     */
    public static boolean isOk(String str) {
	return tryInternalize(str) != null;
    }

    /**
     * Returns the prepared string, or null if any SASLprep check fails; null is the only failure
     * signal for the public entry points.
     */
    private static String tryInternalize(String str) {
	// Mapping runs before NFKC normalization, and all prohibition, bidi and unassigned checks run
	// on the normalized result, so the stored value is the normalized string, not the input.
	String tmp = Rfc3454Stringprep.mapSpaceNonAsciiToSpace(str);
	tmp = Rfc3454Stringprep.mapToNothing(tmp);
	tmp = Rfc3454Stringprep.normalizationNfkc(tmp);
	// The checks short-circuit: the first failing prohibition rejects the string without running
	// the rest.
	if (!Rfc3454Stringprep
		.prohibitSpaceNonAscii(tmp)
		|| !Rfc3454Stringprep
			.prohibitControlAscii(tmp)
		|| !Rfc3454Stringprep
			.prohibitControlNonAscii(tmp)
		|| !Rfc3454Stringprep
			.prohibitPrivateUse(tmp)
		|| !Rfc3454Stringprep
			.prohibitNonCharacter(tmp)
		|| !Rfc3454Stringprep
			.prohibitSurrogate(tmp)
		|| !Rfc3454Stringprep
			.prohibitInappropriateForPlainText(tmp)
		|| !Rfc3454Stringprep
			.prohibitInappropriateForCanonical(tmp)
		|| !Rfc3454Stringprep
			.prohibitDisplayOrDeprecated(tmp)
		|| !Rfc3454Stringprep
			.prohibitTagging(tmp))
	    return null;
	// The bidi check runs only after every prohibited character has been ruled out.
	if (!Rfc3454Stringprep
		.bidiCheck(tmp))
	    return null;
	if (!Rfc3454Stringprep
		.unassignedCheck(tmp))
	    return null;

	return tmp;
    }

    private Rfc4013StringprepProfileSaslprep(String value) {
	this.value = value;
    }

    /**
     * Equality, hashing and ordering all use the prepared value, so two inputs that normalize
     * alike compare equal.
     */
    @Override
    public int hashCode() {
	return this.value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (!(obj instanceof Rfc4013StringprepProfileSaslprep))
	    return false;
	Rfc4013StringprepProfileSaslprep other = (Rfc4013StringprepProfileSaslprep) obj;
	if (!this.value.equals(other.value))
	    return false;
	return true;
    }

    @Override
    public String toString() {
	return this.value;
    }

    @Override
    public int compareTo(Rfc4013StringprepProfileSaslprep other) {
	// Ordering is by UTF-16 code unit as defined by String.compareTo, not by locale.
	return this.value.compareTo(other.value);
    }
}
