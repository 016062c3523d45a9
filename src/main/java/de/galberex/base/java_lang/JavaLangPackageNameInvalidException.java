/*
 * Conversion exception for a rejected Java package name string; the static factory creates it, the
 * message embeds the value, and getValue returns it.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

@SuppressWarnings("serial")
public final class JavaLangPackageNameInvalidException extends PbConversionException {
    
    public static JavaLangPackageNameInvalidException newInstance(String value) {
        return new JavaLangPackageNameInvalidException(value);
    }

    private final String value;

    private JavaLangPackageNameInvalidException(String value) {
        // A null value fails here, so getValue never returns null.
        super(PbStrings.format("The Java \"PackageName\" is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
