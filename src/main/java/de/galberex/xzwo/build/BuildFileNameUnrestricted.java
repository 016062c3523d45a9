package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * A {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.
 *
 */
public final class BuildFileNameUnrestricted extends BuildFileName {

    ////////////////////////////////////////
    // public constructors, factories ...
    ////////////////////////////////////////

    /**
     * Constructs a new {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} from a string.<br>
     * <br>
     * <br>
     * See also: {@link BuildFileNameUnrestricted#isOk(String) BuildFileNameUnrestricted.isOk(String)}
     *
     * @param fileName The file name.
     * @return The {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.
     * @throws IllegalArgumentException If the provided {@code fileName} was invalid.
     * @throws NullPointerException If the provided {@code fileName} was <code>null</code>.
     */
    public static BuildFileNameUnrestricted newInstance(final String fileName)
    {
        // The checked conversion exception is wrapped so callers using newInstance only need to
        // handle an unchecked IllegalArgumentException.
        try {
            return fromStringOrFail(fileName);
        } catch (final BuildFileNameUnrestrictedInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Converts a string into a {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.<br>
     * <br>
     * See also: {@link BuildFileNameUnrestricted#isOk(String) BuildFileNameUnrestricted.isOk(String)}
     *
     * @param fileName The file name.
     * @return A {@link PbOptional PbOptional} with a {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} if the provided {@code fileName} was
     *         valid, or otherwise an empty {@link PbOptional PbOptional}.
     * @throws NullPointerException If the provided {@code fileName} was <code>null</code>.
     */
    public static PbOptional<BuildFileNameUnrestricted> fromString(final String fileName)
    {
        PbArguments.checkNotNull(fileName, "fileName");
        // Invalid input gives an empty optional instead of an exception; use fromStringOrFail when
        // the reason is needed.
        if (isOk(fileName)) {
            return PbOptional.of(new BuildFileNameUnrestricted(fileName));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.
     *
     * @param fileName The file name.
     * @return A {@link PbOptional PbOptional} with a {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} if the provided {@code fileName} was
     *         valid, or otherwise an empty {@link PbOptional PbOptional}.
     * @throws NullPointerException If the provided {@code fileName} was <code>null</code>.
     */
    public static PbOptional<BuildFileNameUnrestricted> fromString(final PbOptional<String> fileName)
    {
        PbArguments.checkNotNull(fileName, "fileName");
        // An empty input optional maps to an empty result, not to a failure.
        if (fileName.isPresent()) {
            return fromString(fileName.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string into a {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.
     *
     * @param fileName The file name.
     * @return The {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}.
     * @throws BuildFileNameUnrestrictedInvalidException If the provided {@code fileName} was invalid.
     * @throws NullPointerException If the provided {@code fileName} was <code>null</code>.
     */
    public static BuildFileNameUnrestricted fromStringOrFail(final String fileName) throws BuildFileNameUnrestrictedInvalidException
    {
        PbArguments.checkNotNull(fileName, "fileName");
        // Validation happens before construction, so every instance holds a string that passed
        // isOk.
        if (!isOk(fileName)) {
            throw BuildFileNameUnrestrictedInvalidException.newInstance(fileName);
        } else {
            return new BuildFileNameUnrestricted(fileName);
        }
    }

    ////////////////////////////////
    // public validation utils ...
    ////////////////////////////////

    /**
     * Checks if a string is a valid {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} string.<br>
     * <br>
     * The first character must not be a dash character (<code>'-'</code>).<br>
     * <br>
     * A build file name must match the following {@link String String} {@link Pattern Pattern}:<br>
     * <br>
     * <code>[a-zA-Z0-9()+\-.=@\[\]_{}~ ]+</code><br>
     * <br>
     * See also: {@link BuildFileNameUnrestricted BuildFileNameUnrestricted}
     *
     * @param fileName The file name.
     * @return <code>true</code> If the file name is a valid {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} string, otherwise
     *         <code>false</code>.
     * @throws NullPointerException If the provided {@code fileName} was <code>null</code>.
     */
    public static boolean isOk(final String fileName)
    {
        PbArguments.checkNotNull(fileName, "fileName");
        int len;
        char ch;
        boolean special;
        // An empty name is rejected; the length is kept for the loop below.
        if ((len = fileName.length()) == 0) {
            return false;
        } else {
            // A leading dash is rejected even though a dash is allowed elsewhere in the name.
            if (fileName.charAt(0) == '-') {
                return false;
            }
            // Starting with special set rejects a leading space. Example: " a" fails, "a b"
            // passes.
            special = true;
            for (int i = 0; i < len; ++i) {
                ch = fileName.charAt(i);
                if (!(ch >= 'a' && ch <= 'z') && !(ch >= 'A' && ch <= 'Z') && !(ch >= '0' && ch <= '9') && ch != '(' && ch != ')' && ch != '+' && ch != '-'
                        && ch != '.' && ch != '=' && ch != '@' && ch != '[' && ch != ']' && ch != '_' && ch != '{' && ch != '}' && ch != '~') {
                    // A space is the only allowed character outside the allowed set, and only
                    // after a non-space. Example: "a  b" fails at the second space.
                    if (ch != ' ') {
                        return false;
                    } else if (special) {
                        return false;
                    } else {
                        special = true;
                    }
                } else {
                    special = false;
                }
            }
            // A trailing space leaves special set, so "ab " is rejected. The pattern in the doc
            // comment alone does not show these space rules.
            if (special) {
                return false;
            }
        }
        return true;
    }

    ///////////////////////
    // private constructors
    ///////////////////////

    private BuildFileNameUnrestricted(final String fileName)
    {
        super(fileName);
    }

}
