/*
 * Wraps a SipsnStatusCode whose integer value lies from 400 to 999 inclusive. A static block first
 * builds a sorted cache with one instance for each in-range code in
 * SipsnStatusCode.ALL_STATUS_CODES. It then fills the client error, server error and global
 * failure sets and their union by looking codes up in that cache. The factories validate their
 * input and return the cached instance, while every query, equality check, hash, ordering and
 * string form delegates to the wrapped code.
 */
package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * A SIP/SIPS status code from 400 to 999.
 *
 */
public final class SipsnStatusCodeFrom400To999 implements Comparable<SipsnStatusCodeFrom400To999>
{
    /**
     * The minimum status code integer value for instances of this class.
     */
    public static final int MIN_STATUS_CODE_INT = 400;

    /**
     * The maximum status code integer value for instances of this class.
     */
    public static final int MAX_STATUS_CODE_INT = 999;

    /**
     * All known client error status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom400To999> KNOWN_CLIENT_ERROR_STATUS_CODES;

    /**
     * All known server error status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom400To999> KNOWN_SERVER_ERROR_STATUS_CODES;

    /**
     * All known global failure status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom400To999> KNOWN_GLOBAL_FAILURE_STATUS_CODES;

    /**
     * All known status codes are always available.
     * Depending on SIP registrations, other status codes might be available, too.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom400To999> KNOWN_STATUS_CODES;

    /**
     * All status codes (also those not yet registered) are always available.
     */
    public static final ImmutableSortedSet<SipsnStatusCodeFrom400To999> ALL_STATUS_CODES;

    /**
     * Holds one wrapper per in-range code, keyed and sorted by SipsnStatusCode; it is filled
     * before any other static field because the sets below are built from lookups here.
     */
    private static final ImmutableSortedMap<SipsnStatusCode, SipsnStatusCodeFrom400To999> CACHE;

    static
    {
        {
            final java.util.HashMap<SipsnStatusCode, SipsnStatusCodeFrom400To999> cacheBuilder = new java.util.HashMap<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.ALL_STATUS_CODES) {
                // Filtering by isOk keeps codes below 400 out; for example 302 is skipped, so
                // CACHE.get for it yields null.
                if (isOk(statusCode)) cacheBuilder.put(statusCode, new SipsnStatusCodeFrom400To999(statusCode));
            }
            CACHE = ImmutableSortedMap.copyOf(cacheBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom400To999> knownClientErrorStatusCodesBuilder = new java.util.HashSet<>();
            // A known client error code with no cache entry would put null in the builder, and
            // ImmutableSortedSet.copyOf throws NullPointerException on null elements, failing
            // class initialization; the server error and global failure blocks share this rule.
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_CLIENT_ERROR_STATUS_CODES)
                knownClientErrorStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_CLIENT_ERROR_STATUS_CODES = ImmutableSortedSet.copyOf(knownClientErrorStatusCodesBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom400To999> knownServerErrorStatusCodesBuilder = new java.util.HashSet<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_SERVER_ERROR_STATUS_CODES)
                knownServerErrorStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_SERVER_ERROR_STATUS_CODES = ImmutableSortedSet.copyOf(knownServerErrorStatusCodesBuilder);
        }

        {
            final java.util.HashSet<SipsnStatusCodeFrom400To999> knownGlobalFailureStatusCodesBuilder = new java.util.HashSet<>();
            for (final SipsnStatusCode statusCode : SipsnStatusCode.KNOWN_GLOBAL_FAILURE_STATUS_CODES)
                knownGlobalFailureStatusCodesBuilder.add(CACHE.get(statusCode));
            KNOWN_GLOBAL_FAILURE_STATUS_CODES = ImmutableSortedSet.copyOf(knownGlobalFailureStatusCodesBuilder);
        }

        {
            // Must come after the three category sets; the HashSet merges duplicates and copyOf
            // re-sorts the result by compareTo.
            final java.util.HashSet<SipsnStatusCodeFrom400To999> knownStatusCodesBuilder = new java.util.HashSet<>();
            knownStatusCodesBuilder.addAll(KNOWN_CLIENT_ERROR_STATUS_CODES);
            knownStatusCodesBuilder.addAll(KNOWN_SERVER_ERROR_STATUS_CODES);
            knownStatusCodesBuilder.addAll(KNOWN_GLOBAL_FAILURE_STATUS_CODES);
            KNOWN_STATUS_CODES = ImmutableSortedSet.copyOf(knownStatusCodesBuilder);
        }

        // Includes in-range codes that belong to none of the known sets.
        ALL_STATUS_CODES = ImmutableSortedSet.copyOf(CACHE.values());
    }

    /**
     * Throws IllegalArgumentException for an out-of-range code, otherwise returns the shared
     * wrapper, so the same code always yields the same object.
     */
    public static SipsnStatusCodeFrom400To999 newInstance(final SipsnStatusCode statusCode)
    {
        if (!isOk(statusCode))
            throw new IllegalArgumentException("Invalid status code from " + MIN_STATUS_CODE_INT + " to " + MAX_STATUS_CODE_INT + ": " + statusCode);

        return CACHE.get(statusCode);
    }

    public static final SipsnStatusCodeFrom400To999 newInstance(final int statusCode)
    {
        // For example, 1000 throws because 1000 > 999, while 503 passes and is turned into a
        // SipsnStatusCode to find its cached wrapper.
        if (!isOk(statusCode))
            throw new IllegalArgumentException("Invalid status code from " + MIN_STATUS_CODE_INT + " to " + MAX_STATUS_CODE_INT + ": " + statusCode);

        return CACHE.get(SipsnStatusCode.newInstance(statusCode));
    }

    /**
     * A null argument fails the PbArguments check, an empty optional returns empty without
     * parsing, and a present value is unboxed and passed to fromInt(int).
     */
    public static PbOptional<SipsnStatusCodeFrom400To999> fromInt(final PbOptional<Integer> statusCode)
    {
        PbArguments.checkNotNull(statusCode, "statusCode");
        if (statusCode.isPresent()) {
            return fromInt(statusCode.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns empty instead of throwing; for 200, even if SipsnStatusCode.fromInt finds a code,
     * isOk fails because 200 < 400, so the result is empty.
     */
    public static PbOptional<SipsnStatusCodeFrom400To999> fromInt(final int statusCode)
    {
        final PbOptional<SipsnStatusCode> statusCodeObj = SipsnStatusCode.fromInt(statusCode);
        if (!statusCodeObj.isPresent()) return PbOptional.empty();
        if (!isOk(statusCodeObj.get())) return PbOptional.empty();
        return PbOptional.of(newInstance(statusCodeObj.get()));
    }

    /**
     * Unlike the 300-to-699 class, acceptance here goes only by integer value, so objects and ints
     * are judged by the same range rule.
     */
    public static boolean isOk(final SipsnStatusCode statusCode)
    {
        PbArguments.checkNotNull(statusCode, "statusCode");
        return isOk(statusCode.intValue());
    }

    public static final boolean isOk(final int statusCode)
    {
        return MIN_STATUS_CODE_INT <= statusCode && statusCode <= MAX_STATUS_CODE_INT;
    }

    private final SipsnStatusCode statusCode;

    /**
     * Only the static block calls this constructor, and the check guarantees that every instance
     * wraps an in-range code.
     */
    private SipsnStatusCodeFrom400To999(final SipsnStatusCode statusCode)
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
     * Compares only the wrapped code, matching hashCode, so wrappers of the same code are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SipsnStatusCodeFrom400To999))
            return false;
        final SipsnStatusCodeFrom400To999 other = (SipsnStatusCodeFrom400To999) obj;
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
     * Delegates to the wrapped code's ordering, which the cache and sorted sets depend on.
     */
    @Override
    public int compareTo(final SipsnStatusCodeFrom400To999 o)
    {
        return this.statusCode.compareTo(o.statusCode);
    }

}
