/*
 * Binds an argument list to the shared product-version directive option definition and the option
 * enum class through the generic PbOptSeq constructor.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtProductVersionDirectiveOptSeq extends PbOptSeq<BuildStmtProductVersionDirectiveOpt, BuildStmtProductVersionDirectiveOptDef> {

	public static BuildStmtProductVersionDirectiveOptSeq newInstance(final PbStringList argv)
	{
		return new BuildStmtProductVersionDirectiveOptSeq(argv);
	}

	private BuildStmtProductVersionDirectiveOptSeq(final PbStringList argv)
	{
		super(BuildStmtProductVersionDirectiveOptDef.getInstance(), argv, BuildStmtProductVersionDirectiveOpt.class);
	}
}
