/*
 * Wraps a directory directive's argument list in PbOptSeq with the definition from
 * BuildStmtPartDirectoryDirectiveOptDef.getInstance() and the option enum class; parse steps
 * through it with hasNext, next and getArg.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtPartDirectoryDirectiveOptSeq
		extends PbOptSeq<BuildStmtPartDirectoryDirectiveOpt, BuildStmtPartDirectoryDirectiveOptDef> {

	public static BuildStmtPartDirectoryDirectiveOptSeq newInstance(final PbStringList argv) {
		return new BuildStmtPartDirectoryDirectiveOptSeq(argv);
	}

	private BuildStmtPartDirectoryDirectiveOptSeq(final PbStringList argv) {
		super(BuildStmtPartDirectoryDirectiveOptDef.getInstance(), argv, BuildStmtPartDirectoryDirectiveOpt.class);
	}

}
