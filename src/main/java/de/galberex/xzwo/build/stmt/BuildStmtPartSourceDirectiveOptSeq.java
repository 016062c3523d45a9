/*
 * Walks a directive's argument list as a sequence of part source options, always interpreting it
 * through the shared BuildStmtPartSourceDirectiveOptDef instance and its option enum.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtPartSourceDirectiveOptSeq
extends PbOptSeq<BuildStmtPartSourceDirectiveOpt, BuildStmtPartSourceDirectiveOptDef> 
{
	public static BuildStmtPartSourceDirectiveOptSeq newInstance(final PbStringList argv) {
		return new BuildStmtPartSourceDirectiveOptSeq(argv);
	}
	
	
	private BuildStmtPartSourceDirectiveOptSeq(final PbStringList argv) {
		super(BuildStmtPartSourceDirectiveOptDef.getInstance(), argv, BuildStmtPartSourceDirectiveOpt.class);
	}
}
