/*
 * Holds a part error directive with an optional message. parse accepts zero or one plain argument
 * from the option sequence and stores it as a PbOptional that is empty when none was given; a
 * second argument throws. equals and hashCode delegate to that optional, and toString writes the
 * keyword, two tabs and the escaped message, or the bare keyword.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtPartErrorDirective implements BuildStmtPartDirective {

	public static final String KEYWORD = "error";
	private final PbOptional<String> value;

	public static BuildStmtPartErrorDirective newInstance(final PbOptional<String> value) {
		return new BuildStmtPartErrorDirective(value);
	}

	public static BuildStmtPartErrorDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line) throws PbException {
		// null marks that no argument has been seen yet; it doubles as the duplicate check below
		// and becomes an empty optional at the end.
		String error = null;

		final BuildStmtPartErrorDirectiveOptSeq optSeq = BuildStmtPartErrorDirectiveOptSeq.newInstance(argv);
		while (optSeq.hasNext()) {
			final BuildStmtPartErrorDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (final PbException e) {
				// Any failure to read the next option is rethrown with the file and line of the
				// directive.
				throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
			}

			switch (opt) {
			case OPTION_ARG:
				PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
				// A second argument fails even if it repeats the first, so arguments x x throw
				// rather than collapsing into one.
				if (error != null) {
					throw PbException.newInstanceFmt("Error directive expects exactly up to one argument. File: '%s', Line: %d", file, line);
				}
				error = optSeq.getArg().get();
				break;
			default:
				throw new UnimplementedEnumError(opt);
			}
		}

		return new BuildStmtPartErrorDirective(PbOptional.ofNullable(error));
	}

	@Override
	public String getKeyword() {
		return KEYWORD;
	}

	private BuildStmtPartErrorDirective(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		this.value = value;
	}

	public PbOptional<String> getValue() {
		return this.value;
	}

	@Override
	public final int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BuildStmtPartErrorDirective)) {
			return false;
		}
		final BuildStmtPartErrorDirective other = (BuildStmtPartErrorDirective) obj;
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		if (this.value.isPresent()) {
			return KEYWORD + "\t\t" + BuildParser.escape(this.value.get());
		}

		return KEYWORD;
	}

}
