package de.galberex.xzwo.build;

import de.galberex.pb.PbParsingException;

/**
 * Build file with restricted directory and restricted file name.<br>
 * <br>
 * See {@link BuildFile BuildFile} for further information.
 *
 */
public final class BuildFileRestricted extends BuildFile<BuildDirectoryRestricted, BuildFileNameRestricted> {

    ///////////////////////
    // public constructors
    ///////////////////////

    /**
     * Constructs a new {@link BuildFileRestricted BuildFileRestricted}.
     *
     * @param directory The build directory.
     * @param name The build file name.
     * @return The {@link BuildFileRestricted BuildFileRestricted}.
     */
    public static BuildFileRestricted newInstance(final BuildDirectoryRestricted directory, final BuildFileNameRestricted name)
    {
        // Both parts are already validated types, so no further checks are done here.
        return new BuildFileRestricted(directory, name);
    }

    ////////////////////////
    // public static utils
    ////////////////////////

    /**
     * Converts a string in form of {@code directory + buildFile.fileSeparator() + name} into a {@link BuildFileRestricted BuildFileRestricted}.
     *
     * @param string The string.
     * @return The {@link BuildFileRestricted BuildFileRestricted} if the given {@code string} is a valid directory and file name.
     * @throws NullPointerException If the {@code string} was <code>null</code>.
     * @throws PbParsingException If the {@code string} cannot be parsed.
     */
    public static BuildFileRestricted parse(final String string) throws PbParsingException
    {
        // The true flag selects restricted parsing; the cast relies on BuildFile.parse returning a
        // BuildFileRestricted for that flag, otherwise a ClassCastException is thrown.
        return (BuildFileRestricted) BuildFile.parse(string, true);
    }

    ///////////////////////
    // private constructors
    ///////////////////////

    private BuildFileRestricted(final BuildDirectoryRestricted directory, final BuildFileNameRestricted name)
    {
        super(directory, name);
    }

}
