package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Foundation class for an implementation of a valid IRI "path" part of a RFC 3987 IRI.
 */
public final class IriPath implements Comparable<IriPath>
{

    // Static creation methods

    /**
     * Creates a suitable instance for the given argument, if the argument is valid.
     *
     * @param path
     *        the input argument that is known to be a valid IRI component
     * @return the resulting component
     * @throws IllegalArgumentException
     *         when the argument is not a valid.
     */
    public static IriPath newInstance(final String path)
    {
        // Wraps the checked invalid-path exception as its cause, so callers that pass literals
        // need no throws clause.
        try
        {
            return fromStringOrFail(path);
        }
        catch (final IriPathInvalidException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param path
     *        the path part of a String that shall be converted to an IRI path instance if it is valid
     * @return the resulting IRI path instance if the API argument is valid, empty otherwise
     */
    public static PbOptional<IriPath> fromString(final String path)
    {
        // A null argument is rejected here rather than reported as an empty result.
        PbArguments.checkNotNull(path, "path");
        // Validity is decided only by the shared part grammar check for paths.
        if (isOk(path))
        {
            return PbOptional.of(new IriPath(path));
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param path
     *        the path part of a String that shall be converted to an IRI path instance if it is valid
     * @return the resulting IRI path instance if the API argument is present and valid, empty otherwise
     */
    public static PbOptional<IriPath> fromString(final PbOptional<String> path)
    {
        PbArguments.checkNotNull(path, "path");
        if (path.isPresent())
        {
            // An empty outer optional and an invalid string both give an empty result.
            return fromString(path.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * @param path
     *        the path part of a String that shall be converted to an IRI path instance if it is valid
     * @return the resulting IRI path instance
     * @throws IriPathInvalidException
     *         when the passed argument is not valid
     */
    public static IriPath fromStringOrFail(final String path) throws IriPathInvalidException
    {
        PbArguments.checkNotNull(path, "path");
        if (!isOk(path))
        {
            // The rejected text goes into the exception message.
            throw IriPathInvalidException.newInstance(path);
        }
        return new IriPath(path);
    }

    /**
     * @param path
     *        the path part of a String that shall be converted to an IRI path instance if it is valid
     * @return the resulting IRI path instance, empty if the API argument is empty
     * @throws IriPathInvalidException
     *         when the passed argument is not valid
     */
    public static PbOptional<IriPath> fromStringOrFail(final PbOptional<String> path)
        throws IriPathInvalidException
    {
        PbArguments.checkNotNull(path, "path");
        // Absence is not an error; only a present but invalid string throws.
        if (!path.isPresent())
        {
            return PbOptional.empty();
        }
        else
        {
            return PbOptional.of(fromStringOrFail(path.get()));
        }
    }

    /**
     * @param path
     *        the path part of a String that shall be checked for validity
     * @return {@code true} if the API argument is valid, {@code false} otherwise
     */
    public static boolean isOk(final String path)
    {
        return IriGens.validatePart(IriGensPart.PATH, path);
    }

    // Instance attributes

    private String path;

    // Constructors

    private IriPath(final String path)
    {
        this.path = path;
    }

    // Instance methods

    @Override
    public int hashCode()
    {
        // Hash, equality and ordering use the raw text, so encoded and unencoded forms of the same
        // path differ.
        return this.path.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IriPath))
        {
            return false;
        }
        final IriPath other = (IriPath) obj;
        if (!this.path.equals(other.path))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.path;
    }

    @Override
    public int compareTo(final IriPath other)
    {
        // Ordinal string order, case-sensitive; throws on a null argument.
        return this.path.compareTo(other.path);
    }

    /**
     * Internal friend. Not to be called from any other class.
     */
    public static interface Friend
    {

        /**
         * Skips the grammar check; only null is refused.
         */
        static IriPath createUnchecked(final String path)
        {
            PbArguments.checkNotNull(path, "path");
            return new IriPath(path);
        }

    }

}
