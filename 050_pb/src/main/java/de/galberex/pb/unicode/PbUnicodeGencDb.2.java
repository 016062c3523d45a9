package de.galberex.pb.unicode;

public class PbUnicodeGencDb
{
	// General category of the code points from U+1E69 to U+30A0; any code point not covered here is unassigned.
	private static PbUnicodeGenc lookupPart3(int codePoint)
	{
			// The method is a hand-unrolled binary search: four top-level bands, each split into
			// four sub-bands, each split again into leaf blocks of at most three tests. A code
			// point that matches no test falls through to the final return and is reported as
			// unassigned, so every gap between ranges is part of the data.
			if (0x1E69 <= codePoint && codePoint <= 0x1F7D) {
				// Every inner test repeats its parent's lower bound. The repeat is redundant at
				// run time, but each block can be read on its own. If a boundary is moved, the
				// parent, the child and the neighbouring sibling must all change together, or code
				// points will fall into a gap or be claimed twice.
				if (0x1E69 <= codePoint && codePoint <= 0x1E90) {
					// Inside the Latin blocks the case strictly alternates, with even values
					// uppercase and odd values lowercase. For example, 0x1E6A is uppercase and
					// 0x1E6B is lowercase. Each leaf therefore holds three consecutive values, and
					// the pattern must be kept when a leaf is split.
					if (0x1E69 <= codePoint && codePoint <= 0x1E72) {
						if (0x1E69 <= codePoint && codePoint <= 0x1E6B) {
							if (codePoint == 0x1E69) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E6A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E6B) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E6C <= codePoint && codePoint <= 0x1E6E) {
							if (codePoint == 0x1E6C) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E6D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E6E) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E6F <= codePoint && codePoint <= 0x1E71) {
							if (codePoint == 0x1E6F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E70) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E71) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E72) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E73 <= codePoint && codePoint <= 0x1E7C) {
						if (0x1E73 <= codePoint && codePoint <= 0x1E75) {
							if (codePoint == 0x1E73) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E74) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E75) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E76 <= codePoint && codePoint <= 0x1E78) {
							if (codePoint == 0x1E76) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E77) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E78) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E79 <= codePoint && codePoint <= 0x1E7B) {
							if (codePoint == 0x1E79) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E7A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E7B) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E7C) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E7D <= codePoint && codePoint <= 0x1E86) {
						if (0x1E7D <= codePoint && codePoint <= 0x1E7F) {
							if (codePoint == 0x1E7D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E7E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E7F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E80 <= codePoint && codePoint <= 0x1E82) {
							if (codePoint == 0x1E80) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E81) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E82) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E83 <= codePoint && codePoint <= 0x1E85) {
							if (codePoint == 0x1E83) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E84) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E85) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E86) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E87 <= codePoint && codePoint <= 0x1E90) {
						if (0x1E87 <= codePoint && codePoint <= 0x1E89) {
							if (codePoint == 0x1E87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E88) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E89) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E8A <= codePoint && codePoint <= 0x1E8C) {
							if (codePoint == 0x1E8A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E8B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E8C) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E8D <= codePoint && codePoint <= 0x1E8F) {
							if (codePoint == 0x1E8D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E8E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E8F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E90) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1E91 <= codePoint && codePoint <= 0x1EC0) {
					if (0x1E91 <= codePoint && codePoint <= 0x1EA2) {
						if (0x1E91 <= codePoint && codePoint <= 0x1E93) {
							if (codePoint == 0x1E91) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E92) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E93) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E94 <= codePoint && codePoint <= 0x1E9E) {
							if (codePoint == 0x1E94) return PbUnicodeGenc.LETTER_UPPERCASE;
							// Here the even/odd alternation breaks. Nine consecutive values,
							// 0x1E95 to 0x1E9D, are all lowercase, and 0x1E9E is uppercase
							// although it is even. Only after that does the alternation resume, at
							// 0x1E9F.
							if (0x1E95 <= codePoint && codePoint <= 0x1E9D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E9E) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E9F <= codePoint && codePoint <= 0x1EA1) {
							if (codePoint == 0x1E9F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EA2) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EA3 <= codePoint && codePoint <= 0x1EAC) {
						if (0x1EA3 <= codePoint && codePoint <= 0x1EA5) {
							if (codePoint == 0x1EA3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EA6 <= codePoint && codePoint <= 0x1EA8) {
							if (codePoint == 0x1EA6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EA9 <= codePoint && codePoint <= 0x1EAB) {
							if (codePoint == 0x1EA9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EAA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EAB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EAC) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EAD <= codePoint && codePoint <= 0x1EB6) {
						if (0x1EAD <= codePoint && codePoint <= 0x1EAF) {
							if (codePoint == 0x1EAD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EAE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EAF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EB0 <= codePoint && codePoint <= 0x1EB2) {
							if (codePoint == 0x1EB0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EB3 <= codePoint && codePoint <= 0x1EB5) {
							if (codePoint == 0x1EB3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EB6) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EB7 <= codePoint && codePoint <= 0x1EC0) {
						if (0x1EB7 <= codePoint && codePoint <= 0x1EB9) {
							if (codePoint == 0x1EB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EBA <= codePoint && codePoint <= 0x1EBC) {
							if (codePoint == 0x1EBA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EBB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EBC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EBD <= codePoint && codePoint <= 0x1EBF) {
							if (codePoint == 0x1EBD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EBE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EBF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EC0) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1EC1 <= codePoint && codePoint <= 0x1EE8) {
					if (0x1EC1 <= codePoint && codePoint <= 0x1ECA) {
						if (0x1EC1 <= codePoint && codePoint <= 0x1EC3) {
							if (codePoint == 0x1EC1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EC4 <= codePoint && codePoint <= 0x1EC6) {
							if (codePoint == 0x1EC4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC6) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EC7 <= codePoint && codePoint <= 0x1EC9) {
							if (codePoint == 0x1EC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1ECA) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1ECB <= codePoint && codePoint <= 0x1ED4) {
						if (0x1ECB <= codePoint && codePoint <= 0x1ECD) {
							if (codePoint == 0x1ECB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ECC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ECD) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1ECE <= codePoint && codePoint <= 0x1ED0) {
							if (codePoint == 0x1ECE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ECF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1ED1 <= codePoint && codePoint <= 0x1ED3) {
							if (codePoint == 0x1ED1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1ED4) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1ED5 <= codePoint && codePoint <= 0x1EDE) {
						if (0x1ED5 <= codePoint && codePoint <= 0x1ED7) {
							if (codePoint == 0x1ED5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1ED8 <= codePoint && codePoint <= 0x1EDA) {
							if (codePoint == 0x1ED8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EDA) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EDB <= codePoint && codePoint <= 0x1EDD) {
							if (codePoint == 0x1EDB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EDC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EDD) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EDE) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EDF <= codePoint && codePoint <= 0x1EE8) {
						if (0x1EDF <= codePoint && codePoint <= 0x1EE1) {
							if (codePoint == 0x1EDF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EE2 <= codePoint && codePoint <= 0x1EE4) {
							if (codePoint == 0x1EE2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EE5 <= codePoint && codePoint <= 0x1EE7) {
							if (codePoint == 0x1EE5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EE8) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1EE9 <= codePoint && codePoint <= 0x1F7D) {
					if (0x1EE9 <= codePoint && codePoint <= 0x1EF2) {
						if (0x1EE9 <= codePoint && codePoint <= 0x1EEB) {
							if (codePoint == 0x1EE9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EEA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EEB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EEC <= codePoint && codePoint <= 0x1EEE) {
							if (codePoint == 0x1EEC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EED) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EEE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EEF <= codePoint && codePoint <= 0x1EF1) {
							if (codePoint == 0x1EEF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EF2) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EF3 <= codePoint && codePoint <= 0x1EFC) {
						if (0x1EF3 <= codePoint && codePoint <= 0x1EF5) {
							if (codePoint == 0x1EF3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EF6 <= codePoint && codePoint <= 0x1EF8) {
							if (codePoint == 0x1EF6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EF9 <= codePoint && codePoint <= 0x1EFB) {
							if (codePoint == 0x1EF9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EFA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EFB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EFC) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EFD <= codePoint && codePoint <= 0x1F3F) {
						if (0x1EFD <= codePoint && codePoint <= 0x1F07) {
							if (codePoint == 0x1EFD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EFE) return PbUnicodeGenc.LETTER_UPPERCASE;
							// 0x1EFF is odd and lowercase, and the lowercase run continues through
							// 0x1F07 into the next script. The block of eight beginning at 0x1F08
							// is uppercase.
							if (0x1EFF <= codePoint && codePoint <= 0x1F07) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F08 <= codePoint && codePoint <= 0x1F1D) {
							// In this area case comes in runs of eight or six rather than
							// alternating. 0x1F16, 0x1F17, 0x1F1E and 0x1F1F match nothing, so
							// they are reported as unassigned.
							if (0x1F08 <= codePoint && codePoint <= 0x1F0F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F10 <= codePoint && codePoint <= 0x1F15) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F18 <= codePoint && codePoint <= 0x1F1D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F20 <= codePoint && codePoint <= 0x1F37) {
							if (0x1F20 <= codePoint && codePoint <= 0x1F27) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F28 <= codePoint && codePoint <= 0x1F2F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F30 <= codePoint && codePoint <= 0x1F37) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F38 <= codePoint && codePoint <= 0x1F3F) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1F40 <= codePoint && codePoint <= 0x1F7D) {
						if (0x1F40 <= codePoint && codePoint <= 0x1F57) {
							// 0x1F46, 0x1F47, 0x1F4E and 0x1F4F are left out of every test and
							// fall through as unassigned.
							if (0x1F40 <= codePoint && codePoint <= 0x1F45) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F48 <= codePoint && codePoint <= 0x1F4D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F50 <= codePoint && codePoint <= 0x1F57) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F59 <= codePoint && codePoint <= 0x1F5D) {
							// Only the odd values 0x1F59, 0x1F5B and 0x1F5D are uppercase. The
							// even values 0x1F58, 0x1F5A, 0x1F5C and 0x1F5E in between fall
							// through as unassigned.
							if (codePoint == 0x1F59) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1F5B) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1F5D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F5F <= codePoint && codePoint <= 0x1F6F) {
							if (codePoint == 0x1F5F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F60 <= codePoint && codePoint <= 0x1F67) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F68 <= codePoint && codePoint <= 0x1F6F) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F70 <= codePoint && codePoint <= 0x1F7D) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
			}
			else if (0x1F80 <= codePoint && codePoint <= 0x2426) {
				if (0x1F80 <= codePoint && codePoint <= 0x201E) {
					if (0x1F80 <= codePoint && codePoint <= 0x1FBC) {
						if (0x1F80 <= codePoint && codePoint <= 0x1F97) {
							// The titlecase runs alternate with the lowercase runs in blocks of
							// eight. For example, 0x1F88 to 0x1F8F is titlecase and 0x1F90 to
							// 0x1F97 is lowercase.
							if (0x1F80 <= codePoint && codePoint <= 0x1F87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F88 <= codePoint && codePoint <= 0x1F8F) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1F90 <= codePoint && codePoint <= 0x1F97) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F98 <= codePoint && codePoint <= 0x1FAF) {
							if (0x1F98 <= codePoint && codePoint <= 0x1F9F) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1FA0 <= codePoint && codePoint <= 0x1FA7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FA8 <= codePoint && codePoint <= 0x1FAF) return PbUnicodeGenc.LETTER_TITLECASE;
						}
						else if (0x1FB0 <= codePoint && codePoint <= 0x1FBB) {
							// 0x1FB5 is skipped between the two lowercase runs, so it is
							// unassigned.
							if (0x1FB0 <= codePoint && codePoint <= 0x1FB4) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FB6 <= codePoint && codePoint <= 0x1FB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FB8 <= codePoint && codePoint <= 0x1FBB) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x1FBC) return PbUnicodeGenc.LETTER_TITLECASE;
					}
					else if (0x1FBD <= codePoint && codePoint <= 0x1FD7) {
						if (0x1FBD <= codePoint && codePoint <= 0x1FC1) {
							// 0x1FBE is a lowercase letter even though the values on both sides of
							// it are modifier symbols.
							if (codePoint == 0x1FBD) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (codePoint == 0x1FBE) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FBF <= codePoint && codePoint <= 0x1FC1) return PbUnicodeGenc.SYMBOL_MODIFIER;
						}
						else if (0x1FC2 <= codePoint && codePoint <= 0x1FCB) {
							// 0x1FC5 is not covered and is reported as unassigned.
							if (0x1FC2 <= codePoint && codePoint <= 0x1FC4) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FC6 <= codePoint && codePoint <= 0x1FC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FC8 <= codePoint && codePoint <= 0x1FCB) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1FCC <= codePoint && codePoint <= 0x1FD3) {
							if (codePoint == 0x1FCC) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1FCD <= codePoint && codePoint <= 0x1FCF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (0x1FD0 <= codePoint && codePoint <= 0x1FD3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FD6 <= codePoint && codePoint <= 0x1FD7) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x1FD8 <= codePoint && codePoint <= 0x1FFE) {
						if (0x1FD8 <= codePoint && codePoint <= 0x1FE7) {
							// 0x1FDC is not covered.
							if (0x1FD8 <= codePoint && codePoint <= 0x1FDB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1FDD <= codePoint && codePoint <= 0x1FDF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (0x1FE0 <= codePoint && codePoint <= 0x1FE7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FE8 <= codePoint && codePoint <= 0x1FF4) {
							if (0x1FE8 <= codePoint && codePoint <= 0x1FEC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1FED <= codePoint && codePoint <= 0x1FEF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							// 0x1FF0, 0x1FF1 and 0x1FF5 fall through as unassigned.
							if (0x1FF2 <= codePoint && codePoint <= 0x1FF4) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FF6 <= codePoint && codePoint <= 0x1FFC) {
							if (0x1FF6 <= codePoint && codePoint <= 0x1FF7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FF8 <= codePoint && codePoint <= 0x1FFB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1FFC) return PbUnicodeGenc.LETTER_TITLECASE;
						}
						else if (0x1FFD <= codePoint && codePoint <= 0x1FFE) return PbUnicodeGenc.SYMBOL_MODIFIER;
					}
					else if (0x2000 <= codePoint && codePoint <= 0x201E) {
						if (0x2000 <= codePoint && codePoint <= 0x2015) {
							// Eleven space separators run from 0x2000 to 0x200A, and the format
							// characters start at 0x200B. Which side of this boundary a value
							// lands on changes how callers treat whitespace.
							if (0x2000 <= codePoint && codePoint <= 0x200A) return PbUnicodeGenc.SEPARATOR_SPACE;
							if (0x200B <= codePoint && codePoint <= 0x200F) return PbUnicodeGenc.OTHER_FORMAT;
							if (0x2010 <= codePoint && codePoint <= 0x2015) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x2016 <= codePoint && codePoint <= 0x2019) {
							if (0x2016 <= codePoint && codePoint <= 0x2017) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2018) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2019) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x201A <= codePoint && codePoint <= 0x201D) {
							// 0x201A and 0x201E are classified as opening punctuation, not as
							// quotes, while their neighbours are initial or final quotes. This
							// mapping must be kept value for value.
							if (codePoint == 0x201A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (0x201B <= codePoint && codePoint <= 0x201C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x201D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (codePoint == 0x201E) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
				}
				else if (0x201F <= codePoint && codePoint <= 0x20E4) {
					if (0x201F <= codePoint && codePoint <= 0x203E) {
						if (0x201F <= codePoint && codePoint <= 0x2028) {
							// 0x201F is an initial quote. It sits at the start of a new sub-band,
							// so it is easy to lose when the boundary between this band and the
							// one before it is moved.
							if (codePoint == 0x201F) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (0x2020 <= codePoint && codePoint <= 0x2027) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2028 and 0x2029 are the only values in this method that yield the
							// line separator and paragraph separator categories. They sit in
							// different leaves.
							if (codePoint == 0x2028) return PbUnicodeGenc.SEPARATOR_LINE;
						}
						else if (0x2029 <= codePoint && codePoint <= 0x202F) {
							if (codePoint == 0x2029) return PbUnicodeGenc.SEPARATOR_PARAGRAPH;
							if (0x202A <= codePoint && codePoint <= 0x202E) return PbUnicodeGenc.OTHER_FORMAT;
							// 0x202F is a space separator placed between format characters and
							// other punctuation. It is not part of the 0x2000 to 0x200A run.
							if (codePoint == 0x202F) return PbUnicodeGenc.SEPARATOR_SPACE;
						}
						else if (0x2030 <= codePoint && codePoint <= 0x203A) {
							if (0x2030 <= codePoint && codePoint <= 0x2038) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2039) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x203A) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x203B <= codePoint && codePoint <= 0x203E) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x203F <= codePoint && codePoint <= 0x205E) {
						if (0x203F <= codePoint && codePoint <= 0x2044) {
							// Connector punctuation appears at 0x203F, 0x2040 and 0x2054, and
							// nowhere else in this method.
							if (0x203F <= codePoint && codePoint <= 0x2040) return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
							if (0x2041 <= codePoint && codePoint <= 0x2043) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2044) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2045 <= codePoint && codePoint <= 0x2051) {
							if (codePoint == 0x2045) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2046) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2047 <= codePoint && codePoint <= 0x2051) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x2052 <= codePoint && codePoint <= 0x2054) {
							if (codePoint == 0x2052) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x2053) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2054) return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
						}
						else if (0x2055 <= codePoint && codePoint <= 0x205E) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x205F <= codePoint && codePoint <= 0x207F) {
						if (0x205F <= codePoint && codePoint <= 0x206F) {
							if (codePoint == 0x205F) return PbUnicodeGenc.SEPARATOR_SPACE;
							// 0x2065 to 0x2069 lie between the two format runs and fall through as
							// unassigned.
							if (0x2060 <= codePoint && codePoint <= 0x2064) return PbUnicodeGenc.OTHER_FORMAT;
							if (0x206A <= codePoint && codePoint <= 0x206F) return PbUnicodeGenc.OTHER_FORMAT;
						}
						else if (0x2070 <= codePoint && codePoint <= 0x2079) {
							// 0x2072 and 0x2073 are skipped, so the digit run resumes at 0x2074.
							if (codePoint == 0x2070) return PbUnicodeGenc.NUMBER_OTHER;
							if (codePoint == 0x2071) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x2074 <= codePoint && codePoint <= 0x2079) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (0x207A <= codePoint && codePoint <= 0x207E) {
							if (0x207A <= codePoint && codePoint <= 0x207C) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x207D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x207E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x207F) return PbUnicodeGenc.LETTER_MODIFIER;
					}
					else if (0x2080 <= codePoint && codePoint <= 0x20E4) {
						if (0x2080 <= codePoint && codePoint <= 0x208D) {
							if (0x2080 <= codePoint && codePoint <= 0x2089) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x208A <= codePoint && codePoint <= 0x208C) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x208D) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x208E <= codePoint && codePoint <= 0x20B8) {
							// Besides 0x208E, this leaf tests two runs separated by gaps. 0x208F,
							// 0x2095 to 0x209F and 0x20B9 to 0x20CF are all unassigned.
							if (codePoint == 0x208E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2090 <= codePoint && codePoint <= 0x2094) return PbUnicodeGenc.LETTER_MODIFIER;
							// The currency run ends at 0x20B8. Any later currency sign falls
							// through as unassigned until its range is added here.
							if (0x20A0 <= codePoint && codePoint <= 0x20B8) return PbUnicodeGenc.SYMBOL_CURRENCY;
						}
						else if (0x20D0 <= codePoint && codePoint <= 0x20E1) {
							// Nonspacing and enclosing marks interleave. 0x20E1 is nonspacing
							// between two enclosing runs.
							if (0x20D0 <= codePoint && codePoint <= 0x20DC) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x20DD <= codePoint && codePoint <= 0x20E0) return PbUnicodeGenc.MARK_ENCLOSING;
							if (codePoint == 0x20E1) return PbUnicodeGenc.MARK_NONSPACING;
						}
						else if (0x20E2 <= codePoint && codePoint <= 0x20E4) return PbUnicodeGenc.MARK_ENCLOSING;
					}
				}
				else if (0x20E5 <= codePoint && codePoint <= 0x214F) {
					if (0x20E5 <= codePoint && codePoint <= 0x2112) {
						if (0x20E5 <= codePoint && codePoint <= 0x2102) {
							// 0x20F1 to 0x20FF fall through as unassigned, so the letterlike
							// symbols start at 0x2100.
							if (0x20E5 <= codePoint && codePoint <= 0x20F0) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2100 <= codePoint && codePoint <= 0x2101) return PbUnicodeGenc.SYMBOL_OTHER;
							// Letterlike symbols mix letters and symbols value by value. Each
							// single-value return here is an exception inside a symbol run.
							if (codePoint == 0x2102) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2103 <= codePoint && codePoint <= 0x2109) {
							if (0x2103 <= codePoint && codePoint <= 0x2106) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2107) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2108 <= codePoint && codePoint <= 0x2109) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x210A <= codePoint && codePoint <= 0x210F) {
							if (codePoint == 0x210A) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x210B <= codePoint && codePoint <= 0x210D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x210E <= codePoint && codePoint <= 0x210F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2110 <= codePoint && codePoint <= 0x2112) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2113 <= codePoint && codePoint <= 0x2127) {
						if (0x2113 <= codePoint && codePoint <= 0x2115) {
							if (codePoint == 0x2113) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2114) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2115) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2116 <= codePoint && codePoint <= 0x2123) {
							if (0x2116 <= codePoint && codePoint <= 0x2118) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2119 <= codePoint && codePoint <= 0x211D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x211E <= codePoint && codePoint <= 0x2123) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2124 <= codePoint && codePoint <= 0x2126) {
							if (codePoint == 0x2124) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2125) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2126) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2127) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2128 <= codePoint && codePoint <= 0x213B) {
						if (0x2128 <= codePoint && codePoint <= 0x212D) {
							if (codePoint == 0x2128) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2129) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x212A <= codePoint && codePoint <= 0x212D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x212E <= codePoint && codePoint <= 0x2133) {
							if (codePoint == 0x212E) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x212F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2130 <= codePoint && codePoint <= 0x2133) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2134 <= codePoint && codePoint <= 0x2139) {
							if (codePoint == 0x2134) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2135 to 0x2138 are the only values in this region that are
							// LETTER_OTHER.
							if (0x2135 <= codePoint && codePoint <= 0x2138) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x2139) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x213A <= codePoint && codePoint <= 0x213B) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x213C <= codePoint && codePoint <= 0x214F) {
						if (0x213C <= codePoint && codePoint <= 0x2144) {
							// 0x2140 to 0x2144 and 0x214B are math symbols, while 0x214A and
							// 0x214C to 0x214D are other symbols.
							if (0x213C <= codePoint && codePoint <= 0x213D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x213E <= codePoint && codePoint <= 0x213F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2140 <= codePoint && codePoint <= 0x2144) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2145 <= codePoint && codePoint <= 0x214A) {
							if (codePoint == 0x2145) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2146 <= codePoint && codePoint <= 0x2149) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x214A) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x214B <= codePoint && codePoint <= 0x214E) {
							if (codePoint == 0x214B) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x214C <= codePoint && codePoint <= 0x214D) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x214E) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x214F) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
				else if (0x2150 <= codePoint && codePoint <= 0x2426) {
					if (0x2150 <= codePoint && codePoint <= 0x219F) {
						if (0x2150 <= codePoint && codePoint <= 0x2183) {
							// Fractions are NUMBER_OTHER, while the run from 0x2160 to 0x2182 is
							// NUMBER_LETTER. 0x2183 and 0x2184 are a case pair in the middle of
							// the numbers.
							if (0x2150 <= codePoint && codePoint <= 0x215F) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2160 <= codePoint && codePoint <= 0x2182) return PbUnicodeGenc.NUMBER_LETTER;
							if (codePoint == 0x2183) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2184 <= codePoint && codePoint <= 0x2189) {
							if (codePoint == 0x2184) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2185 <= codePoint && codePoint <= 0x2188) return PbUnicodeGenc.NUMBER_LETTER;
							// 0x2189 ends the number forms, and 0x218A to 0x218F are unassigned.
							if (codePoint == 0x2189) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (0x2190 <= codePoint && codePoint <= 0x219B) {
							// Among the arrows, the math and other-symbol categories alternate at
							// irregular points. These boundaries cannot be derived from a pattern
							// and must be copied exactly.
							if (0x2190 <= codePoint && codePoint <= 0x2194) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2195 <= codePoint && codePoint <= 0x2199) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x219A <= codePoint && codePoint <= 0x219B) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x219C <= codePoint && codePoint <= 0x219F) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x21A0 <= codePoint && codePoint <= 0x21D1) {
						if (0x21A0 <= codePoint && codePoint <= 0x21A3) {
							if (codePoint == 0x21A0) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21A1 <= codePoint && codePoint <= 0x21A2) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21A3) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21A4 <= codePoint && codePoint <= 0x21AD) {
							if (0x21A4 <= codePoint && codePoint <= 0x21A5) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21A6) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21A7 <= codePoint && codePoint <= 0x21AD) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x21AE <= codePoint && codePoint <= 0x21CF) {
							if (codePoint == 0x21AE) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21AF <= codePoint && codePoint <= 0x21CD) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x21CE <= codePoint && codePoint <= 0x21CF) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21D0 <= codePoint && codePoint <= 0x21D1) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x21D2 <= codePoint && codePoint <= 0x2328) {
						if (0x21D2 <= codePoint && codePoint <= 0x21D4) {
							if (codePoint == 0x21D2) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x21D3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21D4) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21D5 <= codePoint && codePoint <= 0x2307) {
							if (0x21D5 <= codePoint && codePoint <= 0x21F3) return PbUnicodeGenc.SYMBOL_OTHER;
							// A single long run, 0x21F4 to 0x22FF, is all math symbols.
							if (0x21F4 <= codePoint && codePoint <= 0x22FF) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2300 <= codePoint && codePoint <= 0x2307) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2308 <= codePoint && codePoint <= 0x2321) {
							if (0x2308 <= codePoint && codePoint <= 0x230B) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x230C <= codePoint && codePoint <= 0x231F) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2320 <= codePoint && codePoint <= 0x2321) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2322 <= codePoint && codePoint <= 0x2328) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2329 <= codePoint && codePoint <= 0x2426) {
						if (0x2329 <= codePoint && codePoint <= 0x237B) {
							// 0x2329 and 0x232A are an open/close pair inside an otherwise
							// all-symbol range.
							if (codePoint == 0x2329) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x232A) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x232B <= codePoint && codePoint <= 0x237B) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x237C <= codePoint && codePoint <= 0x23B3) {
							if (codePoint == 0x237C) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x237D <= codePoint && codePoint <= 0x239A) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x239B <= codePoint && codePoint <= 0x23B3) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x23B4 <= codePoint && codePoint <= 0x23E8) {
							if (0x23B4 <= codePoint && codePoint <= 0x23DB) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x23DC <= codePoint && codePoint <= 0x23E1) return PbUnicodeGenc.SYMBOL_MATH;
							// The symbol run stops at 0x23E8, so 0x23E9 to 0x23FF are unassigned.
							if (0x23E2 <= codePoint && codePoint <= 0x23E8) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2400 <= codePoint && codePoint <= 0x2426) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
			}
			else if (0x2440 <= codePoint && codePoint <= 0x2CAB) {
				if (0x2440 <= codePoint && codePoint <= 0x2794) {
					if (0x2440 <= codePoint && codePoint <= 0x25FF) {
						if (0x2440 <= codePoint && codePoint <= 0x24E9) {
							// 0x244B to 0x245F fall between these two runs and are unassigned.
							if (0x2440 <= codePoint && codePoint <= 0x244A) return PbUnicodeGenc.SYMBOL_OTHER;
							// Enclosed numbers split in two. 0x2460 to 0x249B and 0x24EA to 0x24FF
							// are NUMBER_OTHER, and the letters between them are SYMBOL_OTHER.
							if (0x2460 <= codePoint && codePoint <= 0x249B) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x249C <= codePoint && codePoint <= 0x24E9) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x24EA <= codePoint && codePoint <= 0x25B7) {
							if (0x24EA <= codePoint && codePoint <= 0x24FF) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2500 <= codePoint && codePoint <= 0x25B6) return PbUnicodeGenc.SYMBOL_OTHER;
							// Isolated math symbols such as 0x25B7, 0x25C1 and 0x266F sit inside
							// long runs of other symbols, and each needs its own test.
							if (codePoint == 0x25B7) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x25B8 <= codePoint && codePoint <= 0x25F7) {
							if (0x25B8 <= codePoint && codePoint <= 0x25C0) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x25C1) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x25C2 <= codePoint && codePoint <= 0x25F7) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x25F8 <= codePoint && codePoint <= 0x25FF) return PbUnicodeGenc.SYMBOL_MATH;
					}
					else if (0x2600 <= codePoint && codePoint <= 0x274B) {
						if (0x2600 <= codePoint && codePoint <= 0x26CD) {
							if (0x2600 <= codePoint && codePoint <= 0x266E) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x266F) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2670 <= codePoint && codePoint <= 0x26CD) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x26CF <= codePoint && codePoint <= 0x26FF) {
							// 0x26CE, 0x26E2 and 0x26E4 to 0x26E7 are holes that fall through as
							// unassigned.
							if (0x26CF <= codePoint && codePoint <= 0x26E1) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x26E3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x26E8 <= codePoint && codePoint <= 0x26FF) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2701 <= codePoint && codePoint <= 0x2727) {
							// 0x2700, 0x2705, 0x270A, 0x270B and 0x2728 are holes in the dingbat
							// runs.
							if (0x2701 <= codePoint && codePoint <= 0x2704) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2706 <= codePoint && codePoint <= 0x2709) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x270C <= codePoint && codePoint <= 0x2727) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2729 <= codePoint && codePoint <= 0x274B) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x274D <= codePoint && codePoint <= 0x276D) {
						if (0x274D <= codePoint && codePoint <= 0x275E) {
							// 0x274C, 0x274E, 0x2753 to 0x2755, 0x275F and 0x2760 are not covered.
							if (codePoint == 0x274D) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x274F <= codePoint && codePoint <= 0x2752) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2756 <= codePoint && codePoint <= 0x275E) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2761 <= codePoint && codePoint <= 0x2769) {
							if (0x2761 <= codePoint && codePoint <= 0x2767) return PbUnicodeGenc.SYMBOL_OTHER;
							// From 0x2768 onward, open and close punctuation strictly alternate,
							// with even values open and odd values close. For example, 0x2768 is
							// open and 0x2769 is close. This continues through 0x2775.
							if (codePoint == 0x2768) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2769) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x276A <= codePoint && codePoint <= 0x276C) {
							if (codePoint == 0x276A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x276B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x276C) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x276D) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x276E <= codePoint && codePoint <= 0x2794) {
						if (0x276E <= codePoint && codePoint <= 0x2770) {
							if (codePoint == 0x276E) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x276F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2770) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2771 <= codePoint && codePoint <= 0x2773) {
							if (codePoint == 0x2771) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2772) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2773) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2774 <= codePoint && codePoint <= 0x2793) {
							if (codePoint == 0x2774) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2775) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x2795 to 0x2797 fall between this band and the next, so they are
							// unassigned.
							if (0x2776 <= codePoint && codePoint <= 0x2793) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (codePoint == 0x2794) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
				else if (0x2798 <= codePoint && codePoint <= 0x2995) {
					if (0x2798 <= codePoint && codePoint <= 0x27E7) {
						if (0x2798 <= codePoint && codePoint <= 0x27C4) {
							// 0x27B0 and 0x27BF are holes.
							if (0x2798 <= codePoint && codePoint <= 0x27AF) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x27B1 <= codePoint && codePoint <= 0x27BE) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x27C0 <= codePoint && codePoint <= 0x27C4) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x27C5 <= codePoint && codePoint <= 0x27CA) {
							if (codePoint == 0x27C5) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27C6) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x27CB and 0x27CD to 0x27CF are not covered.
							if (0x27C7 <= codePoint && codePoint <= 0x27CA) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x27CC <= codePoint && codePoint <= 0x27E6) {
							if (codePoint == 0x27CC) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x27D0 <= codePoint && codePoint <= 0x27E5) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x27E6) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x27E7) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x27E8 <= codePoint && codePoint <= 0x28FF) {
						if (0x27E8 <= codePoint && codePoint <= 0x27EA) {
							// The bracket pairs continue to alternate open and close through
							// 0x27EF.
							if (codePoint == 0x27E8) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27E9) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x27EA) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x27EB <= codePoint && codePoint <= 0x27ED) {
							if (codePoint == 0x27EB) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x27EC) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27ED) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x27EE <= codePoint && codePoint <= 0x27FF) {
							if (codePoint == 0x27EE) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27EF) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x27F0 to 0x27FF are math symbols, but the 0x2800 to 0x28FF run
							// right after them is SYMBOL_OTHER.
							if (0x27F0 <= codePoint && codePoint <= 0x27FF) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2800 <= codePoint && codePoint <= 0x28FF) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2900 <= codePoint && codePoint <= 0x298B) {
						if (0x2900 <= codePoint && codePoint <= 0x2984) {
							if (0x2900 <= codePoint && codePoint <= 0x2982) return PbUnicodeGenc.SYMBOL_MATH;
							// In this run the parity of the bracket alternation differs from the
							// run before it. Here the odd values are open, so 0x2983 is open and
							// 0x2984 is close, through 0x2998.
							if (codePoint == 0x2983) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2984) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2985 <= codePoint && codePoint <= 0x2987) {
							if (codePoint == 0x2985) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2986) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2987) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2988 <= codePoint && codePoint <= 0x298A) {
							if (codePoint == 0x2988) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2989) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x298A) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x298B) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x298C <= codePoint && codePoint <= 0x2995) {
						if (0x298C <= codePoint && codePoint <= 0x298E) {
							if (codePoint == 0x298C) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x298D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x298E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x298F <= codePoint && codePoint <= 0x2991) {
							if (codePoint == 0x298F) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2990) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2991) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2992 <= codePoint && codePoint <= 0x2994) {
							if (codePoint == 0x2992) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2993) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2994) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x2995) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
				}
				else if (0x2996 <= codePoint && codePoint <= 0x2C83) {
					if (0x2996 <= codePoint && codePoint <= 0x29FC) {
						if (0x2996 <= codePoint && codePoint <= 0x2998) {
							if (codePoint == 0x2996) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2997) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2998) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2999 <= codePoint && codePoint <= 0x29D9) {
							if (0x2999 <= codePoint && codePoint <= 0x29D7) return PbUnicodeGenc.SYMBOL_MATH;
							// 0x29D8 to 0x29DB and 0x29FC to 0x29FD are bracket pairs embedded in
							// the math-symbol runs.
							if (codePoint == 0x29D8) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x29D9) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x29DA <= codePoint && codePoint <= 0x29FB) {
							if (codePoint == 0x29DA) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x29DB) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x29DC <= codePoint && codePoint <= 0x29FB) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (codePoint == 0x29FC) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x29FD <= codePoint && codePoint <= 0x2C60) {
						if (0x29FD <= codePoint && codePoint <= 0x2B2F) {
							if (codePoint == 0x29FD) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x29FE <= codePoint && codePoint <= 0x2AFF) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2B00 <= codePoint && codePoint <= 0x2B2F) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2B30 <= codePoint && codePoint <= 0x2B4C) {
							// 0x2B45 and 0x2B46 are other symbols inside a math run, and 0x2B4D to
							// 0x2B4F are unassigned.
							if (0x2B30 <= codePoint && codePoint <= 0x2B44) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2B45 <= codePoint && codePoint <= 0x2B46) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2B47 <= codePoint && codePoint <= 0x2B4C) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2B50 <= codePoint && codePoint <= 0x2C5E) {
							// 0x2B5A to 0x2BFF, 0x2C2F and 0x2C5F are unassigned. The uppercase
							// and lowercase runs are each 47 values long, so for example 0x2C00
							// pairs with 0x2C30.
							if (0x2B50 <= codePoint && codePoint <= 0x2B59) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2C00 <= codePoint && codePoint <= 0x2C2E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C30 <= codePoint && codePoint <= 0x2C5E) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x2C60) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2C61 <= codePoint && codePoint <= 0x2C70) {
						if (0x2C61 <= codePoint && codePoint <= 0x2C66) {
							// In this range case is irregular and is set value by value.
							if (codePoint == 0x2C61) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2C62 <= codePoint && codePoint <= 0x2C64) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C65 <= codePoint && codePoint <= 0x2C66) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C67 <= codePoint && codePoint <= 0x2C69) {
							if (codePoint == 0x2C67) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C68) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C69) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C6A <= codePoint && codePoint <= 0x2C6C) {
							if (codePoint == 0x2C6A) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C6B) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C6C) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C6D <= codePoint && codePoint <= 0x2C70) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2C71 <= codePoint && codePoint <= 0x2C83) {
						if (0x2C71 <= codePoint && codePoint <= 0x2C74) {
							if (codePoint == 0x2C71) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C72) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C73 <= codePoint && codePoint <= 0x2C74) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C75 <= codePoint && codePoint <= 0x2C7D) {
							if (codePoint == 0x2C75) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C76 <= codePoint && codePoint <= 0x2C7C) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2C7D is a modifier letter within the cased letters.
							if (codePoint == 0x2C7D) return PbUnicodeGenc.LETTER_MODIFIER;
						}
						else if (0x2C7E <= codePoint && codePoint <= 0x2C82) {
							// From 0x2C80 through 0x2CE3 the case alternates, with even values
							// uppercase and odd values lowercase. For example, 0x2C80 is uppercase
							// and 0x2C81 is lowercase.
							if (0x2C7E <= codePoint && codePoint <= 0x2C80) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C81) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C82) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C83) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
				else if (0x2C84 <= codePoint && codePoint <= 0x2CAB) {
					if (0x2C84 <= codePoint && codePoint <= 0x2C8D) {
						if (0x2C84 <= codePoint && codePoint <= 0x2C86) {
							if (codePoint == 0x2C84) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C85) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C86) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C87 <= codePoint && codePoint <= 0x2C89) {
							if (codePoint == 0x2C87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C88) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C89) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C8A <= codePoint && codePoint <= 0x2C8C) {
							if (codePoint == 0x2C8A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C8B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C8C) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C8D) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2C8E <= codePoint && codePoint <= 0x2C97) {
						if (0x2C8E <= codePoint && codePoint <= 0x2C90) {
							if (codePoint == 0x2C8E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C8F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C90) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C91 <= codePoint && codePoint <= 0x2C93) {
							if (codePoint == 0x2C91) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C92) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C93) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C94 <= codePoint && codePoint <= 0x2C96) {
							if (codePoint == 0x2C94) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C95) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C96) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C97) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2C98 <= codePoint && codePoint <= 0x2CA1) {
						if (0x2C98 <= codePoint && codePoint <= 0x2C9A) {
							if (codePoint == 0x2C98) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C99) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C9A) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C9B <= codePoint && codePoint <= 0x2C9D) {
							if (codePoint == 0x2C9B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C9C) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C9D) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C9E <= codePoint && codePoint <= 0x2CA0) {
							if (codePoint == 0x2C9E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C9F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CA1) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CA2 <= codePoint && codePoint <= 0x2CAB) {
						if (0x2CA2 <= codePoint && codePoint <= 0x2CA4) {
							if (codePoint == 0x2CA2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CA5 <= codePoint && codePoint <= 0x2CA7) {
							if (codePoint == 0x2CA5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CA8 <= codePoint && codePoint <= 0x2CAA) {
							if (codePoint == 0x2CA8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CAA) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CAB) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
			}
			else if (0x2CAC <= codePoint && codePoint <= 0x30A0) {
				if (0x2CAC <= codePoint && codePoint <= 0x2CD3) {
					if (0x2CAC <= codePoint && codePoint <= 0x2CB5) {
						if (0x2CAC <= codePoint && codePoint <= 0x2CAE) {
							if (codePoint == 0x2CAC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CAD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CAE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CAF <= codePoint && codePoint <= 0x2CB1) {
							if (codePoint == 0x2CAF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CB2 <= codePoint && codePoint <= 0x2CB4) {
							if (codePoint == 0x2CB2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CB5) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CB6 <= codePoint && codePoint <= 0x2CBF) {
						if (0x2CB6 <= codePoint && codePoint <= 0x2CB8) {
							if (codePoint == 0x2CB6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CB9 <= codePoint && codePoint <= 0x2CBB) {
							if (codePoint == 0x2CB9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CBA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CBB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CBC <= codePoint && codePoint <= 0x2CBE) {
							if (codePoint == 0x2CBC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CBD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CBE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CBF) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CC0 <= codePoint && codePoint <= 0x2CC9) {
						if (0x2CC0 <= codePoint && codePoint <= 0x2CC2) {
							if (codePoint == 0x2CC0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CC3 <= codePoint && codePoint <= 0x2CC5) {
							if (codePoint == 0x2CC3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CC6 <= codePoint && codePoint <= 0x2CC8) {
							if (codePoint == 0x2CC6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CC9) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CCA <= codePoint && codePoint <= 0x2CD3) {
						if (0x2CCA <= codePoint && codePoint <= 0x2CCC) {
							if (codePoint == 0x2CCA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CCB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CCC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CCD <= codePoint && codePoint <= 0x2CCF) {
							if (codePoint == 0x2CCD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CCE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CCF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CD0 <= codePoint && codePoint <= 0x2CD2) {
							if (codePoint == 0x2CD0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CD3) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
				else if (0x2CD4 <= codePoint && codePoint <= 0x2E02) {
					if (0x2CD4 <= codePoint && codePoint <= 0x2CDD) {
						if (0x2CD4 <= codePoint && codePoint <= 0x2CD6) {
							if (codePoint == 0x2CD4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD6) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CD7 <= codePoint && codePoint <= 0x2CD9) {
							if (codePoint == 0x2CD7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CDA <= codePoint && codePoint <= 0x2CDC) {
							if (codePoint == 0x2CDA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CDB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CDC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CDD) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CDE <= codePoint && codePoint <= 0x2CED) {
						if (0x2CDE <= codePoint && codePoint <= 0x2CE0) {
							if (codePoint == 0x2CDE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CDF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CE0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CE1 <= codePoint && codePoint <= 0x2CE4) {
							if (codePoint == 0x2CE1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CE2) return PbUnicodeGenc.LETTER_UPPERCASE;
							// The alternation ends here. 0x2CE3 and 0x2CE4 are both lowercase, and
							// 0x2CE5 to 0x2CEA are symbols.
							if (0x2CE3 <= codePoint && codePoint <= 0x2CE4) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CE5 <= codePoint && codePoint <= 0x2CEC) {
							if (0x2CE5 <= codePoint && codePoint <= 0x2CEA) return PbUnicodeGenc.SYMBOL_OTHER;
							// After the symbols the parity flips: 0x2CEB and 0x2CED are uppercase,
							// while 0x2CEC and 0x2CEE are lowercase.
							if (codePoint == 0x2CEB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CEC) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x2CED) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2CEE <= codePoint && codePoint <= 0x2DA6) {
						if (0x2CEE <= codePoint && codePoint <= 0x2CFC) {
							if (codePoint == 0x2CEE) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2CF2 to 0x2CF8 are unassigned.
							if (0x2CEF <= codePoint && codePoint <= 0x2CF1) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2CF9 <= codePoint && codePoint <= 0x2CFC) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x2CFD <= codePoint && codePoint <= 0x2D25) {
							if (codePoint == 0x2CFD) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2CFE <= codePoint && codePoint <= 0x2CFF) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2D26 to 0x2D2F are unassigned.
							if (0x2D00 <= codePoint && codePoint <= 0x2D25) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2D30 <= codePoint && codePoint <= 0x2D96) {
							// 0x2D66 to 0x2D6E, 0x2D70 to 0x2D7F and 0x2D97 to 0x2D9F are
							// unassigned.
							if (0x2D30 <= codePoint && codePoint <= 0x2D65) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x2D6F) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x2D80 <= codePoint && codePoint <= 0x2D96) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DA0 <= codePoint && codePoint <= 0x2DA6) return PbUnicodeGenc.LETTER_OTHER;
					}
					else if (0x2DA8 <= codePoint && codePoint <= 0x2E02) {
						if (0x2DA8 <= codePoint && codePoint <= 0x2DBE) {
							// These LETTER_OTHER runs are each seven values long with one
							// unassigned value between them. For example, 0x2DA7, 0x2DAF and
							// 0x2DB7 fall through as unassigned.
							if (0x2DA8 <= codePoint && codePoint <= 0x2DAE) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DB0 <= codePoint && codePoint <= 0x2DB6) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DB8 <= codePoint && codePoint <= 0x2DBE) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DC0 <= codePoint && codePoint <= 0x2DD6) {
							if (0x2DC0 <= codePoint && codePoint <= 0x2DC6) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DC8 <= codePoint && codePoint <= 0x2DCE) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DD0 <= codePoint && codePoint <= 0x2DD6) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DD8 <= codePoint && codePoint <= 0x2E01) {
							if (0x2DD8 <= codePoint && codePoint <= 0x2DDE) return PbUnicodeGenc.LETTER_OTHER;
							// 0x2DE0 to 0x2DFF are nonspacing marks, and the punctuation starts at
							// 0x2E00.
							if (0x2DE0 <= codePoint && codePoint <= 0x2DFF) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2E00 <= codePoint && codePoint <= 0x2E01) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (codePoint == 0x2E02) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
					}
				}
				else if (0x2E03 <= codePoint && codePoint <= 0x3007) {
					if (0x2E03 <= codePoint && codePoint <= 0x2E16) {
						if (0x2E03 <= codePoint && codePoint <= 0x2E05) {
							// From 0x2E02 onward, initial and final quotes mostly pair up, with an
							// initial quote followed by a final quote. The mapping is still listed
							// value by value.
							if (codePoint == 0x2E03) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
							if (codePoint == 0x2E04) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E05) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E06 <= codePoint && codePoint <= 0x2E0A) {
							if (0x2E06 <= codePoint && codePoint <= 0x2E08) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E09) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E0A) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E0B <= codePoint && codePoint <= 0x2E0D) {
							if (codePoint == 0x2E0B) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E0C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E0D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E0E <= codePoint && codePoint <= 0x2E16) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x2E17 <= codePoint && codePoint <= 0x2E22) {
						if (0x2E17 <= codePoint && codePoint <= 0x2E1A) {
							// 0x2E17 and 0x2E1A are dashes inside punctuation runs.
							if (codePoint == 0x2E17) return PbUnicodeGenc.PUNCTUATION_DASH;
							if (0x2E18 <= codePoint && codePoint <= 0x2E19) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E1A) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x2E1B <= codePoint && codePoint <= 0x2E1D) {
							if (codePoint == 0x2E1B) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E1C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E1D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E1E <= codePoint && codePoint <= 0x2E21) {
							if (0x2E1E <= codePoint && codePoint <= 0x2E1F) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E20) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E21) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (codePoint == 0x2E22) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x2E23 <= codePoint && codePoint <= 0x2E31) {
						if (0x2E23 <= codePoint && codePoint <= 0x2E25) {
							if (codePoint == 0x2E23) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2E24) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2E25) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2E26 <= codePoint && codePoint <= 0x2E28) {
							if (codePoint == 0x2E26) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2E27) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2E28) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2E29 <= codePoint && codePoint <= 0x2E2F) {
							if (codePoint == 0x2E29) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2E2A <= codePoint && codePoint <= 0x2E2E) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2E2F is a modifier letter among punctuation.
							if (codePoint == 0x2E2F) return PbUnicodeGenc.LETTER_MODIFIER;
						}
						else if (0x2E30 <= codePoint && codePoint <= 0x2E31) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x2E80 <= codePoint && codePoint <= 0x3007) {
						if (0x2E80 <= codePoint && codePoint <= 0x2FD5) {
							// 0x2E9A, 0x2EF4 to 0x2EFF, 0x2FD6 to 0x2FEF and 0x2FFC to 0x2FFF are
							// holes.
							if (0x2E80 <= codePoint && codePoint <= 0x2E99) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2E9B <= codePoint && codePoint <= 0x2EF3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2F00 <= codePoint && codePoint <= 0x2FD5) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2FF0 <= codePoint && codePoint <= 0x3003) {
							if (0x2FF0 <= codePoint && codePoint <= 0x2FFB) return PbUnicodeGenc.SYMBOL_OTHER;
							// 0x3000 is a space separator.
							if (codePoint == 0x3000) return PbUnicodeGenc.SEPARATOR_SPACE;
							if (0x3001 <= codePoint && codePoint <= 0x3003) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x3004 <= codePoint && codePoint <= 0x3006) {
							if (codePoint == 0x3004) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x3005) return PbUnicodeGenc.LETTER_MODIFIER;
							if (codePoint == 0x3006) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (codePoint == 0x3007) return PbUnicodeGenc.NUMBER_LETTER;
					}
				}
				else if (0x3008 <= codePoint && codePoint <= 0x30A0) {
					if (0x3008 <= codePoint && codePoint <= 0x3011) {
						if (0x3008 <= codePoint && codePoint <= 0x300A) {
							// From 0x3008 through 0x301B, the open and close brackets alternate,
							// with even values open and odd values close, except that 0x3012 and
							// 0x3013 are symbols.
							if (codePoint == 0x3008) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3009) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x300A) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x300B <= codePoint && codePoint <= 0x300D) {
							if (codePoint == 0x300B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x300C) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x300D) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x300E <= codePoint && codePoint <= 0x3010) {
							if (codePoint == 0x300E) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x300F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3010) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x3011) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x3012 <= codePoint && codePoint <= 0x301C) {
						if (0x3012 <= codePoint && codePoint <= 0x3015) {
							if (0x3012 <= codePoint && codePoint <= 0x3013) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x3014) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3015) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x3016 <= codePoint && codePoint <= 0x3018) {
							if (codePoint == 0x3016) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3017) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3018) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x3019 <= codePoint && codePoint <= 0x301B) {
							if (codePoint == 0x3019) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x301A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x301B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x301C) return PbUnicodeGenc.PUNCTUATION_DASH;
					}
					else if (0x301D <= codePoint && codePoint <= 0x303B) {
						if (0x301D <= codePoint && codePoint <= 0x3020) {
							// 0x301D opens, while both 0x301E and 0x301F close, so these two do
							// not alternate.
							if (codePoint == 0x301D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (0x301E <= codePoint && codePoint <= 0x301F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3020) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x3021 <= codePoint && codePoint <= 0x3030) {
							if (0x3021 <= codePoint && codePoint <= 0x3029) return PbUnicodeGenc.NUMBER_LETTER;
							if (0x302A <= codePoint && codePoint <= 0x302F) return PbUnicodeGenc.MARK_NONSPACING;
							if (codePoint == 0x3030) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x3031 <= codePoint && codePoint <= 0x303A) {
							if (0x3031 <= codePoint && codePoint <= 0x3035) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x3036 <= codePoint && codePoint <= 0x3037) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x3038 <= codePoint && codePoint <= 0x303A) return PbUnicodeGenc.NUMBER_LETTER;
						}
						else if (codePoint == 0x303B) return PbUnicodeGenc.LETTER_MODIFIER;
					}
					else if (0x303C <= codePoint && codePoint <= 0x30A0) {
						if (0x303C <= codePoint && codePoint <= 0x303F) {
							if (codePoint == 0x303C) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x303D) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (0x303E <= codePoint && codePoint <= 0x303F) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x3041 <= codePoint && codePoint <= 0x309C) {
							// 0x3040, 0x3097 and 0x3098 are unassigned.
							if (0x3041 <= codePoint && codePoint <= 0x3096) return PbUnicodeGenc.LETTER_OTHER;
							if (0x3099 <= codePoint && codePoint <= 0x309A) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x309B <= codePoint && codePoint <= 0x309C) return PbUnicodeGenc.SYMBOL_MODIFIER;
						}
						else if (0x309D <= codePoint && codePoint <= 0x30A0) {
							if (0x309D <= codePoint && codePoint <= 0x309E) return PbUnicodeGenc.LETTER_MODIFIER;
							if (codePoint == 0x309F) return PbUnicodeGenc.LETTER_OTHER;
							// 0x30A0 is a dash and the last value this method handles. Everything
							// above it falls through as unassigned.
							if (codePoint == 0x30A0) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
					}
				}
			}
			// This is the only fall-through result. It covers inputs below 0x1E69 or above 0x30A0,
			// negative ints, and every hole left between the ranges tested above. The method never
			// returns null.
			return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
	}
}
