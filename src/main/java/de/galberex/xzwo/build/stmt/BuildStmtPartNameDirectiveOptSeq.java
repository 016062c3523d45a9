/*
 * Creates option sequences over a part name directive's argument list; each one is bound to the
 * shared BuildStmtPartNameDirectiveOptDef and the option enum class.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

/**
 * Option sequence over the arguments of a part name directive.
 */
public final class BuildStmtPartNameDirectiveOptSeq
        extends PbOptSeq<BuildStmtPartNameDirectiveOpt, BuildStmtPartNameDirectiveOptDef> {

    /**
     * Each call returns a new sequence over argv; parse creates one per directive, while the
     * definition is shared.
     */
    public static BuildStmtPartNameDirectiveOptSeq newInstance(final PbStringList argv) {
        return new BuildStmtPartNameDirectiveOptSeq(argv);
    }

    private BuildStmtPartNameDirectiveOptSeq(final PbStringList argv) {
        super(BuildStmtPartNameDirectiveOptDef.getInstance(), argv, BuildStmtPartNameDirectiveOpt.class);
    }
}
