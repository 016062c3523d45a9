/*
 * File name kept only when it passes isOk, with factories that differ in how rejection is
 * reported: newInstance throws IllegalArgumentException, fromString returns an empty PbOptional,
 * and fromStringOrFail throws the checked BuildFileNameRestrictedInvalidException.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class BuildFileNameRestricted extends BuildFileName {

	public static BuildFileNameRestricted newInstance(String fileName) {
		try {
			return fromStringOrFail(fileName);
		} catch (BuildFileNameRestrictedInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static PbOptional<BuildFileNameRestricted> fromString(String fileName) {
		PbArguments.checkNotNull(fileName, "fileName");
		if (isOk(fileName)) {
			return PbOptional.of(new BuildFileNameRestricted(fileName));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<BuildFileNameRestricted> fromString(PbOptional<String> fileName) {
		PbArguments.checkNotNull(fileName, "fileName");
		if (fileName.isPresent()) {
			return fromString(fileName.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static BuildFileNameRestricted fromStringOrFail(String fileName) throws BuildFileNameRestrictedInvalidException {
		PbArguments.checkNotNull(fileName, "fileName");
		if (!isOk(fileName)) {
			throw BuildFileNameRestrictedInvalidException.newInstance(fileName);
		}
		return new BuildFileNameRestricted(fileName);
	}

	/**
	 * Accepts lowercase ASCII letters and digits, with single '_' or '.' separators between them;
	 * special starts true so a leading separator fails, and must end false so a trailing one
	 * fails. For example "a_b.c" passes, while "_a", "a.", "a..b", "A" and "" fail.
	 */
	public static boolean isOk(String fileName) {
		PbArguments.checkNotNull(fileName, "fileName");

		if (fileName.length() == 0) {
			return false;
		}

		boolean special = true;

		for (int i = 0; i < fileName.length(); i++) {

			char ch = fileName.charAt(i);

			if (ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9') {
				special = false;
			} else if (ch == '_' || ch == '.') {

				if (special) {
					return false;
				}
				special = true;

			} else {
				return false;
			}
		}

		if (special) {
			return false;
		}

		return true;
	}

	private BuildFileNameRestricted(String fileName) {
		super(fileName);
	}
}
