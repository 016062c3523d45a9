/*
 * Models a dep directive: a set of part names that a build part depends on, taken from one line of
 * a build file. parse walks the line's arguments through BuildStmtPartDepDirectiveOptSeq, turns
 * each argument into a BuildPartName, and collects the names in a BuildPartNameSet builder.
 * toString writes the keyword and the escaped names back in line form. Equality and hashing depend
 * only on the name set.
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
import de.galberex.xzwo.build.BuildPartNameSet;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtPartDepDirective
    implements BuildStmtPartDirective {

    public static final String KEYWORD = "dep";

    public static BuildStmtPartDepDirective newInstance(final BuildPartNameSet value) {
        return new BuildStmtPartDepDirective(value);
    }

    /**
     * Wraps a single name in a one-element set.
     */
    public static BuildStmtPartDepDirective newInstance(final BuildPartName value) {
        final BuildPartNameSet.Builder partSet;
        partSet = BuildPartNameSet.Builder.newInstance();
        partSet.add(value);
        return new BuildStmtPartDepDirective(partSet.build());
    }

    /**
     * Each OPTION_ARG yields one name. An invalid name becomes a PbException carrying the file and
     * line, and a line with no names is rejected. For example, two valid name arguments give a
     * directive holding both.
     */
    public static BuildStmtPartDepDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line)
        throws PbException {

        final BuildPartNameSet.Builder deps;
        deps = BuildPartNameSet.Builder.newInstance();

        final BuildStmtPartDepDirectiveOptSeq optSeq = BuildStmtPartDepDirectiveOptSeq.newInstance(argv);
        while (optSeq.hasNext()) {
            final BuildStmtPartDepDirectiveOpt opt;
            try {
                opt = optSeq.next();
            } catch (final PbException e) {
                // Any failure from next is reported as a PbException that names the file and line.
                throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
            }

            switch (opt) {
                case OPTION_ARG:
                    // An OPTION_ARG comes with its argument text, and this assertion checks it is
                    // present before get().
                    PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
                    try {
                        deps.add(BuildPartName.fromStringOrFail(optSeq.getArg().get()));
                    } catch (final BuildPartNameInvalidException e) {
                        throw PbException.newInstanceFmt("Part dependency is invalid. File: '%s', Line: %d", e, file, line);
                    }
                    // continue skips the throw below. A constant without its own case falls out of
                    // the switch into UnimplementedEnumError.
                    continue;
            }

            throw new UnimplementedEnumError(opt);
        }

        // parse requires at least one name. The newInstance factories do not check for an empty
        // set.
        if (deps.isEmpty()) {
            throw PbException.newInstanceFmt("Part dependency is missing. File: '%s', Line: %d", file, line);
        }

        return new BuildStmtPartDepDirective(deps.build());
    }

    @Override
    public String getKeyword() {
        return KEYWORD;
    }

    private BuildStmtPartDepDirective(final BuildPartNameSet value) {
        super();
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    public BuildPartNameSet getValue() {
        return this.value;
    }

    /**
     * Hash and equality use only the name set, so two directives with equal sets are equal. Making
     * these methods final keeps subclasses from changing that.
     */
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BuildStmtPartDepDirective)) {
            return false;
        }

        final BuildStmtPartDepDirective other;
        other = (BuildStmtPartDepDirective) obj;

        if (!this.value.equals(other.value)) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString() {
        final StringBuilder sb;
        sb = new StringBuilder();

        sb.append(KEYWORD);
        sb.append('\t');
        sb.append('\t');

        // addSpace is false only before the first name, so a space goes between names, never
        // before the first or after the last.
        boolean addSpace;
        addSpace = false;
        for (final BuildPartName dep : this.value) {
            if (addSpace) {
                sb.append(' ');
            }
            sb.append(BuildParser.escape(dep.toString()));
            addSpace = true;
        }

        return sb.toString();
    }

    /**
     * Set once in the constructor after its null check.
     */
    private final BuildPartNameSet value;

}
