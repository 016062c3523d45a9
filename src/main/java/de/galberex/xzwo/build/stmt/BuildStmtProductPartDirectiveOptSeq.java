/*
 * Wraps an argument list in an option sequence read against the shared part-directive definition;
 * newInstance is the only way to create one.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductPartDirectiveOptSeq
        extends PbOptSeq<BuildStmtProductPartDirectiveOpt, BuildStmtProductPartDirectiveOptDef>
{
    public static BuildStmtProductPartDirectiveOptSeq newInstance(final PbStringList argv)
    {
        return new BuildStmtProductPartDirectiveOptSeq(argv);
    }

    private BuildStmtProductPartDirectiveOptSeq(final PbStringList argv)
    {
        // The enum class is passed alongside the definition and argv.
        super(BuildStmtProductPartDirectiveOptDef.getInstance(), argv, BuildStmtProductPartDirectiveOpt.class);
    }
}
