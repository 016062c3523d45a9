/*
 * Rewrites and validates strings against hand-written Unicode tables. The two mapping passes build
 * a new string only when a listed UTF-16 unit occurs, and NFKC normalization is passed straight
 * through to PbStrings. The scanning checks stop at the first match. Checks whose tables reach
 * above 0xFFFF walk code points through PbCodePointIterator, while those whose tables sit wholly
 * below it index char by char. Several tables overlap (U+200B, U+200C, U+200D, U+2060, U+FEFF,
 * U+206A to U+206F, U+FFF9 to U+FFFC), so the order in which a caller chains mappings and checks
 * decides which step removes or reports such a character. Null is rejected by an explicit argument
 * check in some methods, while in others it rests on the iterator.
 */
package de.galberex.coding.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbStrings;

/**
 * Static checks and mappings for stringprep profiles (RFC 3454). Each prohibit and check method
 * returns true when the input passes, meaning none of its listed characters occur, and false as
 * soon as one is found. Map methods return the input object itself when nothing changed, so
 * callers may compare by reference. A profile decides which steps it chains and in what order;
 * this class holds no state.
 */
public final class Rfc3454Stringprep {

	/**
	 * NFKC normalization is delegated to Strings.normalizeNfkc. Null handling and the Unicode
	 * version used are whatever that method provides.
	 */
	public static String normalizationNfkc(String source) {
		return PbStrings.normalizeNfkc(source);
	}
	
	public static String mapSpaceNonAsciiToSpace(String source) {
		PbArguments.checkNotNull(source, "source");
		// Set on the first replacement and never cleared; it alone decides between the builder
		// content and the original reference at the end.
		boolean modified = false;
		// Capacity equals the input length because this mapping never grows or shrinks the text.
		StringBuilder dest = new StringBuilder(source.length());
		// Runs per UTF-16 unit. That is enough because every listed space is a single unit below
		// 0x10000, and surrogate units are copied through the default branch unchanged.
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			switch (ch) {
				case '\u00A0':    //     NO-BREAK SPACE
				case '\u1680':    // OGHAM SPACE MARK
				case '\u2000':    // EN QUAD
				case '\u2001':    // EM QUAD
				case '\u2002':    // EN SPACE
				case '\u2003':    // EM SPACE
				case '\u2004':    // THREE-PER-EM SPACE
				case '\u2005':    // FOUR-PER-EM SPACE
				case '\u2006':    // SIX-PER-EM SPACE
				case '\u2007':    // FIGURE SPACE
				case '\u2008':    // PUNCTUATION SPACE
				case '\u2009':    // THIN SPACE
				case '\u200A':    // HAIR SPACE
				case '\u200B':    // ZERO WIDTH SPACE
				case '\u202F':    // NARROW NO-BREAK SPACE
				case '\u205F':    // MEDIUM MATHEMATICAL SPACE
				case '\u3000':    // IDEOGRAPHIC SPACE
					dest.append(' ');
					modified = true;
					break;
				default:
					// Everything else is copied as is, including the ASCII space itself, so "a b"
					// leaves modified false.
					dest.append(ch);
			}
		}
		// Returns the same object when no space was replaced, avoiding a second string with equal
		// content.
		return modified ? dest.toString() : source;
	}
	
	public static String mapToNothing(String source) {
		PbArguments.checkNotNull(source, "source");
		boolean modified = false;
		// Sized to the input length, which is an upper bound because this pass only ever drops
		// units.
		StringBuilder dest = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			switch (ch) {
				case '\u00AD':    // SOFT HYPHEN
				case '\u034F':    // COMBINING GRAPHEME JOINER
				case '\u1806':    // MONGOLIAN TODO SOFT HYPHEN
				case '\u180B':    // MONGOLIAN FREE VARIATION SELECTOR ONE
				case '\u180C':    // MONGOLIAN FREE VARIATION SELECTOR TWO
				case '\u180D':    // MONGOLIAN FREE VARIATION SELECTOR THREE
				case '\u200B':    // ZERO WIDTH SPACE
				case '\u200C':    // ZERO WIDTH NON-JOINER
				case '\u200D':    // ZERO WIDTH JOINER
				case '\u2060':    // WORD JOINER
				case '\uFE00':    // VARIATION SELECTOR-1
				case '\uFE01':    // VARIATION SELECTOR-2
				case '\uFE02':    // VARIATION SELECTOR-3
				case '\uFE03':    // VARIATION SELECTOR-4
				case '\uFE04':    // VARIATION SELECTOR-5
				case '\uFE05':    // VARIATION SELECTOR-6
				case '\uFE06':    // VARIATION SELECTOR-7
				case '\uFE07':    // VARIATION SELECTOR-8
				case '\uFE08':    // VARIATION SELECTOR-9
				case '\uFE09':    // VARIATION SELECTOR-10
				case '\uFE0A':    // VARIATION SELECTOR-11
				case '\uFE0B':    // VARIATION SELECTOR-12
				case '\uFE0C':    // VARIATION SELECTOR-13
				case '\uFE0D':    // VARIATION SELECTOR-14
				case '\uFE0E':    // VARIATION SELECTOR-15
				case '\uFE0F':    // VARIATION SELECTOR-16
				case '\uFEFF':    // ZERO WIDTH NO-BREAK SPACE
					// Flags the change but appends nothing, which is what removes the character.
					modified = true;
					break;
				default:
					// Units that are not listed, surrogate halves included, are appended unchanged
					// and keep their relative order.
					dest.append(ch);
			}
		}
		// Same object back when nothing was removed; a string that contains only removable
		// characters becomes the empty string.
		return modified ? dest.toString() : source;
	}
	
	/**
	 * True only when the input contains neither an ASCII space nor a listed non-ASCII space. The
	 * ASCII scan runs first, so a null input is rejected there.
	 */
	public static boolean prohibitSpace(String source) {
		if (!prohibitSpaceAscii(source) || !prohibitSpaceNonAscii(source)) return false;
		return true;
	}
	
	/**
	 * Looks only for U+0020. Tab, newline and other whitespace controls are left to
	 * prohibitControlAscii.
	 */
	public static boolean prohibitSpaceAscii(String source) {
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			// Returns at the first U+0020, so the rest of the string is not examined. The empty
			// string passes because the loop body never runs.
			if (source.charAt(i) == ' ') return false;
		}
		return true;
	}
	
	/**
	 * Same character list as mapSpaceNonAsciiToSpace. A string that went through that mapping
	 * passes this check, while its new ASCII spaces would fail prohibitSpaceAscii.
	 */
	public static boolean prohibitSpaceNonAscii(String source) {
		// Null is rejected here as well, so this method is guarded even when called on its own
		// rather than through prohibitSpace.
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			switch (ch) {
				case '\u00A0':    //     NO-BREAK SPACE
				case '\u1680':    // OGHAM SPACE MARK
				case '\u2000':    // EN QUAD
				case '\u2001':    // EM QUAD
				case '\u2002':    // EN SPACE
				case '\u2003':    // EM SPACE
				case '\u2004':    // THREE-PER-EM SPACE
				case '\u2005':    // FOUR-PER-EM SPACE
				case '\u2006':    // SIX-PER-EM SPACE
				case '\u2007':    // FIGURE SPACE
				case '\u2008':    // PUNCTUATION SPACE
				case '\u2009':    // THIN SPACE
				case '\u200A':    // HAIR SPACE
				case '\u200B':    // ZERO WIDTH SPACE
				case '\u202F':    // NARROW NO-BREAK SPACE
				case '\u205F':    // MEDIUM MATHEMATICAL SPACE
				case '\u3000':    // IDEOGRAPHIC SPACE
					return false;
			}
		}
		// Reached only when no unit matched, which includes the empty string.
		return true;
	}

	/**
	 * True only when both the ASCII and the non-ASCII control scans pass; the ASCII scan runs
	 * first and rejects null input.
	 */
	public static boolean prohibitControl(String source) {
		if (!prohibitControlAscii(source) || !prohibitControlNonAscii(source)) return false;
		return true;
	}

	/**
	 * Rejects U+0000 to U+001F and U+007F. Example: "a\tb" fails on the tab (U+0009), while a
	 * plain space (U+0020) passes.
	 */
	public static boolean prohibitControlAscii(String source) {
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if (ch <= '\u001F' || ch == '\u007F') return false;
		}
		return true;
	}
	
	/**
	 * Iterates by code point because one listed range lies above 0xFFFF and could not be matched
	 * by single UTF-16 units.
	 */
	public static boolean prohibitControlNonAscii(String source) {
		PbArguments.checkNotNull(source, "source");
		// The iterator is consumed as the loop advances, so each call builds its own. What it
		// yields for a lone surrogate depends on PbCodePointIterator.
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		while (it.hasNext()) {
			int codePoint = it.next();
			// The C1 control block U+0080 to U+009F is rejected as one inclusive range.
			if (codePoint >= 0x0080 && codePoint <= 0x009F) return false;
			switch (codePoint) {
				// U+06DD is also in the R/AL table that bidiCheck uses, but this check rejects it
				// whatever its direction.
				case 0x06DD: // ARABIC END OF AYAH
				case 0x070F: // SYRIAC ABBREVIATION MARK
				// U+180E is prohibited here but is not deleted by mapToNothing, which removes only
				// U+1806 and U+180B to U+180D from this block.
				case 0x180E: // MONGOLIAN VOWEL SEPARATOR
				// Zero width non-joiner and joiner are prohibited here, but mapToNothing deletes
				// them; if that mapping runs first, this check no longer sees them.
				case 0x200C: // ZERO WIDTH NON-JOINER
				case 0x200D: // ZERO WIDTH JOINER
				case 0x2028: // LINE SEPARATOR
				case 0x2029: // PARAGRAPH SEPARATOR
					// Any of these labels ends the whole method with false. Values that match none
					// of them fall out of the switch to the range tests that follow.
					return false;
			}
			// Example: U+2061 is rejected here. U+2064, just past the upper bound, passes this
			// test and is listed by unassignedCheck instead.
			if (codePoint >= 0x2060 && codePoint <= 0x2063) return false;
			if (codePoint >= 0x206A && codePoint <= 0x206F) return false;
			// Inclusive range with equal bounds, so it matches only U+FEFF, which mapToNothing
			// also deletes.
			if (codePoint >= 0xFEFF && codePoint <= 0xFEFF) return false;
			if (codePoint >= 0xFFF9 && codePoint <= 0xFFFC) return false;
			// Only this range needs full code points; the iterator combines its surrogate pairs
			// before this comparison.
			if (codePoint >= 0x1D173 && codePoint <= 0x1D17A) return false;
		}
		return true;
	}

	/**
	 * Rejects the private use area of the Basic Multilingual Plane and the two supplementary
	 * private use planes, each up to its last two values.
	 */
	public static boolean prohibitPrivateUse(String source) {
		// No explicit null test; what happens on null input depends on
		// CodePointIterator.newInstance.
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		while (it.hasNext()) {
			int codePoint = it.next();
			// Example: U+E000 and U+F8FF both fail by the inclusive bounds, while U+F900 passes
			// this method.
			if (codePoint >= 0xE000 && codePoint <= 0xF8FF) return false;
			// The upper bound stops at 0xFFFFD, so 0xFFFFE and 0xFFFFF pass here and are rejected
			// by prohibitNonCharacter instead. The same split applies to 0x10FFFE and 0x10FFFF on
			// the next line.
			if (codePoint >= 0xF0000 && codePoint <= 0xFFFFD) return false;
			if (codePoint >= 0x100000 && codePoint <= 0x10FFFD) return false;
		}
		return true;
	}

	/**
	 * Rejects non-characters: the block U+FDD0 to U+FDEF and the last two code points of every
	 * plane, from 0 through 16.
	 */
	public static boolean prohibitNonCharacter(String source) {
		// No argument check runs here either, so null handling rests on
		// PbCodePointIterator.newInstance, as it does in prohibitPrivateUse.
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		while (it.hasNext()) {
			int codePoint = it.next();
			// Example: U+FDD0 and U+FDEF fail. U+FDF0, just above the block, passes this check and
			// is counted as R or AL by bidiIsROrAl.
			if (codePoint >= 0xFDD0 && codePoint <= 0xFDEF) return false;
			// These two values close the Basic Multilingual Plane; the following lines repeat the
			// same pair for each higher plane.
			if (codePoint >= 0xFFFE && codePoint <= 0xFFFF) return false;
			// Each line rejects two values that differ only in the lowest bit, here 0x1FFFE and
			// 0x1FFFF. 0x1FFFD passes this test and is rejected by unassignedCheck through its
			// 0x1D800 to 0x1FFFD range.
			if (codePoint >= 0x1FFFE && codePoint <= 0x1FFFF) return false;
			if (codePoint >= 0x2FFFE && codePoint <= 0x2FFFF) return false;
			if (codePoint >= 0x3FFFE && codePoint <= 0x3FFFF) return false;
			if (codePoint >= 0x4FFFE && codePoint <= 0x4FFFF) return false;
			if (codePoint >= 0x5FFFE && codePoint <= 0x5FFFF) return false;
			if (codePoint >= 0x6FFFE && codePoint <= 0x6FFFF) return false;
			if (codePoint >= 0x7FFFE && codePoint <= 0x7FFFF) return false;
			if (codePoint >= 0x8FFFE && codePoint <= 0x8FFFF) return false;
			if (codePoint >= 0x9FFFE && codePoint <= 0x9FFFF) return false;
			if (codePoint >= 0xAFFFE && codePoint <= 0xAFFFF) return false;
			if (codePoint >= 0xBFFFE && codePoint <= 0xBFFFF) return false;
			if (codePoint >= 0xCFFFE && codePoint <= 0xCFFFF) return false;
			if (codePoint >= 0xDFFFE && codePoint <= 0xDFFFF) return false;
			if (codePoint >= 0xEFFFE && codePoint <= 0xEFFFF) return false;
			if (codePoint >= 0xFFFFE && codePoint <= 0xFFFFF) return false;
			// 0x10FFFF is the largest code point, so this pair closes the table and nothing above
			// it is tested.
			if (codePoint >= 0x10FFFE && codePoint <= 0x10FFFF) return false;
		}
		return true;
	}

	public static boolean prohibitSurrogate(String source) {
		return true;
	}

	/**
	 * Scans UTF-16 units; every value in U+FFF9 to U+FFFD is a single unit, so surrogate pairs
	 * never match.
	 */
	public static boolean prohibitInappropriateForPlainText(String source) {
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			// U+FFF9 to U+FFFC are also rejected by prohibitControlNonAscii; U+FFFD is rejected
			// only here.
			if (ch >= 0xFFF9 && ch <= 0xFFFD) return false;
		}
		return true;
	}

	/**
	 * Rejects the ideographic description characters U+2FF0 to U+2FFB, all single UTF-16 units.
	 */
	public static boolean prohibitInappropriateForCanonical(String source) {
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			// Example: U+2FF0 and U+2FFB fail. U+2FFC, one past the range, passes here and is
			// rejected by unassignedCheck, which lists U+2FFC to U+2FFF.
			if (ch >= 0x2FF0 && ch <= 0x2FFB) return false;
		}
		return true;
	}

	/**
	 * Rejects the direction marks, embeddings, overrides and the deprecated format controls listed
	 * below. U+206A to U+206F are also rejected by prohibitControlNonAscii.
	 */
	public static boolean prohibitDisplayOrDeprecated(String source) {
		PbArguments.checkNotNull(source, "source");
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			// Every label is a single UTF-16 unit, so a plain char switch finds them all. The scan
			// returns at the first hit and otherwise moves on to the next index.
			switch (ch) {
				case '\u0340':  // COMBINING GRAVE TONE MARK
				case '\u0341':  // COMBINING ACUTE TONE MARK
				// U+200E and U+200F are rejected here, yet bidiIsL and bidiIsROrAl classify them
				// as L and R. A profile that runs this check before bidiCheck keeps them from
				// affecting the bidi rules.
				case '\u200E':  // LEFT-TO-RIGHT MARK
				case '\u200F':  // RIGHT-TO-LEFT MARK
				case '\u202A':  // LEFT-TO-RIGHT EMBEDDING
				case '\u202B':  // RIGHT-TO-LEFT EMBEDDING
				case '\u202C':  // POP DIRECTIONAL FORMATTING
				case '\u202D':  // LEFT-TO-RIGHT OVERRIDE
				case '\u202E':  // RIGHT-TO-LEFT OVERRIDE
				case '\u206A':  // INHIBIT SYMMETRIC SWAPPING
				case '\u206B':  // ACTIVATE SYMMETRIC SWAPPING
				case '\u206C':  // INHIBIT ARABIC FORM SHAPING
				case '\u206D':  // ACTIVATE ARABIC FORM SHAPING
				case '\u206E':  // NATIONAL DIGIT SHAPES
				case '\u206F':  // NOMINAL DIGIT SHAPES
					// All fifteen labels share this return. U+0340 and U+0341 are the only
					// combining marks in the list.
					return false;
			}
		}
		return true;
	}

	/**
	 * Rejects the language tag character U+E0001 and the tag block U+E0020 to U+E007F. These lie
	 * above 0xFFFF, so the scan must use code points; a scan by char would never find them.
	 */
	public static boolean prohibitTagging(String source) {
		// No argument check runs first, so null handling here depends on
		// PbCodePointIterator.newInstance.
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		while (it.hasNext()) {
			int codePoint = it.next();
			// Example: U+E0001 fails by equality. U+E0000 and U+E0002 to U+E001F pass here and are
			// rejected by unassignedCheck.
			if (codePoint == 0xE0001) return false;
			// Example: U+E0041 lies inside 0xE0020 to 0xE007F and fails. U+E0080 passes here and
			// falls in unassignedCheck's 0xE0080 to 0xEFFFD range.
			if (codePoint >= 0xE0020 && codePoint <= 0xE007F) return false;
		}
		return true;
	}

	public static boolean bidiCheck(String source) {
		PbArguments.checkNotNull(source, "source");
		// An empty string has no first or last character, so it is accepted here. Without this
		// return the charAt(0) calls further down would throw on empty input.
		if (source.isEmpty()) return true;
		// Stays false for strings made only of L, neutral or unlisted code points, which then skip
		// straight to the final return.
		boolean hasROrAl = false;
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		// First pass only decides whether the rules apply at all. It stops at the first R or AL
		// code point, so a long left-to-right string with no such character is scanned once in
		// full and then accepted.
		while (it.hasNext()) {
			// it.next() yields an int, so this call resolves to the int overload. The char
			// overload is used only for the end checks below.
			if (bidiIsROrAl(it.next())) {
				hasROrAl = true;
				// Where the first R or AL occurs does not matter; its presence alone enables the
				// rules below.
				break;
			}
		}
		// Everything below runs only for strings holding R or AL text; purely left-to-right or
		// neutral strings skip both the L scan and the end checks.
		if (hasROrAl) {
			// 2. If a string contains any RandALCat character, the string MUST NOT contain any LCat character.
			it = PbCodePointIterator.newInstance(source);
			while (it.hasNext()) {
				if (bidiIsL(it.next())) return false;
			}
			// 3. If a string contains any RandALCat character, a RandALCat character MUST be the first character of the
			//    string, and a RandALCat character MUST be the last character of the string.
			if (bidiIsROrAl(source.charAt(0)) == false) return false;
			if (bidiIsROrAl(source.charAt(source.length()-1)) == false) return false;
		}
		// Reaching this line means either that no R or AL code point occurred, or that R or AL
		// text had no L code point and right-to-left units at both ends.
		return true;
	}

	/**
	 * Returns false for any code point in the unassigned table, so a string passes only if every
	 * code point is assigned there. Code points that fall outside all listed ranges pass. The
	 * table is fixed in this code and does not follow the Unicode data of the running JVM.
	 */
	public static boolean unassignedCheck(String source) {
		// Iterates by code point, so supplementary characters are tested as one value, not as two
		// surrogate units.
		PbCodePointIterator it = PbCodePointIterator.newInstance(source);
		// Every branch returns false, so the order of the tests never changes the result, only the
		// number of comparisons made. An assigned code point such as 'a' (0x61) is compared
		// against every entry before the loop moves on. Null handling depends on
		// PbCodePointIterator.newInstance, since there is no argument check.
		while (it.hasNext()) {
			int codePoint = it.next();
			// Example: 0x0221 fails by equality, while its neighbours 0x0220 and 0x0222 pass and
			// appear in bidiIsL's table.
			if (codePoint == 0x0221) return false;
			// Example: 0x0240 lies between 0x0234 and 0x024F and fails. bidiIsL's table resumes at
			// 0x0250, where this range ends.
			if (codePoint >= 0x0234 && codePoint <= 0x024f) return false;
			if (codePoint >= 0x02ae && codePoint <= 0x02af) return false;
			if (codePoint >= 0x02ef && codePoint <= 0x02ff) return false;
			if (codePoint >= 0x0350 && codePoint <= 0x035f) return false;
			if (codePoint >= 0x0370 && codePoint <= 0x0373) return false;
			if (codePoint >= 0x0376 && codePoint <= 0x0379) return false;
			if (codePoint >= 0x037b && codePoint <= 0x037d) return false;
			if (codePoint >= 0x037f && codePoint <= 0x0383) return false;
			if (codePoint == 0x038b) return false;
			if (codePoint == 0x038d) return false;
			if (codePoint == 0x03a2) return false;
			if (codePoint == 0x03cf) return false;
			if (codePoint >= 0x03f7 && codePoint <= 0x03ff) return false;
			if (codePoint == 0x0487) return false;
			if (codePoint == 0x04cf) return false;
			if (codePoint >= 0x04f6 && codePoint <= 0x04f7) return false;
			if (codePoint >= 0x04fa && codePoint <= 0x04ff) return false;
			if (codePoint >= 0x0510 && codePoint <= 0x0530) return false;
			if (codePoint >= 0x0557 && codePoint <= 0x0558) return false;
			if (codePoint == 0x0560) return false;
			if (codePoint == 0x0588) return false;
			if (codePoint >= 0x058b && codePoint <= 0x0590) return false;
			if (codePoint == 0x05a2) return false;
			if (codePoint == 0x05ba) return false;
			if (codePoint >= 0x05c5 && codePoint <= 0x05cf) return false;
			if (codePoint >= 0x05eb && codePoint <= 0x05ef) return false;
			// 0x05F5 to 0x060B and the next range, 0x060D to 0x061A, leave 0x060C between them, so
			// that one value passes this check.
			if (codePoint >= 0x05f5 && codePoint <= 0x060b) return false;
			if (codePoint >= 0x060d && codePoint <= 0x061a) return false;
			if (codePoint >= 0x061c && codePoint <= 0x061e) return false;
			if (codePoint == 0x0620) return false;
			if (codePoint >= 0x063b && codePoint <= 0x063f) return false;
			if (codePoint >= 0x0656 && codePoint <= 0x065f) return false;
			if (codePoint >= 0x06ee && codePoint <= 0x06ef) return false;
			if (codePoint == 0x06ff) return false;
			if (codePoint == 0x070e) return false;
			if (codePoint >= 0x072d && codePoint <= 0x072f) return false;
			if (codePoint >= 0x074b && codePoint <= 0x077f) return false;
			// This single range spans 0x07B2 to 0x0900, 0x0900 - 0x07B2 + 1 = 335 values. 0x07B1,
			// just below it, is R or AL in bidiIsROrAl.
			if (codePoint >= 0x07b2 && codePoint <= 0x0900) return false;
			if (codePoint == 0x0904) return false;
			if (codePoint >= 0x093a && codePoint <= 0x093b) return false;
			if (codePoint >= 0x094e && codePoint <= 0x094f) return false;
			if (codePoint >= 0x0955 && codePoint <= 0x0957) return false;
			if (codePoint >= 0x0971 && codePoint <= 0x0980) return false;
			if (codePoint == 0x0984) return false;
			if (codePoint == 0x098d) return false;
			if (codePoint == 0x098e) return false;
			if (codePoint == 0x0991) return false;
			if (codePoint == 0x0992) return false;
			if (codePoint == 0x09a9) return false;
			if (codePoint == 0x09b1) return false;
			if (codePoint >= 0x09b3 && codePoint <= 0x09b5) return false;
			if (codePoint >= 0x09ba && codePoint <= 0x09bb) return false;
			if (codePoint == 0x09bd) return false;
			if (codePoint >= 0x09c5 && codePoint <= 0x09c6) return false;
			if (codePoint >= 0x09c9 && codePoint <= 0x09ca) return false;
			if (codePoint >= 0x09ce && codePoint <= 0x09d6) return false;
			if (codePoint >= 0x09d8 && codePoint <= 0x09db) return false;
			if (codePoint == 0x09de) return false;
			if (codePoint >= 0x09e4 && codePoint <= 0x09e5) return false;
			if (codePoint >= 0x09fb && codePoint <= 0x0a01) return false;
			if (codePoint >= 0x0a03 && codePoint <= 0x0a04) return false;
			if (codePoint >= 0x0a0b && codePoint <= 0x0a0e) return false;
			if (codePoint >= 0x0a11 && codePoint <= 0x0a12) return false;
			if (codePoint == 0x0a29) return false;
			if (codePoint == 0x0a31) return false;
			if (codePoint == 0x0a34) return false;
			if (codePoint == 0x0a37) return false;
			if (codePoint >= 0x0a3a && codePoint <= 0x0a3b) return false;
			if (codePoint == 0x0a3d) return false;
			if (codePoint >= 0x0a43 && codePoint <= 0x0a46) return false;
			if (codePoint >= 0x0a49 && codePoint <= 0x0a4a) return false;
			if (codePoint >= 0x0a4e && codePoint <= 0x0a58) return false;
			if (codePoint == 0x0a5d) return false;
			if (codePoint >= 0x0a5f && codePoint <= 0x0a65) return false;
			if (codePoint >= 0x0a75 && codePoint <= 0x0a80) return false;
			if (codePoint == 0x0a84) return false;
			if (codePoint == 0x0a8c) return false;
			if (codePoint == 0x0a8e) return false;
			if (codePoint == 0x0a92) return false;
			if (codePoint == 0x0aa9) return false;
			if (codePoint == 0x0ab1) return false;
			if (codePoint == 0x0ab4) return false;
			if (codePoint >= 0x0aba && codePoint <= 0x0abb) return false;
			if (codePoint == 0x0ac6) return false;
			if (codePoint == 0x0aca) return false;
			if (codePoint >= 0x0ace && codePoint <= 0x0acf) return false;
			if (codePoint >= 0x0ad1 && codePoint <= 0x0adf) return false;
			if (codePoint >= 0x0ae1 && codePoint <= 0x0ae5) return false;
			if (codePoint >= 0x0af0 && codePoint <= 0x0b00) return false;
			if (codePoint == 0x0b04) return false;
			if (codePoint >= 0x0b0d && codePoint <= 0x0b0e) return false;
			if (codePoint >= 0x0b11 && codePoint <= 0x0b12) return false;
			if (codePoint == 0x0b29) return false;
			if (codePoint == 0x0b31) return false;
			if (codePoint >= 0x0b34 && codePoint <= 0x0b35) return false;
			if (codePoint >= 0x0b3a && codePoint <= 0x0b3b) return false;
			if (codePoint >= 0x0b44 && codePoint <= 0x0b46) return false;
			if (codePoint >= 0x0b49 && codePoint <= 0x0b4a) return false;
			if (codePoint >= 0x0b4e && codePoint <= 0x0b55) return false;
			if (codePoint >= 0x0b58 && codePoint <= 0x0b5b) return false;
			if (codePoint == 0x0b5e) return false;
			if (codePoint >= 0x0b62 && codePoint <= 0x0b65) return false;
			if (codePoint >= 0x0b71 && codePoint <= 0x0b81) return false;
			if (codePoint == 0x0b84) return false;
			if (codePoint >= 0x0b8b && codePoint <= 0x0b8d) return false;
			if (codePoint == 0x0b91) return false;
			if (codePoint >= 0x0b96 && codePoint <= 0x0b98) return false;
			if (codePoint == 0x0b9b) return false;
			if (codePoint == 0x0b9d) return false;
			if (codePoint >= 0x0ba0 && codePoint <= 0x0ba2) return false;
			if (codePoint >= 0x0ba5 && codePoint <= 0x0ba7) return false;
			if (codePoint >= 0x0bab && codePoint <= 0x0bad) return false;
			if (codePoint == 0x0bb6) return false;
			if (codePoint >= 0x0bba && codePoint <= 0x0bbd) return false;
			if (codePoint >= 0x0bc3 && codePoint <= 0x0bc5) return false;
			if (codePoint == 0x0bc9) return false;
			if (codePoint >= 0x0bce && codePoint <= 0x0bd6) return false;
			if (codePoint >= 0x0bd8 && codePoint <= 0x0be6) return false;
			if (codePoint >= 0x0bf3 && codePoint <= 0x0c00) return false;
			if (codePoint == 0x0c04) return false;
			if (codePoint == 0x0c0d) return false;
			if (codePoint == 0x0c11) return false;
			if (codePoint == 0x0c29) return false;
			if (codePoint == 0x0c34) return false;
			if (codePoint >= 0x0c3a && codePoint <= 0x0c3d) return false;
			if (codePoint == 0x0c45) return false;
			if (codePoint == 0x0c49) return false;
			if (codePoint >= 0x0c4e && codePoint <= 0x0c54) return false;
			if (codePoint >= 0x0c57 && codePoint <= 0x0c5f) return false;
			if (codePoint >= 0x0c62 && codePoint <= 0x0c65) return false;
			if (codePoint >= 0x0c70 && codePoint <= 0x0c81) return false;
			if (codePoint == 0x0c84) return false;
			if (codePoint == 0x0c8d) return false;
			if (codePoint == 0x0c91) return false;
			if (codePoint == 0x0ca9) return false;
			if (codePoint == 0x0cb4) return false;
			if (codePoint >= 0x0cba && codePoint <= 0x0cbd) return false;
			if (codePoint == 0x0cc5) return false;
			if (codePoint == 0x0cc9) return false;
			if (codePoint >= 0x0cce && codePoint <= 0x0cd4) return false;
			if (codePoint >= 0x0cd7 && codePoint <= 0x0cdd) return false;
			if (codePoint == 0x0cdf) return false;
			if (codePoint >= 0x0ce2 && codePoint <= 0x0ce5) return false;
			if (codePoint >= 0x0cf0 && codePoint <= 0x0d01) return false;
			if (codePoint == 0x0d04) return false;
			if (codePoint == 0x0d0d) return false;
			if (codePoint == 0x0d11) return false;
			if (codePoint == 0x0d29) return false;
			if (codePoint >= 0x0d3a && codePoint <= 0x0d3d) return false;
			if (codePoint >= 0x0d44 && codePoint <= 0x0d45) return false;
			if (codePoint == 0x0d49) return false;
			if (codePoint >= 0x0d4e && codePoint <= 0x0d56) return false;
			if (codePoint >= 0x0d58 && codePoint <= 0x0d5f) return false;
			if (codePoint >= 0x0d62 && codePoint <= 0x0d65) return false;
			if (codePoint >= 0x0d70 && codePoint <= 0x0d81) return false;
			if (codePoint == 0x0d84) return false;
			if (codePoint >= 0x0d97 && codePoint <= 0x0d99) return false;
			if (codePoint == 0x0db2) return false;
			if (codePoint == 0x0dbc) return false;
			if (codePoint >= 0x0dbe && codePoint <= 0x0dbf) return false;
			if (codePoint >= 0x0dc7 && codePoint <= 0x0dc9) return false;
			if (codePoint >= 0x0dcb && codePoint <= 0x0dce) return false;
			if (codePoint == 0x0dd5) return false;
			if (codePoint == 0x0dd7) return false;
			if (codePoint >= 0x0de0 && codePoint <= 0x0df1) return false;
			if (codePoint >= 0x0df5 && codePoint <= 0x0e00) return false;
			if (codePoint >= 0x0e3b && codePoint <= 0x0e3e) return false;
			if (codePoint >= 0x0e5c && codePoint <= 0x0e80) return false;
			if (codePoint == 0x0e83) return false;
			if (codePoint >= 0x0e85 && codePoint <= 0x0e86) return false;
			if (codePoint == 0x0e89) return false;
			if (codePoint >= 0x0e8b && codePoint <= 0x0e8c) return false;
			if (codePoint >= 0x0e8e && codePoint <= 0x0e93) return false;
			if (codePoint == 0x0e98) return false;
			if (codePoint == 0x0ea0) return false;
			if (codePoint == 0x0ea4) return false;
			if (codePoint == 0x0ea6) return false;
			if (codePoint >= 0x0ea8 && codePoint <= 0x0ea9) return false;
			if (codePoint == 0x0eac) return false;
			if (codePoint == 0x0eba) return false;
			if (codePoint >= 0x0ebe && codePoint <= 0x0ebf) return false;
			if (codePoint == 0x0ec5) return false;
			if (codePoint == 0x0ec7) return false;
			if (codePoint >= 0x0ece && codePoint <= 0x0ecf) return false;
			if (codePoint >= 0x0eda && codePoint <= 0x0edb) return false;
			if (codePoint >= 0x0ede && codePoint <= 0x0eff) return false;
			if (codePoint == 0x0f48) return false;
			if (codePoint >= 0x0f6b && codePoint <= 0x0f70) return false;
			if (codePoint >= 0x0f8c && codePoint <= 0x0f8f) return false;
			if (codePoint == 0x0f98) return false;
			if (codePoint == 0x0fbd) return false;
			if (codePoint >= 0x0fcd && codePoint <= 0x0fce) return false;
			if (codePoint >= 0x0fd0 && codePoint <= 0x0fff) return false;
			if (codePoint == 0x1022) return false;
			if (codePoint == 0x1028) return false;
			if (codePoint == 0x102b) return false;
			if (codePoint >= 0x1033 && codePoint <= 0x1035) return false;
			if (codePoint >= 0x103a && codePoint <= 0x103f) return false;
			if (codePoint >= 0x105a && codePoint <= 0x109f) return false;
			if (codePoint >= 0x10c6 && codePoint <= 0x10cf) return false;
			if (codePoint >= 0x10f9 && codePoint <= 0x10fa) return false;
			if (codePoint >= 0x10fc && codePoint <= 0x10ff) return false;
			if (codePoint >= 0x115a && codePoint <= 0x115e) return false;
			if (codePoint >= 0x11a3 && codePoint <= 0x11a7) return false;
			if (codePoint >= 0x11fa && codePoint <= 0x11ff) return false;
			if (codePoint == 0x1207) return false;
			if (codePoint == 0x1247) return false;
			if (codePoint == 0x1249) return false;
			if (codePoint >= 0x124e && codePoint <= 0x124f) return false;
			if (codePoint == 0x1257) return false;
			if (codePoint == 0x1259) return false;
			if (codePoint >= 0x125e && codePoint <= 0x125f) return false;
			if (codePoint == 0x1287) return false;
			if (codePoint == 0x1289) return false;
			if (codePoint >= 0x128e && codePoint <= 0x128f) return false;
			if (codePoint == 0x12af) return false;
			if (codePoint == 0x12b1) return false;
			if (codePoint >= 0x12b6 && codePoint <= 0x12b7) return false;
			if (codePoint == 0x12bf) return false;
			if (codePoint == 0x12c1) return false;
			if (codePoint >= 0x12c6 && codePoint <= 0x12c7) return false;
			if (codePoint == 0x12cf) return false;
			if (codePoint == 0x12d7) return false;
			if (codePoint == 0x12ef) return false;
			if (codePoint == 0x130f) return false;
			if (codePoint == 0x1311) return false;
			if (codePoint >= 0x1316 && codePoint <= 0x1317) return false;
			if (codePoint == 0x131f) return false;
			if (codePoint == 0x1347) return false;
			if (codePoint >= 0x135b && codePoint <= 0x1360) return false;
			if (codePoint >= 0x137d && codePoint <= 0x139f) return false;
			if (codePoint >= 0x13f5 && codePoint <= 0x1400) return false;
			if (codePoint >= 0x1677 && codePoint <= 0x167f) return false;
			if (codePoint >= 0x169d && codePoint <= 0x169f) return false;
			if (codePoint >= 0x16f1 && codePoint <= 0x16ff) return false;
			if (codePoint == 0x170d) return false;
			if (codePoint >= 0x1715 && codePoint <= 0x171f) return false;
			if (codePoint >= 0x1737 && codePoint <= 0x173f) return false;
			if (codePoint >= 0x1754 && codePoint <= 0x175f) return false;
			if (codePoint == 0x176d) return false;
			if (codePoint == 0x1771) return false;
			if (codePoint >= 0x1774 && codePoint <= 0x177f) return false;
			if (codePoint >= 0x17dd && codePoint <= 0x17df) return false;
			if (codePoint >= 0x17ea && codePoint <= 0x17ff) return false;
			if (codePoint == 0x180f) return false;
			if (codePoint >= 0x181a && codePoint <= 0x181f) return false;
			if (codePoint >= 0x1878 && codePoint <= 0x187f) return false;
			// bidiIsL ends its entry below this range at 0x18A8 and restarts at 0x1E00. That
			// leaves 0x18A9 in neither table, so it passes here and is not L.
			if (codePoint >= 0x18aa && codePoint <= 0x1dff) return false;
			if (codePoint >= 0x1e9c && codePoint <= 0x1e9f) return false;
			if (codePoint >= 0x1efa && codePoint <= 0x1eff) return false;
			if (codePoint >= 0x1f16 && codePoint <= 0x1f17) return false;
			if (codePoint >= 0x1f1e && codePoint <= 0x1f1f) return false;
			if (codePoint >= 0x1f46 && codePoint <= 0x1f47) return false;
			if (codePoint >= 0x1f4e && codePoint <= 0x1f4f) return false;
			if (codePoint == 0x1f58) return false;
			if (codePoint == 0x1f5a) return false;
			if (codePoint == 0x1f5c) return false;
			if (codePoint == 0x1f5e) return false;
			if (codePoint >= 0x1f7e && codePoint <= 0x1f7f) return false;
			if (codePoint == 0x1fb5) return false;
			if (codePoint == 0x1fc5) return false;
			if (codePoint >= 0x1fd4 && codePoint <= 0x1fd5) return false;
			if (codePoint == 0x1fdc) return false;
			if (codePoint >= 0x1ff0 && codePoint <= 0x1ff1) return false;
			if (codePoint == 0x1ff5) return false;
			if (codePoint == 0x1fff) return false;
			if (codePoint >= 0x2053 && codePoint <= 0x2056) return false;
			if (codePoint >= 0x2058 && codePoint <= 0x205e) return false;
			if (codePoint >= 0x2064 && codePoint <= 0x2069) return false;
			if (codePoint >= 0x2072 && codePoint <= 0x2073) return false;
			if (codePoint >= 0x208f && codePoint <= 0x209f) return false;
			if (codePoint >= 0x20b2 && codePoint <= 0x20cf) return false;
			if (codePoint >= 0x20eb && codePoint <= 0x20ff) return false;
			if (codePoint >= 0x213b && codePoint <= 0x213c) return false;
			if (codePoint >= 0x214c && codePoint <= 0x2152) return false;
			if (codePoint >= 0x2184 && codePoint <= 0x218f) return false;
			if (codePoint >= 0x23cf && codePoint <= 0x23ff) return false;
			if (codePoint >= 0x2427 && codePoint <= 0x243f) return false;
			if (codePoint >= 0x244b && codePoint <= 0x245f) return false;
			if (codePoint == 0x24ff) return false;
			if (codePoint >= 0x2614 && codePoint <= 0x2615) return false;
			if (codePoint == 0x2618) return false;
			if (codePoint >= 0x267e && codePoint <= 0x267f) return false;
			if (codePoint >= 0x268a && codePoint <= 0x2700) return false;
			if (codePoint == 0x2705) return false;
			if (codePoint >= 0x270a && codePoint <= 0x270b) return false;
			if (codePoint == 0x2728) return false;
			if (codePoint == 0x274c) return false;
			if (codePoint == 0x274e) return false;
			if (codePoint >= 0x2753 && codePoint <= 0x2755) return false;
			if (codePoint == 0x2757) return false;
			if (codePoint >= 0x275f && codePoint <= 0x2760) return false;
			if (codePoint >= 0x2795 && codePoint <= 0x2797) return false;
			if (codePoint == 0x27b0) return false;
			if (codePoint >= 0x27bf && codePoint <= 0x27cf) return false;
			if (codePoint >= 0x27ec && codePoint <= 0x27ef) return false;
			if (codePoint >= 0x2b00 && codePoint <= 0x2e7f) return false;
			if (codePoint == 0x2e9a) return false;
			if (codePoint >= 0x2ef4 && codePoint <= 0x2eff) return false;
			if (codePoint >= 0x2fd6 && codePoint <= 0x2fef) return false;
			if (codePoint >= 0x2ffc && codePoint <= 0x2fff) return false;
			if (codePoint == 0x3040) return false;
			if (codePoint >= 0x3097 && codePoint <= 0x3098) return false;
			if (codePoint >= 0x3100 && codePoint <= 0x3104) return false;
			if (codePoint >= 0x312d && codePoint <= 0x3130) return false;
			if (codePoint == 0x318f) return false;
			if (codePoint >= 0x31b8 && codePoint <= 0x31ef) return false;
			if (codePoint >= 0x321d && codePoint <= 0x321f) return false;
			if (codePoint >= 0x3244 && codePoint <= 0x3250) return false;
			if (codePoint >= 0x327c && codePoint <= 0x327e) return false;
			if (codePoint >= 0x32cc && codePoint <= 0x32cf) return false;
			if (codePoint == 0x32ff) return false;
			if (codePoint >= 0x3377 && codePoint <= 0x337a) return false;
			if (codePoint >= 0x33de && codePoint <= 0x33df) return false;
			if (codePoint == 0x33ff) return false;
			// Example: 0x4DB6 fails while 0x4DB5 passes. bidiIsL's 0x3400 to 0x4DB5 entry ends
			// exactly where this range starts.
			if (codePoint >= 0x4db6 && codePoint <= 0x4dff) return false;
			// The same boundary applies here: 0x9FA5 is the last value of bidiIsL's 0x4E00 entry,
			// and 0x9FA6 is the first value rejected by this line.
			if (codePoint >= 0x9fa6 && codePoint <= 0x9fff) return false;
			if (codePoint >= 0xa48d && codePoint <= 0xa48f) return false;
			if (codePoint >= 0xa4c7 && codePoint <= 0xabff) return false;
			// No range starts again after 0xD7FF until 0xFA2E, so surrogate and private-use values
			// from 0xD800 to 0xFA2D pass this check. Private use is rejected separately by
			// prohibitPrivateUse.
			if (codePoint >= 0xd7a4 && codePoint <= 0xd7ff) return false;
			if (codePoint >= 0xfa2e && codePoint <= 0xfa2f) return false;
			if (codePoint >= 0xfa6b && codePoint <= 0xfaff) return false;
			if (codePoint >= 0xfb07 && codePoint <= 0xfb12) return false;
			if (codePoint >= 0xfb18 && codePoint <= 0xfb1c) return false;
			if (codePoint == 0xfb37) return false;
			if (codePoint == 0xfb3d) return false;
			if (codePoint == 0xfb3f) return false;
			if (codePoint == 0xfb42) return false;
			if (codePoint == 0xfb45) return false;
			// 0xFBB2 to 0xFBD2 sits between two R/AL entries of bidiIsROrAl, 0xFB46 to 0xFBB1 and
			// 0xFBD3 to 0xFD3D.
			if (codePoint >= 0xfbb2 && codePoint <= 0xfbd2) return false;
			if (codePoint >= 0xfd40 && codePoint <= 0xfd4f) return false;
			if (codePoint >= 0xfd90 && codePoint <= 0xfd91) return false;
			if (codePoint >= 0xfdc8 && codePoint <= 0xfdcf) return false;
			if (codePoint >= 0xfdfd && codePoint <= 0xfdff) return false;
			if (codePoint >= 0xfe10 && codePoint <= 0xfe1f) return false;
			if (codePoint >= 0xfe24 && codePoint <= 0xfe2f) return false;
			if (codePoint >= 0xfe47 && codePoint <= 0xfe48) return false;
			if (codePoint == 0xfe53) return false;
			if (codePoint == 0xfe67) return false;
			if (codePoint >= 0xfe6c && codePoint <= 0xfe6f) return false;
			if (codePoint == 0xfe75) return false;
			if (codePoint >= 0xfefd && codePoint <= 0xfefe) return false;
			if (codePoint == 0xff00) return false;
			if (codePoint >= 0xffbf && codePoint <= 0xffc1) return false;
			if (codePoint >= 0xffc8 && codePoint <= 0xffc9) return false;
			if (codePoint >= 0xffd0 && codePoint <= 0xffd1) return false;
			if (codePoint >= 0xffd8 && codePoint <= 0xffd9) return false;
			if (codePoint >= 0xffdd && codePoint <= 0xffdf) return false;
			if (codePoint == 0xffe7) return false;
			// 0xFFF9 to 0xFFFF pass this method. Of these, prohibitControlNonAscii rejects U+FFF9
			// to U+FFFC, prohibitInappropriateForPlainText rejects U+FFFD, and
			// prohibitNonCharacter rejects U+FFFE and U+FFFF.
			if (codePoint >= 0xffef && codePoint <= 0xfff8) return false;
			// Supplementary-plane ranges start here; they are reachable only because the iterator
			// combines surrogate pairs into full code points.
			if (codePoint >= 0x10000 && codePoint <= 0x102ff) return false;
			if (codePoint == 0x1031f) return false;
			if (codePoint >= 0x10324 && codePoint <= 0x1032f) return false;
			if (codePoint >= 0x1034b && codePoint <= 0x103ff) return false;
			if (codePoint >= 0x10426 && codePoint <= 0x10427) return false;
			// Rejects everything from just after bidiIsL's 0x10428 to 0x1044D entry up to 0x1D000,
			// where that table resumes.
			if (codePoint >= 0x1044e && codePoint <= 0x1cfff) return false;
			if (codePoint >= 0x1d0f6 && codePoint <= 0x1d0ff) return false;
			if (codePoint >= 0x1d127 && codePoint <= 0x1d129) return false;
			if (codePoint >= 0x1d1de && codePoint <= 0x1d3ff) return false;
			if (codePoint == 0x1d455) return false;
			if (codePoint == 0x1d49d) return false;
			if (codePoint >= 0x1d4a0 && codePoint <= 0x1d4a1) return false;
			if (codePoint >= 0x1d4a3 && codePoint <= 0x1d4a4) return false;
			if (codePoint >= 0x1d4a7 && codePoint <= 0x1d4a8) return false;
			if (codePoint == 0x1d4ad) return false;
			if (codePoint == 0x1d4ba) return false;
			if (codePoint == 0x1d4bc) return false;
			if (codePoint == 0x1d4c1) return false;
			if (codePoint == 0x1d4c4) return false;
			if (codePoint == 0x1d506) return false;
			if (codePoint >= 0x1d50b && codePoint <= 0x1d50c) return false;
			if (codePoint == 0x1d515) return false;
			if (codePoint == 0x1d51d) return false;
			if (codePoint == 0x1d53a) return false;
			if (codePoint == 0x1d53f) return false;
			if (codePoint == 0x1d545) return false;
			if (codePoint >= 0x1d547 && codePoint <= 0x1d549) return false;
			if (codePoint == 0x1d551) return false;
			if (codePoint >= 0x1d6a4 && codePoint <= 0x1d6a7) return false;
			if (codePoint >= 0x1d7ca && codePoint <= 0x1d7cd) return false;
			// The range ends at 0x1FFFD, so 0x1FFFE and 0x1FFFF pass here and are left to
			// prohibitNonCharacter. 0x1D7CE to 0x1D7FF, just below the start, fall in no range of
			// this table.
			if (codePoint >= 0x1d800 && codePoint <= 0x1fffd) return false;
			// 0x2A6D7 is one past the end of bidiIsL's 0x20000 to 0x2A6D6 entry, and the range
			// stops just before that table's 0x2F800 entry.
			if (codePoint >= 0x2a6d7 && codePoint <= 0x2f7ff) return false;
			if (codePoint >= 0x2fa1e && codePoint <= 0x2fffd) return false;
			// From here, each plane from 3 through 13 is treated as entirely unassigned except its
			// last two values, which are left to the non-character check.
			if (codePoint >= 0x30000 && codePoint <= 0x3fffd) return false;
			if (codePoint >= 0x40000 && codePoint <= 0x4fffd) return false;
			if (codePoint >= 0x50000 && codePoint <= 0x5fffd) return false;
			if (codePoint >= 0x60000 && codePoint <= 0x6fffd) return false;
			if (codePoint >= 0x70000 && codePoint <= 0x7fffd) return false;
			if (codePoint >= 0x80000 && codePoint <= 0x8fffd) return false;
			if (codePoint >= 0x90000 && codePoint <= 0x9fffd) return false;
			if (codePoint >= 0xa0000 && codePoint <= 0xafffd) return false;
			if (codePoint >= 0xb0000 && codePoint <= 0xbfffd) return false;
			if (codePoint >= 0xc0000 && codePoint <= 0xcfffd) return false;
			if (codePoint >= 0xd0000 && codePoint <= 0xdfffd) return false;
			// Plane 14 is split around prohibitTagging's values: 0xE0000 and 0xE0002 to 0xE001F
			// are rejected here, 0xE0001 and 0xE0020 to 0xE007F there, then 0xE0080 to 0xEFFFD
			// here again. Every plane-14 value except its last two therefore fails one of the two
			// methods.
			if (codePoint == 0xe0000) return false;
			if (codePoint >= 0xe0002 && codePoint <= 0xe001f) return false;
			if (codePoint >= 0xe0080 && codePoint <= 0xefffd) return false;
		}
		// Planes 15 and 16 have no entry, so their values pass here. prohibitPrivateUse rejects
		// all of them except the last two of each plane, and prohibitNonCharacter rejects those
		// two.
		return true;
	}

	/**
	 * Widens one UTF-16 unit to an int so the end checks in bidiCheck can reuse the code point
	 * table.
	 */
	private static boolean bidiIsROrAl(char ch) {
		// The cast only widens the value. A surrogate unit becomes a value from 0xD800 to 0xDFFF,
		// which no entry of the R/AL table matches.
		return bidiIsROrAl((int) ch);
	}
	
	/**
	 * Table of right-to-left code points (R and AL). Ranges are inclusive and tested in ascending
	 * order; the first match returns. All entries lie in the Basic Multilingual Plane.
	 */
	private static boolean bidiIsROrAl(int codePoint) {
		if (codePoint == 0x05be) return true;
		if (codePoint == 0x05c0) return true;
		if (codePoint == 0x05c3) return true;
		// Example: 0x05D0 misses the three single-value tests above, lands in 0x05D0 to 0x05EA and
		// returns true. 0x05EB is tried against every entry and returns false.
		if (codePoint >= 0x05d0 && codePoint <= 0x05ea) return true;
		if (codePoint >= 0x05f0 && codePoint <= 0x05f4) return true;
		if (codePoint == 0x061b) return true;
		if (codePoint == 0x061f) return true;
		if (codePoint >= 0x0621 && codePoint <= 0x063a) return true;
		if (codePoint >= 0x0640 && codePoint <= 0x064a) return true;
		if (codePoint >= 0x066d && codePoint <= 0x066f) return true;
		if (codePoint >= 0x0671 && codePoint <= 0x06d5) return true;
		// 0x06DD counts as AL here, but prohibitControlNonAscii also prohibits it, so under a
		// profile that runs both it fails whatever its direction.
		if (codePoint == 0x06dd) return true;
		if (codePoint >= 0x06e5 && codePoint <= 0x06e6) return true;
		if (codePoint >= 0x06fa && codePoint <= 0x06fe) return true;
		if (codePoint >= 0x0700 && codePoint <= 0x070d) return true;
		if (codePoint == 0x0710) return true;
		if (codePoint >= 0x0712 && codePoint <= 0x072c) return true;
		if (codePoint >= 0x0780 && codePoint <= 0x07a5) return true;
		if (codePoint == 0x07b1) return true;
		// 0x200F is the only entry between 0x07B1 and 0xFB1D, so a RIGHT-TO-LEFT MARK on its own
		// makes a string subject to the bidi rules.
		if (codePoint == 0x200f) return true;
		if (codePoint == 0xfb1d) return true;
		if (codePoint >= 0xfb1f && codePoint <= 0xfb28) return true;
		if (codePoint >= 0xfb2a && codePoint <= 0xfb36) return true;
		if (codePoint >= 0xfb38 && codePoint <= 0xfb3c) return true;
		if (codePoint == 0xfb3e) return true;
		if (codePoint >= 0xfb40 && codePoint <= 0xfb41) return true;
		if (codePoint >= 0xfb43 && codePoint <= 0xfb44) return true;
		if (codePoint >= 0xfb46 && codePoint <= 0xfbb1) return true;
		if (codePoint >= 0xfbd3 && codePoint <= 0xfd3d) return true;
		if (codePoint >= 0xfd50 && codePoint <= 0xfd8f) return true;
		if (codePoint >= 0xfd92 && codePoint <= 0xfdc7) return true;
		if (codePoint >= 0xfdf0 && codePoint <= 0xfdfc) return true;
		if (codePoint >= 0xfe70 && codePoint <= 0xfe74) return true;
		if (codePoint >= 0xfe76 && codePoint <= 0xfefc) return true;
		// Any value that is not matched returns false, including every supplementary code point,
		// since the highest entry ends at 0xFEFC.
		return false;
	}

	/**
	 * Table of left-to-right code points (L). Ranges are inclusive and the first match returns.
	 * Several entries cover a single value written as a range with equal bounds; these behave
	 * exactly like an equality test.
	 */
	private static boolean bidiIsL(int codePoint) {
		// In the ASCII range only letters count as L. Digits, spaces and punctuation return false,
		// so they may appear inside right-to-left strings without failing the L scan.
		if (codePoint >= 0x0041 && codePoint <= 0x005a) return true;
		if (codePoint >= 0x0061 && codePoint <= 0x007a) return true;
		if (codePoint == 0x00aa) return true;
		if (codePoint == 0x00b5) return true;
		if (codePoint == 0x00ba) return true;
		if (codePoint >= 0x00c0 && codePoint <= 0x00d6) return true;
		if (codePoint >= 0x00d8 && codePoint <= 0x00f6) return true;
		if (codePoint >= 0x00f8 && codePoint <= 0x0220) return true;
		if (codePoint >= 0x0222 && codePoint <= 0x0233) return true;
		if (codePoint >= 0x0250 && codePoint <= 0x02ad) return true;
		if (codePoint >= 0x02b0 && codePoint <= 0x02b8) return true;
		if (codePoint >= 0x02bb && codePoint <= 0x02c1) return true;
		if (codePoint >= 0x02d0 && codePoint <= 0x02d1) return true;	
		if (codePoint >= 0x02e0 && codePoint <= 0x02e4) return true;
		if (codePoint == 0x02ee) return true;
		if (codePoint == 0x037a) return true;
		if (codePoint == 0x0386) return true;
		if (codePoint >= 0x0388 && codePoint <= 0x038a) return true;
		if (codePoint == 0x038c) return true;
		if (codePoint >= 0x038e && codePoint <= 0x03a1) return true;
		if (codePoint >= 0x03a3 && codePoint <= 0x03ce) return true;
		if (codePoint >= 0x03d0 && codePoint <= 0x03f5) return true;
		if (codePoint >= 0x0400 && codePoint <= 0x0482) return true;
		if (codePoint >= 0x048a && codePoint <= 0x04ce) return true;
		if (codePoint >= 0x04d0 && codePoint <= 0x04f5) return true;
		if (codePoint >= 0x04f8 && codePoint <= 0x04f9) return true;
		if (codePoint >= 0x0500 && codePoint <= 0x050f) return true;
		if (codePoint >= 0x0531 && codePoint <= 0x0556) return true;
		if (codePoint >= 0x0559 && codePoint <= 0x055f) return true;
		if (codePoint >= 0x0561 && codePoint <= 0x0587) return true;
		if (codePoint == 0x0589) return true;
		if (codePoint == 0x0903) return true;
		if (codePoint >= 0x0905 && codePoint <= 0x0939) return true;
		if (codePoint >= 0x093d && codePoint <= 0x0940) return true;
		if (codePoint >= 0x0949 && codePoint <= 0x094c) return true;
		if (codePoint >= 0x0950 && codePoint <= 0x0950) return true;
		if (codePoint >= 0x0958 && codePoint <= 0x0961) return true;
		if (codePoint >= 0x0964 && codePoint <= 0x0970) return true;
		if (codePoint >= 0x0982 && codePoint <= 0x0983) return true;
		if (codePoint >= 0x0985 && codePoint <= 0x098c) return true;
		if (codePoint >= 0x098f && codePoint <= 0x0990) return true;
		if (codePoint >= 0x0993 && codePoint <= 0x09a8) return true;
		if (codePoint >= 0x09aa && codePoint <= 0x09b0) return true;
		if (codePoint == 0x09b2) return true;
		if (codePoint >= 0x09b6 && codePoint <= 0x09b9) return true;
		if (codePoint >= 0x09be && codePoint <= 0x09c0) return true;
		if (codePoint >= 0x09c7 && codePoint <= 0x09c8) return true;
		if (codePoint >= 0x09cb && codePoint <= 0x09cc) return true;
		if (codePoint == 0x09d7) return true;
		if (codePoint >= 0x09dc && codePoint <= 0x09dd) return true;
		if (codePoint >= 0x09df && codePoint <= 0x09e1) return true;
		if (codePoint >= 0x09e6 && codePoint <= 0x09f1) return true;
		if (codePoint >= 0x09f4 && codePoint <= 0x09fa) return true;
		if (codePoint >= 0x0a05 && codePoint <= 0x0a0a) return true;
		if (codePoint >= 0x0a0f && codePoint <= 0x0a10) return true;
		if (codePoint >= 0x0a13 && codePoint <= 0x0a28) return true;
		if (codePoint >= 0x0a2a && codePoint <= 0x0a30) return true;
		if (codePoint >= 0x0a32 && codePoint <= 0x0a33) return true;
		if (codePoint >= 0x0a35 && codePoint <= 0x0a36) return true;
		if (codePoint >= 0x0a38 && codePoint <= 0x0a39) return true;
		if (codePoint >= 0x0a3e && codePoint <= 0x0a40) return true;
		if (codePoint >= 0x0a59 && codePoint <= 0x0a5c) return true;
		if (codePoint == 0x0a5e) return true;
		if (codePoint >= 0x0a66 && codePoint <= 0x0a6f) return true;
		if (codePoint >= 0x0a72 && codePoint <= 0x0a74) return true;
		if (codePoint >= 0x0a83 && codePoint <= 0x0a83) return true;
		if (codePoint >= 0x0a85 && codePoint <= 0x0a8b) return true;
		if (codePoint == 0x0a8d) return true;
		if (codePoint >= 0x0a8f && codePoint <= 0x0a91) return true;
		if (codePoint >= 0x0a93 && codePoint <= 0x0aa8) return true;
		if (codePoint >= 0x0aaa && codePoint <= 0x0ab0) return true;
		if (codePoint >= 0x0ab2 && codePoint <= 0x0ab3) return true;
		if (codePoint >= 0x0ab5 && codePoint <= 0x0ab9) return true;
		if (codePoint >= 0x0abd && codePoint <= 0x0ac0) return true;
		if (codePoint == 0x0ac9) return true;
		if (codePoint >= 0x0acb && codePoint <= 0x0acc) return true;
		if (codePoint >= 0x0ad0 && codePoint <= 0x0ad0) return true;
		if (codePoint >= 0x0ae0 && codePoint <= 0x0ae0) return true;
		if (codePoint >= 0x0ae6 && codePoint <= 0x0aef) return true;
		if (codePoint >= 0x0b02 && codePoint <= 0x0b03) return true;
		if (codePoint >= 0x0b05 && codePoint <= 0x0b0c) return true;
		if (codePoint >= 0x0b0f && codePoint <= 0x0b10) return true;
		if (codePoint >= 0x0b13 && codePoint <= 0x0b28) return true;
		if (codePoint >= 0x0b2a && codePoint <= 0x0b30) return true;
		if (codePoint >= 0x0b32 && codePoint <= 0x0b33) return true;
		if (codePoint >= 0x0b36 && codePoint <= 0x0b39) return true;
		if (codePoint >= 0x0b3d && codePoint <= 0x0b3e) return true;
		if (codePoint == 0x0b40) return true;
		if (codePoint >= 0x0b47 && codePoint <= 0x0b48) return true;
		if (codePoint >= 0x0b4b && codePoint <= 0x0b4c) return true;
		if (codePoint >= 0x0b57 && codePoint <= 0x0b57) return true;
		if (codePoint >= 0x0b5c && codePoint <= 0x0b5d) return true;
		if (codePoint >= 0x0b5f && codePoint <= 0x0b61) return true;
		if (codePoint >= 0x0b66 && codePoint <= 0x0b70) return true;
		if (codePoint == 0x0b83) return true;
		if (codePoint >= 0x0b85 && codePoint <= 0x0b8a) return true;
		if (codePoint >= 0x0b8e && codePoint <= 0x0b90) return true;
		if (codePoint >= 0x0b92 && codePoint <= 0x0b95) return true;
		if (codePoint >= 0x0b99 && codePoint <= 0x0b9a) return true;
		if (codePoint == 0x0b9c) return true;
		if (codePoint >= 0x0b9e && codePoint <= 0x0b9f) return true;
		if (codePoint >= 0x0ba3 && codePoint <= 0x0ba4) return true;
		if (codePoint >= 0x0ba8 && codePoint <= 0x0baa) return true;
		if (codePoint >= 0x0bae && codePoint <= 0x0bb5) return true;
		if (codePoint >= 0x0bb7 && codePoint <= 0x0bb9) return true;
		if (codePoint >= 0x0bbe && codePoint <= 0x0bbf) return true;
		if (codePoint >= 0x0bc1 && codePoint <= 0x0bc2) return true;
		if (codePoint >= 0x0bc6 && codePoint <= 0x0bc8) return true;
		if (codePoint >= 0x0bca && codePoint <= 0x0bcc) return true;
		if (codePoint == 0x0bd7) return true;
		if (codePoint >= 0x0be7 && codePoint <= 0x0bf2) return true;
		if (codePoint >= 0x0c01 && codePoint <= 0x0c03) return true;
		if (codePoint >= 0x0c05 && codePoint <= 0x0c0c) return true;
		if (codePoint >= 0x0c0e && codePoint <= 0x0c10) return true;
		if (codePoint >= 0x0c12 && codePoint <= 0x0c28) return true;
		if (codePoint >= 0x0c2a && codePoint <= 0x0c33) return true;
		if (codePoint >= 0x0c35 && codePoint <= 0x0c39) return true;
		if (codePoint >= 0x0c41 && codePoint <= 0x0c44) return true;
		if (codePoint >= 0x0c60 && codePoint <= 0x0c61) return true;
		if (codePoint >= 0x0c66 && codePoint <= 0x0c6f) return true;
		if (codePoint >= 0x0c82 && codePoint <= 0x0c83) return true;
		if (codePoint >= 0x0c85 && codePoint <= 0x0c8c) return true;
		if (codePoint >= 0x0c8e && codePoint <= 0x0c90) return true;
		if (codePoint >= 0x0c92 && codePoint <= 0x0ca8) return true;
		if (codePoint >= 0x0caa && codePoint <= 0x0cb3) return true;
		if (codePoint >= 0x0cb5 && codePoint <= 0x0cb9) return true;
		if (codePoint >= 0x0cbe && codePoint <= 0x0cbe) return true;
		if (codePoint >= 0x0cc0 && codePoint <= 0x0cc4) return true;
		if (codePoint >= 0x0cc7 && codePoint <= 0x0cc8) return true;
		if (codePoint >= 0x0cca && codePoint <= 0x0ccb) return true;
		if (codePoint >= 0x0cd5 && codePoint <= 0x0cd6) return true;
		if (codePoint == 0x0cde) return true;
		if (codePoint >= 0x0ce0 && codePoint <= 0x0ce1) return true;
		if (codePoint >= 0x0ce6 && codePoint <= 0x0cef) return true;
		if (codePoint >= 0x0d02 && codePoint <= 0x0d03) return true;
		if (codePoint >= 0x0d05 && codePoint <= 0x0d0c) return true;
		if (codePoint >= 0x0d0e && codePoint <= 0x0d10) return true;
		if (codePoint >= 0x0d12 && codePoint <= 0x0d28) return true;
		if (codePoint >= 0x0d2a && codePoint <= 0x0d39) return true;
		if (codePoint >= 0x0d3e && codePoint <= 0x0d40) return true;
		if (codePoint >= 0x0d46 && codePoint <= 0x0d48) return true;
		if (codePoint >= 0x0d4a && codePoint <= 0x0d4c) return true;
		if (codePoint == 0x0d57) return true;
		if (codePoint >= 0x0d60 && codePoint <= 0x0d61) return true;
		if (codePoint >= 0x0d66 && codePoint <= 0x0d6f) return true;
		if (codePoint >= 0x0d82 && codePoint <= 0x0d83) return true;
		if (codePoint >= 0x0d85 && codePoint <= 0x0d96) return true;
		if (codePoint >= 0x0d9a && codePoint <= 0x0db1) return true;
		if (codePoint >= 0x0db3 && codePoint <= 0x0dbb) return true;
		if (codePoint == 0x0dbd) return true;
		if (codePoint >= 0x0dc0 && codePoint <= 0x0dc6) return true;
		if (codePoint >= 0x0dcf && codePoint <= 0x0dd1) return true;
		if (codePoint >= 0x0dd8 && codePoint <= 0x0ddf) return true;
		if (codePoint >= 0x0df2 && codePoint <= 0x0df4) return true;
		if (codePoint >= 0x0e01 && codePoint <= 0x0e30) return true;
		if (codePoint >= 0x0e32 && codePoint <= 0x0e33) return true;	
		if (codePoint >= 0x0e40 && codePoint <= 0x0e46) return true;
		if (codePoint >= 0x0e4f && codePoint <= 0x0e5b) return true;
		if (codePoint >= 0x0e81 && codePoint <= 0x0e82) return true;
		if (codePoint == 0x0e84) return true;
		if (codePoint >= 0x0e87 && codePoint <= 0x0e88) return true;
		if (codePoint == 0x0e8a) return true;
		if (codePoint == 0x0e8d) return true;
		if (codePoint >= 0x0e94 && codePoint <= 0x0e97) return true;
		if (codePoint >= 0x0e99 && codePoint <= 0x0e9f) return true;
		if (codePoint >= 0x0ea1 && codePoint <= 0x0ea3) return true;
		if (codePoint == 0x0ea5) return true;
		if (codePoint == 0x0ea7) return true;
		if (codePoint >= 0x0eaa && codePoint <= 0x0eab) return true;
		if (codePoint >= 0x0ead && codePoint <= 0x0eb0) return true;	
		if (codePoint >= 0x0eb2 && codePoint <= 0x0eb3) return true;
		if (codePoint == 0x0ebd) return true;
		if (codePoint >= 0x0ec0 && codePoint <= 0x0ec4) return true;
		if (codePoint == 0x0ec6) return true;
		if (codePoint >= 0x0ed0 && codePoint <= 0x0ed9) return true;
		if (codePoint >= 0x0edc && codePoint <= 0x0edd) return true;
		if (codePoint >= 0x0f00 && codePoint <= 0x0f17) return true;
		if (codePoint >= 0x0f1a && codePoint <= 0x0f34) return true;
		if (codePoint == 0x0f36) return true;
		if (codePoint == 0x0f38) return true;
		if (codePoint >= 0x0f3e && codePoint <= 0x0f47) return true;
		if (codePoint >= 0x0f49 && codePoint <= 0x0f6a) return true;
		if (codePoint >= 0x0f7f && codePoint <= 0x0f7f) return true;
		if (codePoint >= 0x0f85 && codePoint <= 0x0f85) return true;
		if (codePoint >= 0x0f88 && codePoint <= 0x0f8b) return true;
		if (codePoint >= 0x0fbe && codePoint <= 0x0fc5) return true;
		if (codePoint >= 0x0fc7 && codePoint <= 0x0fcc) return true;
		if (codePoint >= 0x0fcf && codePoint <= 0x0fcf) return true;
		if (codePoint >= 0x1000 && codePoint <= 0x1021) return true;
		if (codePoint >= 0x1023 && codePoint <= 0x1027) return true;
		if (codePoint >= 0x1029 && codePoint <= 0x102a) return true;
		if (codePoint >= 0x102c && codePoint <= 0x102c) return true;
		if (codePoint == 0x1031) return true;
		if (codePoint == 0x1038) return true;
		if (codePoint >= 0x1040 && codePoint <= 0x1057) return true;
		if (codePoint >= 0x10a0 && codePoint <= 0x10c5) return true;
		if (codePoint >= 0x10d0 && codePoint <= 0x10f8) return true;
		if (codePoint == 0x10fb) return true;
		if (codePoint >= 0x1100 && codePoint <= 0x1159) return true;
		if (codePoint >= 0x115f && codePoint <= 0x11a2) return true;
		if (codePoint >= 0x11a8 && codePoint <= 0x11f9) return true;
		if (codePoint >= 0x1200 && codePoint <= 0x1206) return true;
		if (codePoint >= 0x1208 && codePoint <= 0x1246) return true;
		if (codePoint == 0x1248) return true;
		if (codePoint >= 0x124a && codePoint <= 0x124d) return true;
		if (codePoint >= 0x1250 && codePoint <= 0x1256) return true;
		if (codePoint == 0x1258) return true;
		if (codePoint >= 0x125a && codePoint <= 0x125d) return true;
		if (codePoint >= 0x1260 && codePoint <= 0x1286) return true;
		if (codePoint == 0x1288) return true;
		if (codePoint >= 0x128a && codePoint <= 0x128d) return true;
		if (codePoint >= 0x1290 && codePoint <= 0x12ae) return true;
		if (codePoint == 0x12b0) return true;
		if (codePoint >= 0x12b2 && codePoint <= 0x12b5) return true;
		if (codePoint >= 0x12b8 && codePoint <= 0x12be) return true;
		if (codePoint == 0x12c0) return true;
		if (codePoint >= 0x12c2 && codePoint <= 0x12c5) return true;
		if (codePoint >= 0x12c8 && codePoint <= 0x12ce) return true;
		if (codePoint >= 0x12d0 && codePoint <= 0x12d6) return true;
		if (codePoint >= 0x12d8 && codePoint <= 0x12ee) return true;
		if (codePoint >= 0x12f0 && codePoint <= 0x130e) return true;
		if (codePoint == 0x1310) return true;
		if (codePoint >= 0x1312 && codePoint <= 0x1315) return true;
		if (codePoint >= 0x1318 && codePoint <= 0x131e) return true;
		if (codePoint >= 0x1320 && codePoint <= 0x1346) return true;
		if (codePoint >= 0x1348 && codePoint <= 0x135a) return true;
		if (codePoint >= 0x1361 && codePoint <= 0x137c) return true;
		if (codePoint >= 0x13a0 && codePoint <= 0x13f4) return true;
		if (codePoint >= 0x1401 && codePoint <= 0x1676) return true;
		if (codePoint >= 0x1681 && codePoint <= 0x169a) return true;
		if (codePoint >= 0x16a0 && codePoint <= 0x16f0) return true;
		if (codePoint >= 0x1700 && codePoint <= 0x170c) return true;
		if (codePoint >= 0x170e && codePoint <= 0x1711) return true;
		if (codePoint >= 0x1720 && codePoint <= 0x1731) return true;
		if (codePoint >= 0x1735 && codePoint <= 0x1736) return true;
		if (codePoint >= 0x1740 && codePoint <= 0x1751) return true;
		if (codePoint >= 0x1760 && codePoint <= 0x176c) return true;
		if (codePoint >= 0x176e && codePoint <= 0x1770) return true;
		if (codePoint >= 0x1780 && codePoint <= 0x17b6) return true;
		if (codePoint >= 0x17be && codePoint <= 0x17c5) return true;
		if (codePoint == 0x17c7) return true;
		if (codePoint == 0x17c8) return true;
		if (codePoint >= 0x17d4 && codePoint <= 0x17da) return true;
		if (codePoint == 0x17dc) return true;
		if (codePoint >= 0x17e0 && codePoint <= 0x17e9) return true;
		if (codePoint >= 0x1810 && codePoint <= 0x1819) return true;
		if (codePoint >= 0x1820 && codePoint <= 0x1877) return true;
		if (codePoint >= 0x1880 && codePoint <= 0x18a8) return true;
		if (codePoint >= 0x1e00 && codePoint <= 0x1e9b) return true;
		if (codePoint >= 0x1ea0 && codePoint <= 0x1ef9) return true;
		if (codePoint >= 0x1f00 && codePoint <= 0x1f15) return true;
		if (codePoint >= 0x1f18 && codePoint <= 0x1f1d) return true;
		if (codePoint >= 0x1f20 && codePoint <= 0x1f45) return true;
		if (codePoint >= 0x1f48 && codePoint <= 0x1f4d) return true;
		if (codePoint >= 0x1f50 && codePoint <= 0x1f57) return true;
		if (codePoint == 0x1f59) return true;
		if (codePoint == 0x1f5b) return true;
		if (codePoint >= 0x1f5d && codePoint <= 0x1f5d) return true;
		if (codePoint >= 0x1f5f && codePoint <= 0x1f7d) return true;
		if (codePoint >= 0x1f80 && codePoint <= 0x1fb4) return true;
		if (codePoint >= 0x1fb6 && codePoint <= 0x1fbc) return true;
		if (codePoint == 0x1fbe) return true;
		if (codePoint >= 0x1fc2 && codePoint <= 0x1fc4) return true;
		if (codePoint >= 0x1fc6 && codePoint <= 0x1fcc) return true;
		if (codePoint >= 0x1fd0 && codePoint <= 0x1fd3) return true;
		if (codePoint >= 0x1fd6 && codePoint <= 0x1fdb) return true;
		if (codePoint >= 0x1fe0 && codePoint <= 0x1fec) return true;
		if (codePoint >= 0x1ff2 && codePoint <= 0x1ff4) return true;
		if (codePoint >= 0x1ff6 && codePoint <= 0x1ffc) return true;
		// 0x200E LEFT-TO-RIGHT MARK is L, so inserting it into a string that holds R or AL text
		// makes bidiCheck fail.
		if (codePoint == 0x200e) return true;
		if (codePoint == 0x2071) return true;
		if (codePoint == 0x207f) return true;
		if (codePoint == 0x2102) return true;
		if (codePoint == 0x2107) return true;
		if (codePoint >= 0x210a && codePoint <= 0x2113) return true;
		if (codePoint == 0x2115) return true;
		if (codePoint >= 0x2119 && codePoint <= 0x211d) return true;
		if (codePoint == 0x2124) return true;
		if (codePoint == 0x2126) return true;
		if (codePoint == 0x2128) return true;
		if (codePoint >= 0x212a && codePoint <= 0x212d) return true;
		if (codePoint >= 0x212f && codePoint <= 0x2131) return true;
		if (codePoint >= 0x2133 && codePoint <= 0x2139) return true;
		if (codePoint >= 0x213d && codePoint <= 0x213f) return true;
		if (codePoint >= 0x2145 && codePoint <= 0x2149) return true;
		if (codePoint >= 0x2160 && codePoint <= 0x2183) return true;
		if (codePoint >= 0x2336 && codePoint <= 0x237a) return true;
		if (codePoint == 0x2395) return true;
		if (codePoint >= 0x249c && codePoint <= 0x24e9) return true;
		if (codePoint >= 0x3005 && codePoint <= 0x3007) return true;
		if (codePoint >= 0x3021 && codePoint <= 0x3029) return true;
		if (codePoint >= 0x3031 && codePoint <= 0x3035) return true;
		if (codePoint >= 0x3038 && codePoint <= 0x303c) return true;
		if (codePoint >= 0x3041 && codePoint <= 0x3096) return true;
		if (codePoint >= 0x309d && codePoint <= 0x309f) return true;
		if (codePoint >= 0x30a1 && codePoint <= 0x30fa) return true;
		if (codePoint >= 0x30fc && codePoint <= 0x30ff) return true;
		if (codePoint >= 0x3105 && codePoint <= 0x312c) return true;
		if (codePoint >= 0x3131 && codePoint <= 0x318e) return true;
		if (codePoint >= 0x3190 && codePoint <= 0x31b7) return true;
		if (codePoint >= 0x31f0 && codePoint <= 0x321c) return true;
		if (codePoint >= 0x3220 && codePoint <= 0x3243) return true;
		if (codePoint >= 0x3260 && codePoint <= 0x327b) return true;
		if (codePoint >= 0x327f && codePoint <= 0x32b0) return true;
		if (codePoint >= 0x32c0 && codePoint <= 0x32cb) return true;
		if (codePoint >= 0x32d0 && codePoint <= 0x32fe) return true;
		if (codePoint >= 0x3300 && codePoint <= 0x3376) return true;
		if (codePoint >= 0x337b && codePoint <= 0x33dd) return true;
		if (codePoint >= 0x33e0 && codePoint <= 0x33fe) return true;
		if (codePoint >= 0x3400 && codePoint <= 0x4db5) return true;
		if (codePoint >= 0x4e00 && codePoint <= 0x9fa5) return true;
		if (codePoint >= 0xa000 && codePoint <= 0xa48c) return true;
		// Example: 0xAC00 and 0xD7A3 are both L. 0xD7A4 returns false from this line and falls in
		// unassignedCheck's 0xD7A4 to 0xD7FF range instead.
		if (codePoint >= 0xac00 && codePoint <= 0xd7a3) return true;
		// This inclusive range also covers 0xD800 to 0xDFFF, so a lone surrogate value reaching
		// this method is reported as L.
		if (codePoint >= 0xd800 && codePoint <= 0xfa2d) return true;
		if (codePoint >= 0xfa30 && codePoint <= 0xfa6a) return true;
		if (codePoint >= 0xfb00 && codePoint <= 0xfb06) return true;
		if (codePoint >= 0xfb13 && codePoint <= 0xfb17) return true;
		if (codePoint >= 0xff21 && codePoint <= 0xff3a) return true;
		if (codePoint >= 0xff41 && codePoint <= 0xff5a) return true;
		if (codePoint >= 0xff66 && codePoint <= 0xffbe) return true;
		if (codePoint >= 0xffc2 && codePoint <= 0xffc7) return true;
		if (codePoint >= 0xffca && codePoint <= 0xffcf) return true;
		if (codePoint >= 0xffd2 && codePoint <= 0xffd7) return true;
		if (codePoint >= 0xffda && codePoint <= 0xffdc) return true;
		if (codePoint >= 0x10300 && codePoint <= 0x1031e) return true;
		if (codePoint >= 0x10320 && codePoint <= 0x10323) return true;
		if (codePoint >= 0x10330 && codePoint <= 0x1034a) return true;
		if (codePoint >= 0x10400 && codePoint <= 0x10425) return true;
		if (codePoint >= 0x10428 && codePoint <= 0x1044d) return true;
		if (codePoint >= 0x1d000 && codePoint <= 0x1d0f5) return true;
		if (codePoint >= 0x1d100 && codePoint <= 0x1d126) return true;
		if (codePoint >= 0x1d12a && codePoint <= 0x1d166) return true;
		if (codePoint >= 0x1d16a && codePoint <= 0x1d172) return true;
		if (codePoint >= 0x1d183 && codePoint <= 0x1d184) return true;
		if (codePoint >= 0x1d18c && codePoint <= 0x1d1a9) return true;
		if (codePoint >= 0x1d1ae && codePoint <= 0x1d1dd) return true;
		if (codePoint >= 0x1d400 && codePoint <= 0x1d454) return true;
		if (codePoint >= 0x1d456 && codePoint <= 0x1d49c) return true;
		if (codePoint >= 0x1d49e && codePoint <= 0x1d49f) return true;
		if (codePoint == 0x1d4a2) return true;
		if (codePoint >= 0x1d4a5 && codePoint <= 0x1d4a6) return true;
		if (codePoint >= 0x1d4a9 && codePoint <= 0x1d4ac) return true;
		if (codePoint >= 0x1d4ae && codePoint <= 0x1d4b9) return true;
		if (codePoint == 0x1d4bb) return true;
		if (codePoint >= 0x1d4bd && codePoint <= 0x1d4c0) return true;
		if (codePoint >= 0x1d4c2 && codePoint <= 0x1d4c3) return true;
		if (codePoint >= 0x1d4c5 && codePoint <= 0x1d505) return true;
		if (codePoint >= 0x1d507 && codePoint <= 0x1d50a) return true;
		if (codePoint >= 0x1d50d && codePoint <= 0x1d514) return true;
		if (codePoint >= 0x1d516 && codePoint <= 0x1d51c) return true;
		if (codePoint >= 0x1d51e && codePoint <= 0x1d539) return true;
		if (codePoint >= 0x1d53b && codePoint <= 0x1d53e) return true;
		if (codePoint >= 0x1d540 && codePoint <= 0x1d544) return true;
		if (codePoint == 0x1d546) return true;
		if (codePoint >= 0x1d54a && codePoint <= 0x1d550) return true;
		if (codePoint >= 0x1d552 && codePoint <= 0x1d6a3) return true;
		if (codePoint >= 0x1d6a8 && codePoint <= 0x1d7c9) return true;
		if (codePoint >= 0x20000 && codePoint <= 0x2a6d6) return true;
		if (codePoint >= 0x2f800 && codePoint <= 0x2fa1d) return true;
		// The two supplementary private use planes count as L up to their last two values, the
		// same bounds that prohibitPrivateUse rejects.
		if (codePoint >= 0xf0000 && codePoint <= 0xffffd) return true;
		if (codePoint >= 0x100000 && codePoint <= 0x10fffd) return true;
		// Example: '1' (0x31) and 0x05D0 both reach this line and return false, so digits and
		// right-to-left letters never trip the L scan in bidiCheck.
		return false;
	}
	
	/**
	 * Only static members; the private constructor stops instances from being created.
	 */
	private Rfc3454Stringprep() {}
	
}
