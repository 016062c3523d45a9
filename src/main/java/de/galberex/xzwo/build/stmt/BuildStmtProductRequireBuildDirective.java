/*
 * Represents the product require-build directive, which holds one module version. parse walks the
 * option sequence built from argv and accepts exactly one positional argument. It converts that
 * argument with PbModuleVersion.fromStringOrFail and reports each failure as a PbException naming
 * the file and line. Instances behave as values: equality and hashing follow the version alone,
 * and toString writes the keyword, two tabs and the escaped version.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbModuleVersionInvalidException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductRequireBuildDirective
        implements BuildStmtProductDirective
{
    /**
     * Returned by getKeyword and written first by toString.
     */
    public static final String KEYWORD = "require-build";

    public static BuildStmtProductRequireBuildDirective newInstance(final PbModuleVersion value)
    {
        return new BuildStmtProductRequireBuildDirective(value);
    }

    /**
     * Throws PbException when reading the sequence fails, when the argument is repeated, invalid
     * or absent; file and line only feed the messages.
     */
    public static BuildStmtProductRequireBuildDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line)
            throws PbException
    {
        // Null means no argument seen yet. The loop uses it to catch a second argument, and the
        // check after the loop uses it to catch a missing one.
        PbModuleVersion productRequireBuild = null;

        final BuildStmtProductRequireBuildDirectiveOptSeq optSeq = BuildStmtProductRequireBuildDirectiveOptSeq.newInstance(argv);
        while (optSeq.hasNext()) {
            final BuildStmtProductRequireBuildDirectiveOpt opt;
            try {
                opt = optSeq.next();
            } catch (final PbException e) {
                // Replaces the sequence error with a message that carries the file and line of the
                // directive.
                throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
            }
            switch (opt) {
                case OPTION_ARG:
                    // A second OPTION_ARG fails here, so at most one version is ever kept.
                    if (productRequireBuild != null) {
                        throw PbException.newInstanceFmt("Product require-build directive expects exactly one argument. File: '%s', Line: %d", file, line);
                    }
                    // An OPTION_ARG must come with its argument; assertPresent fails at once if
                    // the sequence ever yields one without it.
                    PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
                    try {
                        productRequireBuild = PbModuleVersion.fromStringOrFail(optSeq.getArg().get());
                    } catch (final PbModuleVersionInvalidException e) {
                        // Here the version exception is passed as the cause, so its own message
                        // travels with the file and line.
                        throw PbException.newInstanceFmt("Product require-build is invalid. File: '%s', Line: %d", e, file, line);
                    }
                break;
                default:
                    // Reached by any constant without a case; OPTION_ARG is the enum's only
                    // constant.
                    throw new UnimplementedEnumError(opt);
            }
        }

        // If no OPTION_ARG arrived, the value is still null and the directive is rejected.
        if (productRequireBuild == null) {
            throw PbException.newInstanceFmt("Product require-build is missing. File: '%s', Line: %d", file, line);
        }

        return new BuildStmtProductRequireBuildDirective(productRequireBuild);
    }

    @Override
    public String getKeyword()
    {
        return KEYWORD;
    }

    /**
     * Enforces a non-null value, so hashCode, equals and toString can use it without checks.
     */
    private BuildStmtProductRequireBuildDirective(final PbModuleVersion value)
    {
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    public PbModuleVersion getValue()
    {
        return value;
    }
    private final PbModuleVersion value;

    /**
     * Final, like equals, so subclasses keep the value-only contract; it agrees with equals
     * because both use only value.
     */
    @Override
    public final int hashCode()
    {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }

        // instanceof also admits subclasses, which then compare by value as well.
        if ( !(obj instanceof BuildStmtProductRequireBuildDirective) ) {
            return false;
        }
        final BuildStmtProductRequireBuildDirective other = (BuildStmtProductRequireBuildDirective) obj;

        if ( !this.value.equals(other.value) ) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString()
    {
        // The version text goes through BuildParser.escape before it is joined to the keyword.
        return KEYWORD + "\t\t" + BuildParser.escape(this.value.toString());
    }
}
