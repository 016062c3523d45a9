/*
 * Represents the part directive of a build file, one or more part names gathered into a
 * BuildPartNameSet. parse walks the argument list through BuildStmtProductPartDirectiveOptSeq,
 * converts each plain argument with BuildPartName.fromStringOrFail, adds it to a set builder and
 * then rejects an empty result. An unreadable option or an invalid name also fails with a
 * PbException naming file and line. The two newInstance factories take either a ready set or one
 * name wrapped into a one-element set. Instances are immutable, compare and hash by the set, and
 * toString writes the keyword, two tabs and the escaped names separated by spaces.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildPartName;
import de.galberex.xzwo.build.BuildPartNameInvalidException;
import de.galberex.xzwo.build.BuildPartNameSet;
import de.galberex.xzwo.build.parser.BuildParser;

import javax.annotation.Nonnull;

public class BuildStmtProductPartDirective
	implements BuildStmtProductDirective
{
	public static final String KEYWORD = "part";

	/**
	 * @return Returns an instance.
	 */
	public static BuildStmtProductPartDirective newInstance(
			@Nonnull final BuildPartNameSet value
	) {
		return new BuildStmtProductPartDirective(value);
	}

	/**
	 * @return Returns an instance.
	 */
	public static BuildStmtProductPartDirective newInstance(
			@Nonnull final BuildPartName value
	) {
		// A single name is wrapped in a one-element set so every instance holds a set, whichever
		// factory made it.
		final BuildPartNameSet.Builder partSet = BuildPartNameSet.Builder.newInstance();
		partSet.add(value);
		return new BuildStmtProductPartDirective(partSet.build());
	}

	public static BuildStmtProductPartDirective parse(
			@Nonnull final PbStringList argv,
			@Nonnull final BuildFile<?, ?> file,
			final int line
	) throws PbException {
		// Unlike the product directive, every plain argument is accepted and added, so "part a b"
		// collects both a and b.
		final BuildPartNameSet.Builder parts = BuildPartNameSet.Builder.newInstance();
		final BuildStmtProductPartDirectiveOptSeq optSeq = BuildStmtProductPartDirectiveOptSeq.newInstance(argv);
		while (optSeq.hasNext()) {
			final BuildStmtProductPartDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (final PbException e) {
				throw PbException.newInstanceFmt(
						"Getting next option failed. File: '%s', Line: %d",
						file, line
				);
			}
			switch (opt) {
				case OPTION_ARG :
					// OPTION_ARG is the definition's argument-only option, so a plain argument
					// value is expected before get() is called.
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					try {
						parts.add(BuildPartName.fromStringOrFail(optSeq.getArg().get()));
					} catch (final BuildPartNameInvalidException e) {
						throw PbException.newInstanceFmt(
								"Product part is invalid. File: '%s', Line: %d",
								e, file, line
						);
					}
					break;
				default :
					throw new UnimplementedEnumError(opt);
			}
		}
		// A statement with no plain arguments, such as "part" alone, leaves the builder empty and
		// fails here.
		if (parts.isEmpty()) {
			throw PbException.newInstanceFmt(
					"Product part is missing. File: '%s', Line: %d",
					file, line
			);
		} else {
			return new BuildStmtProductPartDirective(parts.build());
		}
	}

	@Override
	public String getKeyword() {
		return KEYWORD;
	}

	/***********************************************************************************************/

	/* f i e l d s */

	@Nonnull
	private final BuildPartNameSet value;

	private BuildStmtProductPartDirective(
			@Nonnull final BuildPartNameSet value
	) {
		// Both factories and parse pass through this check, so value is never null.
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}

	@Nonnull
	public BuildPartNameSet getValue() {
		return this.value;
	}

	/***********************************************************************************************/

	/* d e f a u l t */

	@Override
	public final int hashCode() {
		// Hash and equality use only the part set, so directives listing the same parts are equal.
		return this.value.hashCode();
	}

	@Override
	public final boolean equals(
			final Object obj
	) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof BuildStmtProductPartDirective)) {
			return false;
		} else {
			final BuildStmtProductPartDirective other = (BuildStmtProductPartDirective) obj;
			if (!this.value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(KEYWORD);
		sb.append('\t');
		sb.append('\t');
		// Stays false for the first part so no space precedes it; parts a and b give "part", two
		// tabs, escaped a, a space, escaped b, in the set's iteration order.
		boolean addSpace = false;
		for (final BuildPartName part : this.value) {
			if (addSpace) {
				sb.append(' ');
			}
			sb.append(BuildParser.escape(part.toString()));
			addSpace = true;
		}
		return sb.toString();
	}
}
