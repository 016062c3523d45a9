/*
 * Holds the part name given by a part directive and parses it from that directive's arguments.
 * parse walks a BuildStmtPartNameDirectiveOptSeq over argv and accepts exactly one plain argument,
 * turning it into a BuildPartName. It reports every failure as a PbException naming the file and
 * line. Equality, hashing and toString depend only on the name, and toString writes the directive
 * back out.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildPartName;
import de.galberex.xzwo.build.BuildPartNameInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

/**
 * <p>
 * Example: {@code part source}
 * </p>
 */
public class BuildStmtPartNameDirective
        implements BuildStmtPartDirective {

    /**
     * Returned by getKeyword and written as the first word of toString.
     */
    public static final String KEYWORD = "part";

    /**
     * Never null: the constructor checks it, and parse constructs only after a name was found.
     */
    private final BuildPartName value;

    public static BuildStmtPartNameDirective newInstance(final BuildPartName value) {
        return new BuildStmtPartNameDirective(value);
    }

    /**
     * Examples: argv [source] gives a directive for source; [] fails with part name is missing;
     * [a, b] fails on the second argument; a string BuildPartName rejects fails as invalid,
     * passing the caught exception along.
     */
    public static BuildStmtPartNameDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line)
            throws PbException {
        BuildPartName partName = null;

        final BuildStmtPartNameDirectiveOptSeq optSeq = BuildStmtPartNameDirectiveOptSeq.newInstance(argv);

        while (optSeq.hasNext()) {
            final BuildStmtPartNameDirectiveOpt opt;
            try {
                opt = optSeq.next();
            } catch (PbException e) {
                throw PbException.newInstanceFmt(
                        "Getting next option failed. File: '%s', Line: %d",
                        file, line);
            }

            switch (opt) {
            case OPTION_ARG: {
                if (partName != null) {
                    throw PbException.newInstanceFmt("Part directive expects exactly one argument. File: '%s', Line: %d", file, line);
                }

                // Checks that getArg is present before get() is called on it.
                PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");

                try {
                    partName = BuildPartName.fromStringOrFail(optSeq.getArg().get());
                } catch (BuildPartNameInvalidException e) {
                    throw PbException.newInstanceFmt(
                            "Part name is invalid. File: '%s', Line: %d",
                            e, file, line);
                }

                break;
            }
            // BuildStmtPartNameDirectiveOpt declares only OPTION_ARG, so any value added later
            // needs its own case here.
            default: {
                throw new UnimplementedEnumError(opt);
            }
            }
        }

        // Reached with a null name when argv yields no option at all, because the loop body never
        // ran.
        if (partName == null) {
            throw PbException.newInstanceFmt("Part name is missing. File: '%s', Line: %d", file, line);
        }

        return new BuildStmtPartNameDirective(partName);
    }

    @Override
    public String getKeyword() {
        return KEYWORD;
    }

    private BuildStmtPartNameDirective(final BuildPartName value) {
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }
    
    public BuildPartName getValue() {
    	return value;
    }

    /**
     * Both hashCode and equals are final and use only value, so equal directives always share a
     * hash code.
     */
    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses instanceof rather than a class comparison, so a subclass instance with the same
        // name counts as equal.
        if (!(obj instanceof BuildStmtPartNameDirective)) {
            return false;
        }

        final BuildStmtPartNameDirective other = (BuildStmtPartNameDirective) obj;

        if (!value.equals(other.value)) {
            return false;
        }

        return true;
    }

    /**
     * For value source, this gives part, two tabs, then source as returned by BuildParser.escape.
     */
    @Override
    public final String toString() {
        return KEYWORD + "\t\t" + BuildParser.escape(value.toString());
    }

}
