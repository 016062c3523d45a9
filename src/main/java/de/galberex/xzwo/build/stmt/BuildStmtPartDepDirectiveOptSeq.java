/*
 * Creates option sequences over a statement's argument list for the part dependency directive,
 * each using the shared BuildStmtPartDepDirectiveOptDef definition and the
 * BuildStmtPartDepDirectiveOpt enum class.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtPartDepDirectiveOptSeq extends PbOptSeq<
        BuildStmtPartDepDirectiveOpt,
        BuildStmtPartDepDirectiveOptDef> {

    public static BuildStmtPartDepDirectiveOptSeq
    newInstance(final PbStringList argv) {
        return new BuildStmtPartDepDirectiveOptSeq(argv);
    }

    private BuildStmtPartDepDirectiveOptSeq(final PbStringList argv) {
        super(BuildStmtPartDepDirectiveOptDef.getInstance(),
                argv, BuildStmtPartDepDirectiveOpt.class);
    }

}
