/*
 * Wraps the query part of an IRI as a string that has passed validation. The factories either
 * return an empty PbOptional, throw IriQueryInvalidException, or wrap that in
 * IllegalArgumentException, and absent optional inputs always give an empty result. Validation is
 * handed to IriGens with the QUERY part selector. Equality, hashing, ordering and toString all use
 * the stored string exactly as given.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class IriQuery implements Comparable<IriQuery> {

    public static IriQuery newInstance(String query) {
        try {
            return fromStringOrFail(query);
        } catch (IriQueryInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<IriQuery> fromString(String query) {
        PbArguments.checkNotNull(query, "query");
        if (isOk(query)) {
            return PbOptional.of(new IriQuery(query));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * A present but invalid string gives empty here, while the OrFail overload throws instead.
     */
    public static PbOptional<IriQuery> fromString(PbOptional<String> query) {
        PbArguments.checkNotNull(query, "query");
        if (query.isPresent()) {
            return fromString(query.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static IriQuery fromStringOrFail(String query) throws IriQueryInvalidException {
        PbArguments.checkNotNull(query, "query");
        if (!isOk(query)) {
            throw IriQueryInvalidException.newInstance(query);
        }
        return new IriQuery(query);
    }

    public static PbOptional<IriQuery> fromStringOrFail(PbOptional<String> query) throws IriQueryInvalidException {
        PbArguments.checkNotNull(query, "query");
        if (!query.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(fromStringOrFail(query.get()));
    }

    public static boolean isOk(String query) {
        // The rules for a valid query live in IriGens; this class only picks the QUERY part.
        return IriGens.validatePart(IriGensPart.QUERY, query);
    }

    private String query;

    private IriQuery(String query) {
        this.query = query;
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IriQuery)) {
            return false;
        }
        IriQuery other = (IriQuery) obj;
        // Exact string equality, so "a=1&b=2" and "b=2&a=1" are different queries.
        if (!query.equals(other.query)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return query;
    }

    @Override
    public int compareTo(IriQuery other) {
        // Orders by the string's UTF-16 units, not by any parsed parameters.
        return query.compareTo(other.query);
    }

    public interface Friend {
        static IriQuery createUnchecked(String query) {
            // Does not call isOk, so the caller must guarantee a valid query; only null is
            // rejected.
            PbArguments.checkNotNull(query, "query");
            return new IriQuery(query);
        }
    }
}
