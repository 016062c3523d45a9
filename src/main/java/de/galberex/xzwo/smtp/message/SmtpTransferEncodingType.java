/*
 * Lists the body transfer encodings a message can use, each tied to a fixed name string that both
 * toString and getName return; fromString looks a value up among all constants through the shared
 * Enums helper.
 */
package de.galberex.xzwo.smtp.message;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpTransferEncodingType {

    QUOTED_PRINTABLE("SMTP_TRANSFER_ENCODING_QUOTED_PRINTABLE"),
    BASE64("SMTP_TRANSFER_ENCODING_BASE64");

    private final String name;

    private SmtpTransferEncodingType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<SmtpTransferEncodingType> fromString(String value) {
        return Enums.fromString(value, SmtpTransferEncodingType.values());
    }

    /**
     * Takes the optional string that a store lookup returns, as in the message options restore
     * path.
     */
    public static PbOptional<SmtpTransferEncodingType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, SmtpTransferEncodingType.values());
    }

}
