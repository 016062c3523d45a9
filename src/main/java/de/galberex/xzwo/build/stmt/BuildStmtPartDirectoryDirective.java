/*
 * Holds a parsed part directory directive: one or more build directories plus a flag allowing
 * unrestricted names. parse walks the option sequence, turning the unrestricted option into the
 * flag and each plain argument into a directory, then rejects an empty result; the two factories
 * build the same value directly from given directories. Equality and the cached hash cover both
 * fields, and toString writes the keyword, the flag and the escaped directories back as text.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildDirectory;
import de.galberex.xzwo.build.BuildDirectorySet;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtPartDirectoryDirective implements BuildStmtPartDirective {

	public static final String KEYWORD = "directory";
	private final boolean unrestricted;
	private final BuildDirectorySet value;
	/**
	 * Lazily computed hash where 0 means not yet computed, so a value whose hash really is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	/**
	 * Wraps the single directory in a one-element set so both factories share the set-based
	 * constructor.
	 */
	public static BuildStmtPartDirectoryDirective newInstance(final boolean unrestricted, final BuildDirectory<?, ?, ?> value) {
		final BuildDirectorySet.Builder directories = BuildDirectorySet.Builder.newInstance();
		directories.add(value);

		return new BuildStmtPartDirectoryDirective(unrestricted, directories.build());
	}

	public static BuildStmtPartDirectoryDirective newInstance(final boolean unrestricted, final BuildDirectorySet value) {
		return new BuildStmtPartDirectoryDirective(unrestricted, value);
	}

	public static BuildStmtPartDirectoryDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line) throws PbException {
		final BuildDirectorySet.Builder dirs = BuildDirectorySet.Builder.newInstance();
		boolean unrestricted = false;

		final BuildStmtPartDirectoryDirectiveOptSeq optSeq = BuildStmtPartDirectoryDirectiveOptSeq.newInstance(argv);
		while (optSeq.hasNext()) {
			final BuildStmtPartDirectoryDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (final PbException e) {
				throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
			}

			switch (opt) {
			case OPTION_UNRESTRICTED:
				unrestricted = true;
				break;
			case OPTION_ARG:
				PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
				final String dirStr = optSeq.getArg().get();

				try {
					// The second argument is !unrestricted at the moment each directory arrives,
					// so order matters: if options arrive as a, unrestricted, b, then a is parsed
					// with true and b with false, and the directive is still marked unrestricted.
					dirs.add(BuildDirectory.parse(dirStr, !unrestricted));
				} catch (final PbParsingException e) {
					throw PbException.newInstanceFmt("Directory name '%s' is invalid. File: '%s', Line: %d", e, dirStr, file, line);
				}

				break;
			default:
				throw new UnimplementedEnumError(opt);
			}
		}

		// An unrestricted option alone is not enough; at least one directory argument is required.
		if (dirs.isEmpty()) {
			throw PbException.newInstanceFmt("Directory name is missing. File: '%s', Line: %d", file, line);
		}

		return new BuildStmtPartDirectoryDirective(unrestricted, dirs.build());
	}

	@Override
	public String getKeyword() {
		return KEYWORD;
	}

	private BuildStmtPartDirectoryDirective(final boolean unrestricted, final BuildDirectorySet value) {
		PbArguments.checkNotNull(value, "value");

		this.unrestricted = unrestricted;
		this.value = value;
	}

	public boolean isUnrestricted() {
		return this.unrestricted;
	}

	public BuildDirectorySet getValue() {
		return this.value;
	}

	@Override
	public final int hashCode() {
		int result = this.hash;
		if (result == 0) {
			// Computes 31 * (31 + Booleans.hashCode(unrestricted)) + value.hashCode(), covering
			// the same fields that equals compares.
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(this.unrestricted);
			result = prime * result + this.value.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BuildStmtPartDirectoryDirective)) {
			return false;
		}
		final BuildStmtPartDirectoryDirective other = (BuildStmtPartDirectoryDirective) obj;
		if (this.unrestricted != other.unrestricted) {
			return false;
		}
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append(KEYWORD);
		sb.append("\t");

		if (this.unrestricted) {
			sb.append("--unrestricted");
			sb.append(" ");
		}

		// The separator starts empty and becomes a single space after the first directory, so
		// names are space-separated with no leading or trailing blank.
		String whitespace = "";

		for (final BuildDirectory<?, ?, ?> dir : this.value) {
			sb.append(whitespace);
			sb.append(BuildParser.escape(dir.toString()));

			whitespace = " ";
		}

		return sb.toString();
	}

}
