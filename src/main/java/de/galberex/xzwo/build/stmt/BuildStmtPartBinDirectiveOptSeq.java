/*
 * Reads a bin directive's argument list as options, using the shared
 * BuildStmtPartBinDirectiveOptDef instance for the option rules.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtPartBinDirectiveOptSeq
    extends PbOptSeq<BuildStmtPartBinDirectiveOpt, BuildStmtPartBinDirectiveOptDef> {

    /**
     * Each call reads a new sequence over argv against that same definition.
     */
    public static de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptSeq newInstance(final PbStringList argv) {
        return new de.galberex.xzwo.build.stmt.BuildStmtPartBinDirectiveOptSeq(argv);
    }

    private BuildStmtPartBinDirectiveOptSeq(final PbStringList argv) {
        super(BuildStmtPartBinDirectiveOptDef.getInstance(), argv, BuildStmtPartBinDirectiveOpt.class);
    }

}
