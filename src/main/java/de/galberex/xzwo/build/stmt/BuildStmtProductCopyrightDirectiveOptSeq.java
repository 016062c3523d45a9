package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductCopyrightDirectiveOptSeq
  extends PbOptSeq< BuildStmtProductCopyrightDirectiveOpt,
                    BuildStmtProductCopyrightDirectiveOptDef > {
  /**
   * Each call creates a new sequence over the given arguments; the definition it uses is shared.
   */
  public static BuildStmtProductCopyrightDirectiveOptSeq newInstance(final PbStringList p_argv) {
    return new BuildStmtProductCopyrightDirectiveOptSeq(p_argv);
  }

  private BuildStmtProductCopyrightDirectiveOptSeq(final PbStringList p_argv) {
    super(BuildStmtProductCopyrightDirectiveOptDef.getInstance(), p_argv, BuildStmtProductCopyrightDirectiveOpt.class);
  }
}
