package de.galberex.base.java_lang;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

@SuppressWarnings("serial")
public final class JavaLangPackageNameInvalidException extends ConversionException {
    
    /**
     * Rejects a null value with the message built by Arguments.checkNotNull, before the message
     * text is formatted.
     */
    public static JavaLangPackageNameInvalidException newInstance(String value) {
        return new JavaLangPackageNameInvalidException(value);
    }

    private final String value;

    private JavaLangPackageNameInvalidException(String value) {
        super(Strings.format("The Java \"PackageName\" is invalid. Value: %s", Arguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
