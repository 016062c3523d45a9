/*
 * Dispatches a part statement by its keyword to the matching directive parser, handing each parser
 * the same argument list, build file and line number. Every result shares this interface, which
 * joins the directive and part statement types. An unknown keyword throws a PbException naming the
 * keyword, file and line.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public interface BuildStmtPartDirective extends BuildStmtDirective, BuildStmtPartStatement {

    static BuildStmtPartDirective parse(final String directive, final PbStringList argv, final BuildFile<?, ?> file, final int lineNum) throws PbException {
        // Checked here because a switch over a null String would otherwise throw a
        // NullPointerException without naming the parameter.
        PbArguments.checkNotNull(directive, "directive");

        final BuildStmtPartDirective stmt;

        switch (directive) {
            case "part":
                stmt = BuildStmtPartNameDirective.parse(argv, file, lineNum);
                break;
            case "description":
                stmt = BuildStmtPartDescriptionDirective.parse(argv, file, lineNum);
                break;
            case "dep":
                stmt = BuildStmtPartDepDirective.parse(argv, file, lineNum);
                break;
            case BuildStmtPartDirectoryDirective.KEYWORD:
                stmt = BuildStmtPartDirectoryDirective.parse(argv, file, lineNum);
                break;
            case "source":
                stmt = BuildStmtPartSourceDirective.parse(argv, file, lineNum);
                break;
            case "bin":
                stmt = BuildStmtPartBinDirective.parse(argv, file, lineNum);
                break;
            case "info":
                // The info keyword yields a BuildStmtInfoDirective, which this assignment shows
                // must also implement BuildStmtPartDirective.
                stmt = BuildStmtInfoDirective.parse(argv, file, lineNum);
                break;
            case BuildStmtPartErrorDirective.KEYWORD:
                stmt = BuildStmtPartErrorDirective.parse(argv, file, lineNum);
                break;
            default:
                throw PbException.newInstanceFmt("Part directive is invalid. Directive: '%s', File: '%s', Line: %d", directive, file, lineNum);
        }

        return stmt;
    }

}
