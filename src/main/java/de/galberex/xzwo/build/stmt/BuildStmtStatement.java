/*
 * Turns one build-file line into an optional statement: blank and '#' lines give nothing,
 * bracketed lines become conditions, and other lines are split into words. The first word names a
 * directive, which the caller-supplied ParseDirectiveFunction builds from the remaining words. The
 * splitter accepts printable ASCII and tabs, and handles double quotes and backslash escapes. The
 * file-aware overload adds file and line context to its errors.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbString;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public interface BuildStmtStatement {

	static PbOptional<? extends BuildStmtStatement> parse(
		String line,
		final BuildFile<?, ?> file, final int lineNum,
		final ParseDirectiveFunction<?> parseDirectiveFunction)
		throws
		PbException
	{
		PbArguments.checkNotNull(line, "line");
		PbArguments.checkNotNull(parseDirectiveFunction, "parseDirectiveFunction");

		// Trimming first lets leading whitespace before '#' or '[' still be recognised.
		line = PbString.trim(line);

		if (line.isEmpty() || line.startsWith(Character.toString('#'))) {
			return PbOptional.empty();
		}

		// Both brackets must be present; a line like "[a" falls through to word splitting.
		if (line.startsWith(Character.toString('[')) && line.endsWith(Character.toString(']'))) {
			return PbOptional.of(BuildStmtCondition.parse(line, file, lineNum));
		}

		{
			PbStringList argv = splitArgv(line, file, lineNum);

			if (argv.isEmpty()) {
				return PbOptional.empty();
			}

			final String directive = argv.get(0);
			// The directive word is removed, so argv passed on holds only its arguments.
			argv = argv.subList(1, argv.size());

			return PbOptional.of(parseDirectiveFunction.parse(directive, argv, file, lineNum));
		}
	}

	static PbStringList splitArgv(final String text, final BuildFile<?, ?> file, final int line)
		throws PbException
	{
		PbArguments.checkNotNull(file, "file");
		PbArguments.checkGreater(line, "line", 0, "0");

		try {
			return splitArgv(text);
		}
		catch (final PbException ex) {
			// Keeps the original exception as the cause while adding which file and line failed.
			throw PbException.newInstanceFmt("Splitting statement arguments failed. File: '%s', Line: %d", ex, file, line);
		}
	}

	static PbStringList splitArgv(final String text)
		throws PbException
	{
		PbArguments.checkNotNull(text, "text");

		// cur stays null between words, so null means no word is open and a non-null but empty
		// builder is a real empty argument.
		final PbStringList.Builder vec = PbStringList.Builder.newInstance();
		boolean quote = false;
		StringBuilder cur = null;

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);

			// Applies inside quotes too, so only 0x20 to 0x7E and tab are ever accepted.
			if ((ch < ' ' || ch > '~') && ch != '\t') {
				throw PbException.newInstanceFmt("Character is invalid. Char: %04x", (int)ch);
			}

			if (ch == '"') {
				quote = !quote;

				// Opening a word on a quote is what makes "" produce an empty-string argument.
				if (cur == null) {
					cur = new StringBuilder();
				}

				continue;
			}

			// Inside quotes every character, including backslash and whitespace, is taken
			// literally.
			if (quote) {
				PbAsserts.assertNotNull(cur, "cur");
				cur.append(ch);
				continue;
			}

			if (ch == '\\') {
				if (i == text.length() - 1) {
					throw PbException.newInstance("Escape character at end of line found.");
				}

				ch = text.charAt(++i);

				// Only tab, space, quote and backslash may be escaped; for example say "a b" c\ d
				// splits into say, a b and c d.
				if (ch != '\t' && ch != ' ' && ch != '"' && ch != '\\') {
					throw PbException.newInstanceFmt("Invalid escape sequence '\\%c' found.", (Character)ch);
				}

				if (cur == null) {
					cur = new StringBuilder();
				}

				cur.append(ch);
				continue;
			}

			// unquoted whitespace ends the current argument
			if (ch == '\t' || ch == ' ') {
				if (cur != null) {
					vec.add(cur.toString());
				}
				cur = null;
				continue;
			}

			if (cur == null) {
				cur = new StringBuilder();
			}

			cur.append(ch);
		}

		if (cur != null) {
			vec.add(cur.toString());
		}

		// The last word is still added before this check, but the error discards the result.
		if (quote) {
			throw PbException.newInstance("Unterminated quote found.");
		}

		return vec.build();
	}

	/**
	 * Builds a directive from its name, its arguments, and the source file and line, which are
	 * given for error context.
	 */
	interface ParseDirectiveFunction<DIRECTIVE extends BuildStmtDirective> {

		DIRECTIVE parse(String directive, PbStringList argv, BuildFile<?, ?> file, int line)
			throws
			PbException;
	}
}
