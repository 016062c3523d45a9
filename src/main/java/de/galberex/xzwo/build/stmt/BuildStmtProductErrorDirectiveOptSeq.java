/*
 * Binds an argument list to the shared product error directive option definition, giving an option
 * sequence over argv whose options are BuildStmtProductErrorDirectiveOpt values.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductErrorDirectiveOptSeq
  extends PbOptSeq<
          BuildStmtProductErrorDirectiveOpt,
          BuildStmtProductErrorDirectiveOptDef> {
  public static BuildStmtProductErrorDirectiveOptSeq newInstance(
    final PbStringList argv) {
    return new BuildStmtProductErrorDirectiveOptSeq(argv);
  }

  private BuildStmtProductErrorDirectiveOptSeq(final PbStringList argv) {
    super(
      BuildStmtProductErrorDirectiveOptDef.getInstance(),
      argv,
      BuildStmtProductErrorDirectiveOpt.class);
  }
}
