/*
 * Wraps a SipsnStatusCode and admits only codes that are redirection, client error, server error
 * or global failure; the integer bounds are 300 to 699. A static block builds one instance for
 * each accepted code in SipsnStatusCode.ALL_STATUS_CODES and stores it in a sorted cache. It then
 * derives the four category sets and their union from that cache. The factories hand out cached
 * instances instead of constructing new ones, and every query, equality check, hash, ordering and
 * string form delegates to the wrapped code.
 */
package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * A SIP/SIPS status code from 300 to 699.
 *
 */
public final class SipsnStatusCodeFrom300To699 implements Comparable<SipsnStatusCodeFrom300To699>
{
    /**
     * The minimum status code integer value for instances of this class.
     */
    public static final int MIN_STATUS_CODE_INT = 300;

    /**
     * The maximum status code integer value for instances of this class.
     */
    public static final int MAX_STATUS_CODE_INT = 699;

    /**
     * All known redirection status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> KNOWN_REDIRECTION_STATUS_CODES;

    /**
     * All known client error status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> KNOWN_CLIENT_ERROR_STATUS_CODES;

    /**
     * All known server error status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> KNOWN_SERVER_ERROR_STATUS_CODES;

    /**
     * All known global failure status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> KNOWN_GLOBAL_FAILURE_STATUS_CODES;

    /**
     * All known status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> KNOWN_STATUS_CODES;

    /**
     * All status codes (also those not yet registered) are always available.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom300To699> ALL_STATUS_CODES;

    /**
     * Maps each accepted SipsnStatusCode to its single wrapper, with keys sorted by
     * SipsnStatusCode's natural order; every set below is filled by lookups here, so it must be
     * built first.
     */
    private static final ImmutableSortedMap<SipsnStatusCode, SipsnStatusCodeFrom300To699> CACHE;

    /**
     * The blocks must run in this order: CACHE first, then the four category sets, then
     * KNOWN_STATUS_CODES, which reads those sets. Each HashMap or HashSet builder is copied into a
     * Guava immutable sorted type, whose order comes from compareTo.
     */
    static
    {
        {
            final java.util.HashMap<SipsnStatusCode, SipsnStatusCodeFrom300To699> cacheBuilder = new java.util.HashMap<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.ALL_STATUS_CODES) {
                // Only codes accepted by isOk(SipsnStatusCode) get a wrapper; any other code is
                // left out of the cache, so a lookup for it yields null.
                if (isOk(statusCode)) cacheBuilder.put(statusCode, new SipsnStatusCodeFrom300To699(statusCode));
            }
            CACHE = ImmutableSortedMap.copyOf(cacheBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom300To699> knownRedirectionStatusCodesBuilder = new java.util.HashSet<>();
            // Each known redirection code must have a cache entry, otherwise null is added to the
            // builder and ImmutableSortedSet.copyOf throws NullPointerException on it, failing
            // class initialization; the same holds for the next three sets.
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_REDIRECTION_STATUS_CODES)
                knownRedirectionStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_REDIRECTION_STATUS_CODES = ImmutableSortedSet.copyOf(knownRedirectionStatusCodesBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom300To699> knownClientErrorStatusCodesBuilder = new java.util.HashSet<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_CLIENT_ERROR_STATUS_CODES)
                knownClientErrorStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_CLIENT_ERROR_STATUS_CODES = ImmutableSortedSet.copyOf(knownClientErrorStatusCodesBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom300To699> knownServerErrorStatusCodesBuilder = new java.util.HashSet<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_SERVER_ERROR_STATUS_CODES)
                knownServerErrorStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_SERVER_ERROR_STATUS_CODES = ImmutableSortedSet.copyOf(knownServerErrorStatusCodesBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom300To699> knownGlobalFailureStatusCodesBuilder = new java.util.HashSet<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_GLOBAL_FAILURE_STATUS_CODES)
                knownGlobalFailureStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_GLOBAL_FAILURE_STATUS_CODES = ImmutableSortedSet.copyOf(knownGlobalFailureStatusCodesBuilder);
        }

        {
            // Union of the four category sets; the HashSet merges a wrapper that appears in more
            // than one set, so each code is listed once.
            final java.util.HashSet<SipsnStatusCodeFrom300To699> knownStatusCodesBuilder = new java.util.HashSet<>();
            knownStatusCodesBuilder.addAll(KNOWN_REDIRECTION_STATUS_CODES);
            knownStatusCodesBuilder.addAll(KNOWN_CLIENT_ERROR_STATUS_CODES);
            knownStatusCodesBuilder.addAll(KNOWN_SERVER_ERROR_STATUS_CODES);
            knownStatusCodesBuilder.addAll(KNOWN_GLOBAL_FAILURE_STATUS_CODES);
            KNOWN_STATUS_CODES = ImmutableSortedSet.copyOf(knownStatusCodesBuilder);
        }

        // Every cached wrapper, including those not in any known set, sorted by code.
        ALL_STATUS_CODES = ImmutableSortedSet.copyOf(CACHE.values());
    }

    /**
     * Rejects codes outside the four categories with IllegalArgumentException, then returns the
     * shared wrapper from the cache, so repeated calls for one code give the same object.
     */
    public static SipsnStatusCodeFrom300To699 newInstance(final SipsnStatusCode statusCode)
    {
        if (!isOk(statusCode))
            throw new IllegalArgumentException("Invalid status code from " + MIN_STATUS_CODE_INT + " to " + MAX_STATUS_CODE_INT + ": " + statusCode);

        return CACHE.get(statusCode);
    }

    public static final SipsnStatusCodeFrom300To699 newInstance(final int statusCode)
    {
        // This overload checks the integer range instead of the categories: 700 throws because 700
        // > 699, while 404 passes and is turned into a SipsnStatusCode before the cache lookup.
        if (!isOk(statusCode))
            throw new IllegalArgumentException("Invalid status code from " + MIN_STATUS_CODE_INT + " to " + MAX_STATUS_CODE_INT + ": " + statusCode);

        return CACHE.get(SipsnStatusCode.newInstance(statusCode));
    }

    /**
     * A null optional fails the PbArguments check, an empty one returns empty without parsing, and
     * a present value is unboxed and handled by fromInt(int).
     */
    public static PbOptional<SipsnStatusCodeFrom300To699> fromInt(final PbOptional<Integer> statusCode)
    {
        PbArguments.checkNotNull(statusCode, "statusCode");
        if (statusCode.isPresent()) {
            return fromInt(statusCode.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Non-throwing counterpart of newInstance that returns empty when SipsnStatusCode.fromInt
     * finds no code or the found code is not in one of the four categories.
     */
    public static PbOptional<SipsnStatusCodeFrom300To699> fromInt(final int statusCode)
    {
        final PbOptional<SipsnStatusCode> statusCodeObj = SipsnStatusCode.fromInt(statusCode);
        if (!statusCodeObj.isPresent()) return PbOptional.empty();
        if (!isOk(statusCodeObj.get())) return PbOptional.empty();
        return PbOptional.of(newInstance(statusCodeObj.get()));
    }

    /**
     * Acceptance goes by category rather than by integer value, so the result rests on
     * SipsnStatusCode's own predicates.
     */
    public static boolean isOk(final SipsnStatusCode statusCode)
    {
        PbArguments.checkNotNull(statusCode, "statusCode");
        return statusCode.isRedirection() || statusCode.isClientError() || statusCode.isServerError() || statusCode.isGlobalFailure();
    }

    /**
     * Both bounds are inclusive: 300 and 699 pass, while 299 and 700 fail.
     */
    public static final boolean isOk(final int statusCode)
    {
        return MIN_STATUS_CODE_INT <= statusCode && statusCode <= MAX_STATUS_CODE_INT;
    }

    private final SipsnStatusCode statusCode;

    /**
     * Only the static block calls this constructor, so there is one instance per accepted code;
     * the check keeps the invariant that the wrapped code is always accepted.
     */
    private SipsnStatusCodeFrom300To699(final SipsnStatusCode statusCode)
    {
        if (!isOk(statusCode))
            throw new IllegalArgumentException("Invalid status code from " + MIN_STATUS_CODE_INT + " to " + MAX_STATUS_CODE_INT + ": " + statusCode);
        this.statusCode = statusCode;
    }

    public SipsnStatusCode asSipsnStatusCode()
    {
        return this.statusCode;
    }

    public int intValue()
    {
        return this.statusCode.intValue();
    }

    public boolean isRedirection()
    {
        return this.statusCode.isRedirection();
    }

    public boolean isClientError()
    {
        return this.statusCode.isClientError();
    }

    public boolean isServerError()
    {
        return this.statusCode.isServerError();
    }

    public boolean isGlobalFailure()
    {
        return this.statusCode.isGlobalFailure();
    }

    public PbOptional<String> getReasonPhrase()
    {
        return this.statusCode.getReasonPhrase();
    }

    @Override
    public int hashCode()
    {
        return statusCode.hashCode();
    }

    /**
     * Equality and hashCode both use only the wrapped code, so two wrappers of the same code are
     * equal and hash alike.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SipsnStatusCodeFrom300To699))
            return false;
        final SipsnStatusCodeFrom300To699 other = (SipsnStatusCodeFrom300To699) obj;
        if (!statusCode.equals(other.statusCode))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return this.statusCode.toString();
    }

    /**
     * Ordering follows the wrapped code's compareTo, and the cache and sorted sets depend on it.
     */
    @Override
    public int compareTo(final SipsnStatusCodeFrom300To699 o)
    {
        return this.statusCode.compareTo(o.statusCode);
    }

}
