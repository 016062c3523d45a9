package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

import javax.annotation.Nonnull;

/**
 * Iterates the arguments of a product directive using the shared product option definition.
 */
public final class BuildStmtProductNameDirectiveOptSeq
	extends PbOptSeq<BuildStmtProductNameDirectiveOpt, BuildStmtProductNameDirectiveOptDef>
{

	/**
	 * @param argv
	 *            Must not be {@code null}.
	 * @return Returns an instance.
	 */
	@Nonnull
	public static BuildStmtProductNameDirectiveOptSeq newInstance(
			@Nonnull final PbStringList argv
	) {
		// The argument list must not be null; each call gives a new sequence with its own
		// position.
		return new BuildStmtProductNameDirectiveOptSeq(argv);
	}

	/**
	 * @param argv
	 *            Must not be {@code null}.
	 */
	private BuildStmtProductNameDirectiveOptSeq(
			@Nonnull final PbStringList argv
	) {
		// The enum class is handed to the base sequence along with the shared definition.
		super(BuildStmtProductNameDirectiveOptDef.getInstance(), argv, BuildStmtProductNameDirectiveOpt.class);
	}

}
