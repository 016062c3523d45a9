/*
 * Checked conversion failure raised when text contains a character that an end-of-line comment
 * body can't hold. It stores the rejected text for getValue and includes it in the message. A null
 * value fails its check before the superclass is built.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class PbJavaLangEndOfLineCommentInvalidException extends PbConversionException {

    public static PbJavaLangEndOfLineCommentInvalidException newInstance(String value) {
        return new PbJavaLangEndOfLineCommentInvalidException(value);
    }

    private final String value;

    private PbJavaLangEndOfLineCommentInvalidException(String value) {
        super(PbStrings.format("The Java \"EndOfLineComment\" is invalid. Value: %s",
            PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
