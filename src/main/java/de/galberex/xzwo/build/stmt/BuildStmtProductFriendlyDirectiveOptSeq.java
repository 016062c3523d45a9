/*
 * Builds an option sequence over a friendly directive's argument list, bound to the one definition
 * that BuildStmtProductFriendlyDirectiveOptDef.getInstance() returns and to the
 * BuildStmtProductFriendlyDirectiveOpt constants.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

import javax.annotation.Nonnull;

public final class BuildStmtProductFriendlyDirectiveOptSeq
	extends PbOptSeq<BuildStmtProductFriendlyDirectiveOpt, BuildStmtProductFriendlyDirectiveOptDef>
{
	public static BuildStmtProductFriendlyDirectiveOptSeq newInstance(@Nonnull final PbStringList argv) {
		return new BuildStmtProductFriendlyDirectiveOptSeq(argv);
	}

	private BuildStmtProductFriendlyDirectiveOptSeq(
			@Nonnull final PbStringList argv
	) {
		// The enum class is passed along with the definition so the base sequence can report
		// tokens as constants of that enum.
		super(BuildStmtProductFriendlyDirectiveOptDef.getInstance(), argv, BuildStmtProductFriendlyDirectiveOpt.class);
	}

}
