/*
 * Lexes a maximal run of white-space characters into one token whose text is the run itself;
 * equality, hashing and ordering go by that text.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class PbJavaLangWhiteSpace implements Comparable<PbJavaLangWhiteSpace>, PbJavaLangInputElement {
	public static PbJavaLangWhiteSpace newInstance(String str) {
		PbArguments.checkNotNull(str, "str");
		return new PbJavaLangWhiteSpace(str);
	}

	public static PbOptional<PbJavaLangWhiteSpace> tryTokenize(PbJavaLangLexerInput lexerInput)
			throws PbJavaLangLexerException {
		PbArguments.checkNotNull(lexerInput, "lexerInput");
		lexerInput.mark();
		char ch = lexerInput.next();
		if (!PbJavaLangLexicalUtils.isWhiteSpace(ch)) {
			lexerInput.reset();
			return PbOptional.empty();
		}
		StringBuilder builder = new StringBuilder();
		do {
			builder.append(ch);
			// Marking before each read lets the reset after the loop rewind over the first
			// non-white-space character. For input of two spaces then x, the token is the two
			// spaces and x is read next.
			lexerInput.mark();
			try {
				ch = lexerInput.next();
			} catch (PbJavaLangLexerException e) {
				break;
			}
		} while (PbJavaLangLexicalUtils.isWhiteSpace(ch));
		lexerInput.reset();
		return PbOptional.of(new PbJavaLangWhiteSpace(builder.toString()));
	}

	private final String text;

	private PbJavaLangWhiteSpace(String text) {
		this.text = text;
	}

	@Override
	public final int hashCode() {
		return text.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PbJavaLangWhiteSpace other = (PbJavaLangWhiteSpace) obj;
		if (!text.equals(other.text)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return text;
	}

	@Override
	public final int compareTo(PbJavaLangWhiteSpace other) {
		return text.compareTo(other.text);
	}
}
