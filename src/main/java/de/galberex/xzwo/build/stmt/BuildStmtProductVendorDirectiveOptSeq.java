/*
 * Builds an option sequence over the vendor directive's arguments, wired to the vendor option
 * definition singleton and to the option enum. BuildStmtProductVendorDirective.parse creates one
 * per call and drains it with hasNext and next.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductVendorDirectiveOptSeq
  extends PbOptSeq<BuildStmtProductVendorDirectiveOpt, BuildStmtProductVendorDirectiveOptDef>
{

  public static BuildStmtProductVendorDirectiveOptSeq newInstance(final PbStringList argv)
  {

    return new BuildStmtProductVendorDirectiveOptSeq(argv);
  }

  private BuildStmtProductVendorDirectiveOptSeq(final PbStringList argv)
  {

    super(BuildStmtProductVendorDirectiveOptDef.getInstance(), argv, BuildStmtProductVendorDirectiveOpt.class);
  }

}
