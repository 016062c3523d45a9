/*
 * Creates option sequences over a directive's argument list; each one is bound to the shared
 * BuildStmtPartErrorDirectiveOptDef and to the option enum class.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

/**
 * Option sequence over the arguments of a part error directive.
 */
public final class BuildStmtPartErrorDirectiveOptSeq
        extends PbOptSeq<BuildStmtPartErrorDirectiveOpt, BuildStmtPartErrorDirectiveOptDef> {

    /**
     * Each call returns a new sequence over argv; only the definition is shared between them.
     */
    public static BuildStmtPartErrorDirectiveOptSeq newInstance(final PbStringList argv) {
        return new BuildStmtPartErrorDirectiveOptSeq(argv);
    }

    private BuildStmtPartErrorDirectiveOptSeq(final PbStringList argv) {
        super(BuildStmtPartErrorDirectiveOptDef.getInstance(), argv, BuildStmtPartErrorDirectiveOpt.class);
    }
}
