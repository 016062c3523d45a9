package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Foundation class for an implementation of a valid IRI "hier-part" part of a RFC 3987 IRI.
 */
public final class IriHier implements Comparable<IriHier>
{

    // Static creation methods

    /**
     * Creates a suitable instance for the given argument, if the argument is valid.
     *
     * @param hier
     *        the input argument that is known to be a valid IRI component
     * @return the resulting component
     * @throws IllegalArgumentException
     *         when the argument is not a valid.
     */
    public static IriHier newInstance(final String hier)
    {
        // Wraps the checked invalid-part exception as its cause, so callers that pass literals
        // need no throws clause.
        try
        {
            return fromStringOrFail(hier);
        }
        catch (final IriHierInvalidException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param hier
     *        the hierarchy part of a String that shall be converted to an IRI hierarchy part instance if it is valid
     * @return the resulting IRI hierarchy part instance if the API argument is valid, empty otherwise
     */
    public static PbOptional<IriHier> fromString(final String hier)
    {
        // A null argument is rejected here rather than reported as an empty result.
        PbArguments.checkNotNull(hier, "hier");
        // Validity is decided only by the shared part grammar check, so every factory accepts the
        // same strings.
        if (isOk(hier))
        {
            return PbOptional.of(new IriHier(hier));
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param hier
     *        the hierarchy part of a String that shall be converted to an IRI hierarchy part instance if it is valid
     * @return the resulting IRI hierarchy part instance if the API argument is present and valid, empty otherwise
     */
    public static PbOptional<IriHier> fromString(final PbOptional<String> hier)
    {
        PbArguments.checkNotNull(hier, "hier");
        if (hier.isPresent())
        {
            // An empty outer optional and an invalid string both give an empty result, and callers
            // cannot tell them apart.
            return fromString(hier.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param hier
     *        the hierarchy part of a String that shall be converted to an IRI hierarchy part instance if it is valid
     * @return the resulting IRI hierarchy part instance
     * @throws IriHierInvalidException
     *         when the passed argument is not valid
     */
    public static IriHier fromStringOrFail(final String hier) throws IriHierInvalidException
    {
        PbArguments.checkNotNull(hier, "hier");
        if (!isOk(hier))
        {
            // The rejected text goes into the exception message.
            throw IriHierInvalidException.newInstance(hier);
        }
        return new IriHier(hier);
    }

    /**
     * @param hier
     *        the hierarchy part of a String that shall be converted to an IRI hierarchy part instance if it is valid
     * @return the resulting IRI hierarchy part instance, empty if the API argument is empty
     * @throws IriHierInvalidException
     *         when the passed argument is not valid
     */
    public static PbOptional<IriHier> fromStringOrFail(final PbOptional<String> hier) throws IriHierInvalidException
    {
        PbArguments.checkNotNull(hier, "hier");
        // Absence is not an error; only a present but invalid string throws.
        if (!hier.isPresent())
        {
            return PbOptional.empty();
        }
        else
        {
            return PbOptional.of(fromStringOrFail(hier.get()));
        }
    }

    /**
     * @param hier
     *        the hierarchy part of a String that shall be checked for validity
     * @return {@code true} if the API argument is valid, {@code false} otherwise
     */
    public static boolean isOk(final String hier)
    {
        return IriGens.validatePart(IriGensPart.HIER, hier);
    }

    // Instance attributes

    private String hier;

    // Constructors

    private IriHier(final String hier)
    {
        this.hier = hier;
    }

    // Instance methods

    @Override
    public int hashCode()
    {
        // Hash, equality and ordering all use the raw text, so two forms that differ only in case
        // or percent-encoding count as different values.
        return this.hier.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IriHier))
        {
            return false;
        }
        final IriHier other = (IriHier) obj;
        if (!this.hier.equals(other.hier))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.hier;
    }

    @Override
    public int compareTo(final IriHier other)
    {
        // Ordinal string order, case-sensitive; throws on a null argument.
        return this.hier.compareTo(other.hier);
    }

    /**
     * Internal friend. Not to be called from any other class.
     */
    public static interface Friend
    {

        /**
         * Skips the grammar check; the result is only as valid as its caller guarantees, and only
         * null is refused.
         */
        static IriHier createUnchecked(final String hier)
        {
            PbArguments.checkNotNull(hier, "hier");
            return new IriHier(hier);
        }

    }

}
