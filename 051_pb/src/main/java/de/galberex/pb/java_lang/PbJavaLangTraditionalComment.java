/*
 * Lexes a Java traditional comment, slash-star through star-slash, and holds its body text.
 * tryTokenize checks the two opening characters and rewinds the input to its mark if either
 * differs. It then hands off to the tail readers, which append body characters to a shared
 * StringBuilder until the closing star-slash. The stored text excludes both delimiters, and
 * equality, hashing and ordering all use that text.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class PbJavaLangTraditionalComment implements Comparable<PbJavaLangTraditionalComment>,
		PbJavaLangComment {
	public static PbJavaLangTraditionalComment newInstance(String str) {
		PbArguments.checkNotNull(str, "str");
		return new PbJavaLangTraditionalComment(str);
	}

	public static PbOptional<PbJavaLangTraditionalComment> tryTokenize(PbJavaLangLexerInput lexerInput)
			throws PbJavaLangLexerException {
		PbArguments.checkNotNull(lexerInput, "lexerInput");
		// The mark lets both early exits rewind to where tokenizing started, so another token type
		// can try the same input.
		lexerInput.mark();
		char ch = lexerInput.next();
		if (ch != '/') {
			lexerInput.reset();
			return PbOptional.empty();
		}
		ch = lexerInput.next();
		if (ch != '*') {
			lexerInput.reset();
			return PbOptional.empty();
		}
		StringBuilder builder = new StringBuilder();
		tokenizeCommentTail(lexerInput, builder);
		return PbOptional.of(new PbJavaLangTraditionalComment(builder.toString()));
	}

	/**
	 * Reads characters in a loop until a star, then continues with the star production.
	 */
	private static void tokenizeCommentTail(PbJavaLangLexerInput lexerInput, StringBuilder builder)
			throws PbJavaLangLexerException {
		char ch = lexerInput.next();
		while (ch != '*') {
			if (PbJavaLangLexicalUtils.isNotStar(ch)) {
				builder.append(ch);
				ch = lexerInput.next();
			} else {
				throw PbJavaLangLexerException
						.newInstance("Tokenization of \"CommentTail\" production failed. Character: "
								+ ch);
			}
		}
		tokenizeCommentTailStar(lexerInput, ch, builder);
	}

	private static void tokenizeCommentTailStar(PbJavaLangLexerInput lexerInput, char precededChar,
			StringBuilder builder) throws PbJavaLangLexerException {
		while (true) {
			lexerInput.mark();
			char ch = lexerInput.next();
			if (ch == '/') {
				return;
			} else {
				builder.append(precededChar);
				// In a run of stars each earlier star is appended in turn, so only the last star
				// before the slash is left out of the text.
				if (ch == '*') {
					precededChar = ch;
				} else if (PbJavaLangLexicalUtils.isNotStarNotSlash(ch)) {
					builder.append(ch);
					ch = lexerInput.next();
					while (ch != '*') {
						if (!PbJavaLangLexicalUtils.isNotStar(ch)) {
							throw PbJavaLangLexerException
									.newInstance("Tokenization of \"CommentTail\" production failed. Character: "
											+ ch);
						}
						builder.append(ch);
						ch = lexerInput.next();
					}
					precededChar = ch;
				} else {
					throw PbJavaLangLexerException
							.newInstance("Tokenization of \"CommentTailStar\" production failed. Character: "
									+ ch);
				}
			}
		}
	}

	private final String text;

	private PbJavaLangTraditionalComment(String text) {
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
		PbJavaLangTraditionalComment other = (PbJavaLangTraditionalComment) obj;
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
	public final int compareTo(PbJavaLangTraditionalComment other) {
		return text.compareTo(other.text);
	}
}
