/*
 * Exception that carries the package-name text that was rejected. The message embeds the value,
 * and getValue returns that same string, so callers can read back the exact input.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class PbJavaLangPackageNameInvalidException extends PbConversionException {

	public static PbJavaLangPackageNameInvalidException newInstance(String value) {
		return new PbJavaLangPackageNameInvalidException(value);
	}

	private final String value;

	private PbJavaLangPackageNameInvalidException(String value) {
		super(PbStrings.format("The Java \"PackageName\" is invalid. Value: %s",
				PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
