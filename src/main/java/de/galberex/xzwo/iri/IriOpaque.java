package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Foundation class for an implementation of a valid IRI "opaque" part of a RFC 3987 IRI.
 */
public final class IriOpaque implements Comparable<IriOpaque>
{

    // Static creation methods

    /**
     * Creates a suitable instance for the given argument, if the argument is valid.
     *
     * @param opaque
     *        the input argument that is known to be a valid IRI component
     * @return the resulting component
     * @throws IllegalArgumentException
     *         when the argument is not a valid.
     */
    public static IriOpaque newInstance(final String opaque)
    {
        // Wraps the checked invalid-opaque exception as its cause, so callers that pass literals
        // need no throws clause.
        try
        {
            return fromStringOrFail(opaque);
        }
        catch (final IriOpaqueInvalidException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param opaque
     *        the opaque part of a String that shall be converted to an IRI opaque instance if it is valid
     * @return the resulting IRI opaque instance if the API argument is valid, empty otherwise
     */
    public static PbOptional<IriOpaque> fromString(final String opaque)
    {
        // A null argument is rejected here rather than reported as an empty result.
        PbArguments.checkNotNull(opaque, "opaque");
        // Validity is decided only by the shared part grammar check for opaque parts.
        if (isOk(opaque))
        {
            return PbOptional.of(new IriOpaque(opaque));
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param opaque
     *        the opaque part of a String that shall be converted to an IRI opaque instance if it is valid
     * @return the resulting IRI opaque instance if the API argument is present and valid, empty otherwise
     */
    public static PbOptional<IriOpaque> fromString(final PbOptional<String> opaque)
    {
        PbArguments.checkNotNull(opaque, "opaque");
        if (opaque.isPresent())
        {
            // An empty outer optional and an invalid string both give an empty result.
            return fromString(opaque.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param opaque
     *        the opaque part of a String that shall be converted to an IRI opaque instance if it is valid
     * @return the resulting IRI opaque instance
     * @throws IriOpaqueInvalidException
     *         when the passed argument is not valid
     */
    public static IriOpaque fromStringOrFail(final String opaque) throws IriOpaqueInvalidException
    {
        PbArguments.checkNotNull(opaque, "opaque");
        if (!isOk(opaque))
        {
            // The rejected text goes into the exception message.
            throw IriOpaqueInvalidException.newInstance(opaque);
        }
        return new IriOpaque(opaque);
    }

    /**
     * @param opaque
     *        the opaque part of a String that shall be converted to an IRI opaque instance if it is valid
     * @return the resulting IRI opaque instance, empty if the API argument is empty
     * @throws IriOpaqueInvalidException
     *         when the passed argument is not valid
     */
    public static PbOptional<IriOpaque> fromStringOrFail(final PbOptional<String> opaque)
        throws IriOpaqueInvalidException
    {
        PbArguments.checkNotNull(opaque, "opaque");
        // Absence is not an error; only a present but invalid string throws.
        if (!opaque.isPresent())
        {
            return PbOptional.empty();
        }
        else
        {
            return PbOptional.of(fromStringOrFail(opaque.get()));
        }
    }

    /**
     * @param opaque
     *        the opaque part of a String that shall be checked for validity
     * @return {@code true} if the API argument is valid, {@code false} otherwise
     */
    public static boolean isOk(final String opaque)
    {
        return IriGens.validatePart(IriGensPart.OPAQUE, opaque);
    }

    // Instance attributes

    private String opaque;

    // Constructors

    private IriOpaque(final String opaque)
    {
        this.opaque = opaque;
    }

    // Instance methods

    @Override
    public int hashCode()
    {
        // Hash and equality are case-sensitive even though a case-insensitive comparison exists,
        // so compareToIgnoreCase returning 0 does not imply equals.
        return this.opaque.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IriOpaque))
        {
            return false;
        }
        final IriOpaque other = (IriOpaque) obj;
        if (!this.opaque.equals(other.opaque))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.opaque;
    }

    @Override
    public int compareTo(final IriOpaque other)
    {
        // Ordinal string order, case-sensitive; throws on a null argument.
        return this.opaque.compareTo(other.opaque);
    }

    /**
     * @param other
     *        the opaque to compare to
     * @return {@code this.compareTo(other)} ignoring case and {@code 0} indicating equality
     */
    public int compareToIgnoreCase(final IriOpaque other)
    {
        // Useful for ordering only; for example "A" and "a" compare as 0 here yet are not equal.
        return this.opaque.compareToIgnoreCase(other.opaque);
    }

    /**
     * Internal friend. Not to be called from any other class.
     */
    public static interface Friend
    {

        /**
         * Skips the grammar check; only null is refused.
         */
        static IriOpaque createUnchecked(final String opaque)
        {
            PbArguments.checkNotNull(opaque, "opaque");
            return new IriOpaque(opaque);
        }

    }

}
