package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

/**
 * Iterator over the options of an info directive's argument list, bound to the shared option
 * definition.
 */
public final class BuildStmtInfoDirectiveOptSeq extends PbOptSeq<
        BuildStmtInfoDirectiveOpt,
        BuildStmtInfoDirectiveOptDef> {

    /**
     * Every sequence pairs the given argv with the one shared definition, so all info directives
     * accept exactly the same options.
     */
    public static BuildStmtInfoDirectiveOptSeq
    newInstance(final PbStringList argv) {
        return new BuildStmtInfoDirectiveOptSeq(argv);
    }

    /**
     * The enum class is passed along with argv.
     */
    private BuildStmtInfoDirectiveOptSeq(final PbStringList argv) {
        super(BuildStmtInfoDirectiveOptDef.getInstance(),
                argv, BuildStmtInfoDirectiveOpt.class);
    }

}
