/*
 * Holds an IRI scheme string and makes instances through factories that check it with
 * IriGens.validatePart for SCHEME. Invalid text yields an empty optional, a checked
 * IriSchemeInvalidException or an IllegalArgumentException, depending on the factory. Friend skips
 * that check. Equality, hashing and ordering use the text exactly as given, while the normalized
 * methods lower-case it again on every call.
 */
package de.galberex.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbString;
import de.galberex.xzwo.iri.IriGens;
import de.galberex.xzwo.iri.IriGensPart;
import de.galberex.xzwo.iri.IriSchemeInvalidException;

/**
 * Scheme of an IRI. equals, hashCode and compareTo are case-sensitive. Use the normalized methods
 * to compare schemes ignoring case.
 */
public final class IriScheme implements Comparable<IriScheme> {

    /**
     * Wraps the checked exception for callers that treat invalid input as a programming error.
     */
    public static IriScheme newInstance(String scheme) {
        try {
            return fromStringOrFail(scheme);
        } catch (IriSchemeInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Null is rejected, but invalid text gives an empty optional instead of an exception.
     */
    public static PbOptional<IriScheme> fromString(String scheme) {
        PbArguments.checkNotNull(scheme, "scheme");
        if (isOk(scheme)) {
            return PbOptional.of(new IriScheme(scheme));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input gives an empty result, not a failure.
     */
    public static PbOptional<IriScheme> fromString(PbOptional<String> scheme) {
        PbArguments.checkNotNull(scheme, "scheme");
        if (scheme.isPresent()) {
            return fromString(scheme.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static IriScheme fromStringOrFail(String scheme) throws IriSchemeInvalidException {
        PbArguments.checkNotNull(scheme, "scheme");
        if (!isOk(scheme)) {
            throw IriSchemeInvalidException.newInstance(scheme);
        }
        return new IriScheme(scheme);
    }

    /**
     * An absent input gives an empty result, but a present invalid one still throws.
     */
    public static PbOptional<IriScheme> fromStringOrFail(PbOptional<String> scheme) throws IriSchemeInvalidException {
        PbArguments.checkNotNull(scheme, "scheme");
        if (!scheme.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(fromStringOrFail(scheme.get()));
    }

    /**
     * Validity is decided by the generic part validator for SCHEME.
     */
    public static boolean isOk(String scheme) {
        return IriGens.validatePart(IriGensPart.SCHEME, scheme);
    }

    /**
     * Keeps the text with its original case, so "HTTP" stays "HTTP" until normalize is called.
     */
    private String scheme;

    /**
     * Does no validation, so every caller must check the text first or be Friend.
     */
    private IriScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Returns a lower-cased copy and leaves this instance unchanged.
     */
    public IriScheme normalize() {
        return new IriScheme(normalizeImpl());
    }

    /**
     * Lower-cases both sides on every call, so "HTTP" and "http" compare as equal here while
     * equals tells them apart.
     */
    public int compareNormalizedTo(IriScheme other) {
        String normalizedThis = normalizeImpl();
        // Other must not be null, since its own normalizeImpl is called.
        String normalizedOther = other.normalizeImpl();
        return normalizedThis.compareTo(normalizedOther);
    }

    public boolean equalsNormalized(IriScheme other) {
        return (compareNormalizedTo(other) == 0);
    }

    @Override
    public int hashCode() {
        // Matches the case-sensitive equals, so "HTTP" and "http" act as separate keys in hash
        // maps.
        return scheme.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IriScheme)) {
            return false;
        }
        IriScheme other = (IriScheme) obj;
        if (!scheme.equals(other.scheme)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return scheme;
    }

    @Override
    public int compareTo(IriScheme other) {
        // String ordering compares character codes, so uppercase sorts first: "HTTP" comes before
        // "http".
        return scheme.compareTo(other.scheme);
    }

    private String normalizeImpl() {
        // For example, "HTTPS" becomes "https".
        return PbString.toLower(scheme);
    }

    /**
     * Creates a scheme without validation. Only null is rejected.
     */
    public interface Friend {
        static IriScheme createUnchecked(String scheme) {
            PbArguments.checkNotNull(scheme, "scheme");
            return new IriScheme(scheme);
        }
    }
}
