/*
 * Represents the product directive of a build file, a statement holding exactly one validated
 * product name. parse walks the argument list through BuildStmtProductNameDirectiveOptSeq and
 * converts the single plain argument with BuildProductName.fromStringOrFail. It fails with a
 * PbException carrying the file and line when an option cannot be read, the name is invalid, a
 * second argument follows or no argument is given. Instances are immutable, compare and hash by
 * the name alone, and toString writes them back as the keyword, two tabs and the escaped name.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildProductName;
import de.galberex.xzwo.build.BuildProductNameInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

import javax.annotation.Nonnull;

public class BuildStmtProductNameDirective
	implements BuildStmtProductDirective
{
	public static final String KEYWORD = "product";

	/**
	 * @param value		Must not be {@code null}.
	 * @return Returns an instance.
	 */
	public static BuildStmtProductNameDirective newInstance(
			@Nonnull final BuildProductName value
	) {
		return new BuildStmtProductNameDirective(value);
	}

	public static BuildStmtProductNameDirective parse(
			@Nonnull final PbStringList argv,
			@Nonnull final BuildFile<?, ?> file,
			final int line
	) throws PbException {
		// Null means no argument has been seen yet; the OPTION_ARG case uses it to reject a second
		// argument, and the check after the loop uses it to reject none.
		BuildProductName productName = null;
		final BuildStmtProductNameDirectiveOptSeq optSeq = BuildStmtProductNameDirectiveOptSeq.newInstance(argv);
		while (optSeq.hasNext()) {
			final BuildStmtProductNameDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (final PbException e) {
				// The failure is reported against the file and line of this statement.
				throw PbException.newInstanceFmt(
						"Getting next option failed. File: '%s', Line: %d",
						file, line
				);
			}
			switch (opt) {
				case OPTION_ARG :
					if (productName != null) {
						throw PbException.newInstanceFmt(
								"Product directive expects exactly one argument. File: '%s', Line: %d",
								file, line
						);
					} else {
						// The option definition makes OPTION_ARG its argument-only option, so a
						// plain argument value is expected here; the assertion guards it before
						// get().
						PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
						try {
							// For "product foo bar", foo is stored on the first pass and bar
							// reaches the duplicate check above and fails.
							productName = BuildProductName.fromStringOrFail(optSeq.getArg().get());
						} catch (final BuildProductNameInvalidException e) {
							throw PbException.newInstanceFmt(
									"Product name is invalid. File: '%s', Line: %d",
									e, file, line
							);
						}
					}
					break;
				default :
					// The enum has only OPTION_ARG, so this is reached only if a constant is added
					// without a matching case.
					throw new UnimplementedEnumError(opt);
			}
		}
		if (productName == null) {
			throw PbException.newInstanceFmt(
					"Product name is missing. File: '%s', Line: %d",
					file, line
			);
		} else {
			return new BuildStmtProductNameDirective(productName);
		}
	}

	@Override
	public String getKeyword() {
		return KEYWORD;
	}

	/***********************************************************************************************/

	/* f i e l d s */

	@Nonnull
	private final BuildProductName value;

	private BuildStmtProductNameDirective(
			@Nonnull final BuildProductName value
	) {
		// Both newInstance and parse end here, so every instance holds a non-null name.
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}

	@Nonnull
	public BuildProductName getValue() {
		return this.value;
	}

	/***********************************************************************************************/

	/* d e f a u l t */

	@Override
	public final int hashCode() {
		// Hash and equality depend only on the name, so two directives with equal names are
		// interchangeable as set members or map keys.
		return this.value.hashCode();
	}

	@Override
	public final boolean equals(
			final Object obj
	) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof BuildStmtProductNameDirective)) {
			return false;
		} else {
			final BuildStmtProductNameDirective other = (BuildStmtProductNameDirective) obj;
			if (!this.value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public final String toString() {
		// For name foo this gives "product", two tabs, then foo in the form BuildParser.escape
		// produces.
		return KEYWORD + "\t\t" + BuildParser.escape(this.value.toString());
	}
}
