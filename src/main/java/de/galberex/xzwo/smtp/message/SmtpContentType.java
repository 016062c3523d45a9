/*
 * Lists content types, each carrying the string that toString and getName return. Both forms of
 * fromString hand the search over all constants to Enums.fromString and return an optional result.
 * SmtpAttachmentOptions uses the optional-argument form when restoring and falls back to its
 * default when the result is empty.
 */
package de.galberex.xzwo.smtp.message;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpContentType {

    APPLICATION("SMTP_CONTENT_TYPE_APPLICATION"),
    APPLICATION_OCTET_STREAM("SMTP_CONTENT_TYPE_APPLICATION_OCTET_STREAM"),
    AUDIO("SMTP_CONTENT_TYPE_AUDIO"),
    IMAGE("SMTP_CONTENT_TYPE_IMAGE"),
    MESSAGE("SMTP_CONTENT_TYPE_MESSAGE"),
    MULTIPART("SMTP_CONTENT_TYPE_MULTIPART"),
    MULTIPART_MIXED("SMTP_CONTENT_TYPE_MULTIPART_MIXED"),
    TEXT("SMTP_CONTENT_TYPE_TEXT"),
    TEXT_PLAIN("SMTP_CONTENT_TYPE_TEXT_PLAIN"),
    TEXT_HTML("SMTP_CONTENT_TYPE_TEXT_HTML"),
    VIDEO("SMTP_CONTENT_TYPE_VIDEO"),
    X_TOKEN("SMTP_CONTENT_TYPE_X_TOKEN");

    private final String name;

    private SmtpContentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<SmtpContentType> fromString(String value) {
        return Enums.fromString(value, SmtpContentType.values());
    }

    public static PbOptional<SmtpContentType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, SmtpContentType.values());
    }

}
