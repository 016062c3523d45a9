/*
 * Holds the text of a part description directive and parses it from one statement's arguments.
 * parse walks the arguments with BuildStmtPartDescriptionDirectiveOptSeq and accepts exactly one
 * plain argument. It converts that argument with BuildPartDescription.fromStringOrFail and reports
 * each problem as a PbException naming the file and line. Each instance holds one final, non-null
 * description, and equality, hashing and text output all derive from it.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildPartDescription;
import de.galberex.xzwo.build.BuildPartDescriptionInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtPartDescriptionDirective
implements BuildStmtPartDirective {

    public static final String KEYWORD = "description";

    public static BuildStmtPartDescriptionDirective newInstance(
            final BuildPartDescription value) {
        return new BuildStmtPartDescriptionDirective(value);
    }

    /**
     * Each OPTION_ARG fills partDescription once. A second one fails with the exactly-one-argument
     * message, and a sequence that yields no OPTION_ARG fails after the loop with the
     * missing-description message. For example, two plain arguments fail on the second, and a
     * single valid argument returns a directive holding it.
     */
    public static BuildStmtPartDescriptionDirective parse(
            final PbStringList argv,
            final BuildFile<?, ?> file,
            final int line) throws PbException {

        // Null means no argument has been seen yet; both the duplicate check in the loop and the
        // missing check after it rely on this.
        BuildPartDescription partDescription = null;

        final BuildStmtPartDescriptionDirectiveOptSeq optSeq =
                BuildStmtPartDescriptionDirectiveOptSeq.newInstance(argv);
        while (optSeq.hasNext()) {
            final BuildStmtPartDescriptionDirectiveOpt opt;
            try {
                // A failure from the sequence is reported with a new message that gives the file
                // and line.
                opt = optSeq.next();
            } catch (final PbException exn) {
                throw PbException.newInstanceFmt(
                        "Getting next option failed." +
                                " File: '%s', Line: %d",
                        file, line);
            }
            switch (opt) {
                case OPTION_ARG:
                    if (partDescription != null) {
                        throw PbException.newInstanceFmt(
                                "Description directive expects" +
                                        " exactly one argument." +
                                        " File: '%s', Line: %d",
                                file, line);
                    }
                    // An OPTION_ARG must come with its argument text, and this assertion guards
                    // the get() call below.
                    PbAsserts.assertPresent(
                            optSeq.getArg(), "optSeq.getArg()");
                    try {
                        // A BuildPartDescriptionInvalidException from the conversion is rethrown
                        // as a PbException, with the exception handed to the formatter along with
                        // the file and line.
                        partDescription =
                                BuildPartDescription.
                                        fromStringOrFail(
                                                optSeq.getArg().get());
                    } catch (final BuildPartDescriptionInvalidException exn) {
                        throw PbException.newInstanceFmt(
                                "Description is invalid." +
                                        " File: '%s', Line: %d",
                                exn, file, line);
                    }
                    break;
                // An enum constant with no case here fails with UnimplementedEnumError instead of
                // being ignored.
                default:
                    throw new UnimplementedEnumError(opt);
            }
        }

        // Reached when the loop ended without any OPTION_ARG, for example when the sequence yields
        // nothing.
        if (partDescription == null) {
            throw PbException.newInstanceFmt(
                    "Description is missing." +
                            " File: '%s', Line: %d",
                    file, line);
        }

        return new BuildStmtPartDescriptionDirective(partDescription);
    }

    @Override
    public String getKeyword() {
        return KEYWORD;
    }

    /**
     * Private, so instances come only from newInstance and parse. Null is rejected here so that
     * hashCode, equals and toString can use value without checks.
     */
    private BuildStmtPartDescriptionDirective(
            final BuildPartDescription value) {
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    private final BuildPartDescription value;

    public BuildPartDescription getValue() {
        return value;
    }

    /**
     * Made final along with equals, so subclasses cannot break the rule that equal descriptions
     * give equal hashes.
     */
    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BuildStmtPartDescriptionDirective)) return false;

        final BuildStmtPartDescriptionDirective other =
                (BuildStmtPartDescriptionDirective) obj;

        if (!value.equals(other.value)) return false;

        return true;
    }

    /**
     * Renders the keyword, a tab, then the description passed through BuildParser.escape.
     */
    @Override
    public final String toString() {
        return KEYWORD + '\t' +
                BuildParser.escape(value.toString());
    }

}
