package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Foundation class for an implementation of a valid IRI "host" part of a RFC 3987 IRI.
 */
public final class IriHost implements Comparable<IriHost>
{

    // Static creation methods

    /**
     * Creates a suitable instance for the given argument, if the argument is valid.
     *
     * @param host
     *        the input argument that is known to be a valid IRI component
     * @return the resulting component
     * @throws IllegalArgumentException
     *         when the argument is not a valid.
     */
    public static IriHost newInstance(final String host)
    {
        // Wraps the checked invalid-host exception as its cause, so callers that pass literals
        // need no throws clause.
        try
        {
            return fromStringOrFail(host);
        }
        catch (final IriHostInvalidException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param host
     *        the host part of a String that shall be converted to an IRI host instance if it is valid
     * @return the resulting IRI host instance if the API argument is valid, empty otherwise
     */
    public static PbOptional<IriHost> fromString(final String host)
    {
        // A null argument is rejected here rather than reported as an empty result.
        PbArguments.checkNotNull(host, "host");
        // Validity is decided only by the shared part grammar check for hosts.
        if (isOk(host))
        {
            return PbOptional.of(new IriHost(host));
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param host
     *        the host part of a String that shall be converted to an IRI host instance if it is valid
     * @return the resulting IRI host instance if the API argument is present and valid, empty otherwise
     */
    public static PbOptional<IriHost> fromString(final PbOptional<String> host)
    {
        PbArguments.checkNotNull(host, "host");
        if (host.isPresent())
        {
            // An empty outer optional and an invalid string both give an empty result.
            return fromString(host.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param host
     *        the host part of a String that shall be converted to an IRI host instance if it is valid
     * @return the resulting IRI host instance
     * @throws IriHostInvalidException
     *         when the passed argument is not valid
     */
    public static IriHost fromStringOrFail(final String host) throws IriHostInvalidException
    {
        PbArguments.checkNotNull(host, "host");
        if (!isOk(host))
        {
            // The rejected text goes into the exception message.
            throw IriHostInvalidException.newInstance(host);
        }
        return new IriHost(host);
    }

    /**
     * @param host
     *        the host part of a String that shall be converted to an IRI host instance if it is valid
     * @return the resulting IRI host instance, empty if the API argument is empty
     * @throws IriHostInvalidException
     *         when the passed argument is not valid
     */
    public static PbOptional<IriHost> fromStringOrFail(final PbOptional<String> host)
        throws IriHostInvalidException
    {
        PbArguments.checkNotNull(host, "host");
        // Absence is not an error; only a present but invalid string throws.
        if (!host.isPresent())
        {
            return PbOptional.empty();
        }
        else
        {
            return PbOptional.of(fromStringOrFail(host.get()));
        }
    }

    /**
     * @param host
     *        the host part of a String that shall be checked for validity
     * @return {@code true} if the API argument is valid, {@code false} otherwise
     */
    public static boolean isOk(final String host)
    {
        return IriGens.validatePart(IriGensPart.HOST, host);
    }

    // Instance attributes

    private String host;

    // Constructors

    private IriHost(final String host)
    {
        this.host = host;
    }

    // Instance methods

    @Override
    public int hashCode()
    {
        // Hash, equality and ordering use the raw text, so hosts that differ only in case count as
        // different.
        return this.host.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IriHost))
        {
            return false;
        }
        final IriHost other = (IriHost) obj;
        if (!this.host.equals(other.host))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.host;
    }

    @Override
    public int compareTo(final IriHost other)
    {
        // Ordinal string order, case-sensitive; throws on a null argument.
        return this.host.compareTo(other.host);
    }

    /**
     * Internal friend. Not to be called from any other class.
     */
    public static interface Friend
    {

        /**
         * Skips the grammar check; only null is refused.
         */
        static IriHost createUnchecked(final String host)
        {
            PbArguments.checkNotNull(host, "host");
            return new IriHost(host);
        }

    }

}
