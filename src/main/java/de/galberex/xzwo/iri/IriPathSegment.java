/*
 * Wraps one IRI path segment string that has passed validation. The factories either return an
 * empty PbOptional, throw the checked IriPathSegmentInvalidException, or wrap that exception in
 * IllegalArgumentException. A string is accepted only if IriSkip.skipIsegment, started at code
 * point 0, consumes every code point. Equality, hashing, ordering and toString all use the stored
 * string exactly as given, and Friend offers a way to build one without validation.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class IriPathSegment implements Comparable<IriPathSegment> {
    private String pathSegment;

    /**
     * For callers that know the input is valid; the checked exception becomes the cause of the
     * IllegalArgumentException.
     */
    public static IriPathSegment newInstance(String pathSegment) {
        try {
            return fromStringOrFail(pathSegment);
        } catch (IriPathSegmentInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<IriPathSegment> fromString(String pathSegment) {
        PbArguments.checkNotNull(pathSegment, "pathSegment");
        if (isOk(pathSegment)) {
            return PbOptional.of(new IriPathSegment(pathSegment));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input gives an empty result, not a failure. A present but invalid string also
     * gives empty here, whereas the OrFail overload throws.
     */
    public static PbOptional<IriPathSegment> fromString(PbOptional<String> pathSegment) {
        PbArguments.checkNotNull(pathSegment, "pathSegment");
        if (pathSegment.isPresent()) {
            return fromString(pathSegment.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static IriPathSegment fromStringOrFail(String pathSegment) throws IriPathSegmentInvalidException {
        PbArguments.checkNotNull(pathSegment, "pathSegment");
        if (!isOk(pathSegment)) {
            throw IriPathSegmentInvalidException.newInstance(pathSegment);
        }
        return new IriPathSegment(pathSegment);
    }

    public static PbOptional<IriPathSegment> fromStringOrFail(PbOptional<String> pathSegment) throws IriPathSegmentInvalidException {
        PbArguments.checkNotNull(pathSegment, "pathSegment");
        if (!pathSegment.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(fromStringOrFail(pathSegment.get()));
    }

    public static boolean isOk(String pathSegment) {
        // Works on code points rather than chars, so a supplementary character counts as one
        // position for the skip.
        int[] src = PbStrings.getCodePoints(pathSegment);
        // Valid only when the skip ends exactly at the end; stopping earlier means some code point
        // cannot be part of a segment.
        return (IriSkip.skipIsegment(src, 0) == src.length);
    }

    private IriPathSegment(String pathSegment) {
        this.pathSegment = pathSegment;
    }

    @Override
    public int hashCode() {
        return pathSegment.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IriPathSegment)) {
            return false;
        }
        IriPathSegment other = (IriPathSegment) obj;
        // Plain string equality with no normalization, so "a" and "%61" are different segments.
        if (!pathSegment.equals(other.pathSegment)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return pathSegment;
    }

    @Override
    public int compareTo(IriPathSegment other) {
        return pathSegment.compareTo(other.pathSegment);
    }

    public interface Friend {
        /**
         * Does not call isOk, so the caller must guarantee a valid segment; only null is rejected.
         */
        static IriPathSegment createUnchecked(String pathSegment) {
            PbArguments.checkNotNull(pathSegment, "pathSegment");
            return new IriPathSegment(pathSegment);
        }
    }
}
