/*
 * Wraps a part description directive's argument list in PbOptSeq, passing the definition from
 * BuildStmtPartDescriptionDirectiveOptDef.getInstance() and the option enum class so callers can
 * step through its options.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class BuildStmtPartDescriptionDirectiveOptSeq
		extends PbOptSeq<BuildStmtPartDescriptionDirectiveOpt, BuildStmtPartDescriptionDirectiveOptDef> {

	public static BuildStmtPartDescriptionDirectiveOptSeq newInstance(final PbStringList argv) {
		return new BuildStmtPartDescriptionDirectiveOptSeq(argv);
	}

	private BuildStmtPartDescriptionDirectiveOptSeq(final PbStringList argv) {
		super(BuildStmtPartDescriptionDirectiveOptDef.getInstance(), argv, BuildStmtPartDescriptionDirectiveOpt.class);
	}

}
