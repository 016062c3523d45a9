/*
 * Validated Java package name, held as its dot-separated identifiers. Every factory goes through
 * fromStringOrFail, which splits on dots, checks each part with JavaLangLexicalUtils.isIdentifier
 * and throws JavaLangPackageNameInvalidException on the first failure. newInstance turns that into
 * IllegalArgumentException, and the fromString variants turn it into an empty PbOptional. toString
 * joins the parts with dots and toDirectory with slashes, while equals, hashCode and compareTo all
 * work part by part on the identifier array.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

import java.util.Arrays;
import de.galberex.base.java_lang.JavaLangLexicalUtils;
import de.galberex.base.java_lang.JavaLangPackageNameInvalidException;

public final class PbJavaLangPackageName implements Comparable<PbJavaLangPackageName> {
	public static PbJavaLangPackageName newInstance(String str) {
		try {
			return PbJavaLangPackageName.fromStringOrFail(str);
		} catch (JavaLangPackageNameInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static PbOptional<PbJavaLangPackageName> fromString(String str) {
		PbArguments.checkNotNull(str, "str");
		try {
			return PbOptional.of(PbJavaLangPackageName.fromStringOrFail(str));
		} catch (JavaLangPackageNameInvalidException e) {
			return PbOptional.empty();
		}
	}

	public static PbOptional<PbJavaLangPackageName> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");
		try {
			return PbJavaLangPackageName.fromStringOrFail(str);
		} catch (JavaLangPackageNameInvalidException e) {
			return PbOptional.empty();
		}
	}

	public static PbJavaLangPackageName fromStringOrFail(String str) throws JavaLangPackageNameInvalidException {
		PbArguments.checkNotNull(str, "str");
		// A limit of -1 keeps trailing empty strings, so inputs such as "a." or "a..b" pass an
		// empty part to isIdentifier instead of dropping it. An empty input splits into one empty
		// part.
		String[] identifiers = str.split("\\.", -1);
		for (int i = 0; i < identifiers.length; ++i) {
			if (!JavaLangLexicalUtils.isIdentifier(identifiers[i])) {
				throw JavaLangPackageNameInvalidException.newInstance(str);
			}
		}
		return new PbJavaLangPackageName(identifiers);
	}

	public static PbOptional<PbJavaLangPackageName> fromStringOrFail(PbOptional<String> str)
			throws JavaLangPackageNameInvalidException {
		PbArguments.checkNotNull(str, "str");
		// An absent input is not an error and yields empty; only a present invalid value throws.
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(fromStringOrFail(str.get()));
	}

	private final String[] identifiers;

	private PbJavaLangPackageName(String[] identifiers) {
		this.identifiers = identifiers;
	}

	public String toDirectory() {
		// Capacity is the sum of the part lengths plus one separator between each pair: java and
		// util give 4 + 1 + 4 = 9, for java/util.
		int capacity = 0;
		if (identifiers.length > 0) {
			for (int i = 0; i < identifiers.length; ++i) {
				if (i > 0) {
					++capacity;
				}
				capacity += identifiers[i].length();
			}
		}
		StringBuilder b = new StringBuilder(capacity);
		for (int i = 0; i < identifiers.length; ++i) {
			if (i > 0) {
				b.append('/');
			}
			b.append(identifiers[i]);
		}
		return b.toString();
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(identifiers);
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
		PbJavaLangPackageName other = (PbJavaLangPackageName) obj;
		if (identifiers.length != other.identifiers.length) {
			return false;
		}
		for (int i = 0; i < identifiers.length; ++i) {
			if (!identifiers[i].equals(other.identifiers[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final String toString() {
		int capacity = 0;
		if (identifiers.length > 0) {
			for (int i = 0; i < identifiers.length; ++i) {
				if (i > 0) {
					++capacity;
				}
				capacity += identifiers[i].length();
			}
		}
		StringBuilder b = new StringBuilder(capacity);
		for (int i = 0; i < identifiers.length; ++i) {
			if (i > 0) {
				b.append('.');
			}
			b.append(identifiers[i]);
		}
		return b.toString();
	}

	@Override
	public final int compareTo(PbJavaLangPackageName other) {
		// Parts are compared in order up to the shorter length. If all of them match, the name
		// with fewer parts sorts first, so a.b comes before a.b.c.
		int l = Math.min(identifiers.length, other.identifiers.length);
		for (int i = 0; i < l; ++i) {
			int result = identifiers[i].compareTo(other.identifiers[i]);
			if (result != 0) {
				return result;
			}
		}
		return PbIntegers.compare(identifiers.length, other.identifiers.length);
	}

}
