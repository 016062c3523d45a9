package de.galberex.xzwo.build;

import de.galberex.pb.PbParsingException;

/**
 * Build file with unrestricted directory and unrestricted file name.<br>
 * <br>
 * See {@link BuildFile BuildFile} for further information.
 *
 */
public final class BuildFileUnrestricted extends BuildFile<BuildDirectoryUnrestricted, BuildFileNameUnrestricted> {

    ///////////////////////////////////////
    // constructors
    ///////////////////////////////////////

    /**
     * Constructs a new {@link BuildFileUnrestricted BuildFileUnrestricted}.
     *
     * @param directory The build directory.
     * @param name The build file name.
     * @return The {@link BuildFileUnrestricted BuildFileUnrestricted}.
     */
    public static BuildFileUnrestricted newInstance(final BuildDirectoryUnrestricted directory, final BuildFileNameUnrestricted name)
    {
        return new BuildFileUnrestricted(directory, name);
    }

    ////////////////////////
    // public static utils
    ////////////////////////

    /**
     * Converts a string in form of {@code directory + fileSeparator + name} into a {@link BuildFileUnrestricted BuildFileUnrestricted}.
     *
     * @param string The string.
     * @return The {@link BuildFileUnrestricted BuildFileUnrestricted} if the given {@code string} is a valid directory and file name.
     * @throws NullPointerException If the {@code string} was <code>null</code>.
     * @throws PbParsingException If the {@code string} cannot be parsed.
     */
    public static BuildFileUnrestricted parse(final String string) throws PbParsingException
    {
        return (BuildFileUnrestricted) BuildFile.parse(string, false);
    }

    ///////////////////////
    // private constructors
    ///////////////////////

    private BuildFileUnrestricted(final BuildDirectoryUnrestricted directory, final BuildFileNameUnrestricted name)
    {
        super(directory, name);
    }

}
