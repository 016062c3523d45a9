/*
 * Supplies the require-build directive with an option sequence over its argument list. The
 * sequence is bound to that directive's singleton option definition and its option enum, and
 * instances come only from newInstance.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductRequireBuildDirectiveOptSeq
  extends PbOptSeq<BuildStmtProductRequireBuildDirectiveOpt, BuildStmtProductRequireBuildDirectiveOptDef>
{

  public static BuildStmtProductRequireBuildDirectiveOptSeq newInstance(final PbStringList argv)
  {

    return new BuildStmtProductRequireBuildDirectiveOptSeq(argv);
  }

  private BuildStmtProductRequireBuildDirectiveOptSeq(final PbStringList argv)
  {

    super(BuildStmtProductRequireBuildDirectiveOptDef.getInstance(), argv,
      BuildStmtProductRequireBuildDirectiveOpt.class);
  }

}
