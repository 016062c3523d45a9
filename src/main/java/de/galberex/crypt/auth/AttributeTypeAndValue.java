/*
 * Validates, stores and prints one type=value pair of a distinguished name under a lenient default
 * and under RFC 1779 and RFC 2253 rules. Parsing splits at the first '=', resolves the type
 * through a case-insensitive keyword table, an OID or an unknown keyword, then checks the value
 * with a hex, quoted or plain validator picked by its first character. Validators only check and
 * return the value unchanged, so escapes and quotes stay in the stored text and reappear verbatim
 * on output. Two static tables filled at class load serve parsing (keyword table) and printing
 * (OID table).
 */
package de.galberex.crypt.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.base.UnimplementedEnumError;

import java.util.HashMap;
import java.util.Map;

public final class AttributeTypeAndValue {
    
    /**
     * DEFAULT accepts what either RFC accepts, while RFC1779 and RFC2253 each apply only their own
     * escaping and keyword rules.
     */
    public enum Format {
        
        DEFAULT, RFC1779, RFC2253
    }

    /**
     * Maps each OID to the keyword printed for it. Where several keywords share an OID, the last
     * one registered wins, so state name prints as ST and email address as emailAddress.
     */
    private static final Map<ObjectIdentifier, AttributeTypeKeyword> OID_MAP
            = new HashMap<>();
    /**
     * Keys are upper-cased and lookups upper-case their input, so "cn", "Cn" and "CN" all find the
     * common name entry.
     */
    private static final Map<String, AttributeTypeKeyword> KEYWORD_MAP
            = new HashMap<>();
    
    static {
        // The flags are RFC 1779 compliance, then RFC 2253 compliance. A keyword flagged false for
        // a format is not resolved through the table when parsing that format.
        addKeyword("CN", ObjectIdentifier.X500_NAME_COMMON_NAME, true, true);
        addKeyword("C", ObjectIdentifier.X500_NAME_COUNTRY_NAME, true, true);
        addKeyword("L", ObjectIdentifier.X500_NAME_LOCALITY_NAME, true, true);
        addKeyword("S", ObjectIdentifier.X500_NAME_STATE_NAME, false, false);
        addKeyword("ST", ObjectIdentifier.X500_NAME_STATE_NAME, true, true);
        addKeyword("O", ObjectIdentifier.X500_NAME_ORGANISATION, true, true);
        addKeyword("OU", ObjectIdentifier.X500_NAME_ORGANISATION_UNIT, true, true);
        addKeyword("T", ObjectIdentifier.X500_NAME_TITLE, false, false);
        addKeyword("IP", ObjectIdentifier.X500_NAME_IP_ADDRESS, false, false);
        addKeyword("street", ObjectIdentifier.X500_NAME_STREET_ADDRESS, true, true);
        addKeyword("DC", ObjectIdentifier.X500_NAME_DOMAIN_COMPONENT, false, true);
        addKeyword("DNQ", ObjectIdentifier.X500_NAME_DN_QUALIFIER, false, false);
        addKeyword("dnQualifier", ObjectIdentifier.X500_NAME_DN_QUALIFIER, false, false);
        addKeyword("surname", ObjectIdentifier.X500_NAME_SURNAME, false, false);
        addKeyword("givenName", ObjectIdentifier.X500_NAME_GIVEN_NAME, false, false);
        addKeyword("initials", ObjectIdentifier.X500_NAME_INITIALS, false, false);
        addKeyword("generation", ObjectIdentifier.X500_NAME_GENERATION_QUALIFIER, false, false);
        addKeyword("generationQualifier", ObjectIdentifier.X500_NAME_GENERATION_QUALIFIER, false, false);
        addKeyword("email", ObjectIdentifier.PKCS9_ATTRIBUTE_EMAIL_ADDRESS, false, false);
        addKeyword("emailAddress", ObjectIdentifier.PKCS9_ATTRIBUTE_EMAIL_ADDRESS, false, false);
        addKeyword("UID", ObjectIdentifier.X500_NAME_USER_ID, false, true);
        addKeyword("serialNumber", ObjectIdentifier.X500_NAME_SERIALNUMBER, false, false);
    }
    
    public static AttributeTypeAndValue newInstance(
            ObjectIdentifier oid, String value) {
        return newInstance(oid, value, Format.DEFAULT);
    }
    
    /**
     * Checks the value against the format's rules but stores it exactly as given. An invalid value
     * becomes an IllegalArgumentException carrying the parse error as its cause.
     */
    public static AttributeTypeAndValue newInstance(
            ObjectIdentifier oid, String value, Format format) {
        try {
            parseValue(value, format);
        } catch (PbParsingException e) {
            throw new IllegalArgumentException("Invalid value: " + value, e);
        }
        return new AttributeTypeAndValue(oid, value);
    }
    
    public static PbOptional<AttributeTypeAndValue> fromValue(
            ObjectIdentifier oid, String value) {
        return fromValue(oid, value, Format.DEFAULT);
    }
    
    /**
     * Runs the same check as newInstance, but an invalid value yields an empty optional instead of
     * an exception.
     */
    public static PbOptional<AttributeTypeAndValue> fromValue(
            ObjectIdentifier oid, String value, Format format) {
        try {
            parseValue(value, format);
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
        return PbOptional.of(new AttributeTypeAndValue(oid, value));
    }
    
    public static boolean isValueOk(String value) {
        return isValueOk(value, Format.DEFAULT);
    }
    
    /**
     * Runs the validation used by parsing without building an instance. For example, "a,b" passes
     * under DEFAULT but fails under RFC2253, which rejects an unescaped comma.
     */
    public static boolean isValueOk(String value, Format format) {
        try {
            parseValue(value, format);
        } catch (PbParsingException e) {
            return false;
        }
        return true;
    }
    
    public static AttributeTypeAndValue parse(String text)
            throws PbParsingException {
        return parse(text, Format.DEFAULT);
    }
    
    /**
     * Only the first '=' splits type from value, so "CN=a=b" gives type CN and value "a=b", which
     * every format accepts because '=' is in no must-escape set.
     */
    public static AttributeTypeAndValue parse(String text, Format format)
            throws PbParsingException {
        PbArguments.checkNotNull(text, "str");
        PbArguments.checkNotNull(format, "format");
        int separatorPos = text.indexOf('=');
        if (separatorPos == -1) {
            throw PbParsingException.newInstance("Invalid format. '=' not found: " + text);
        }
        AttributeType attributeType = toAttributeType(
                text.substring(0, separatorPos), format);
        // Outside RFC2253, spaces and newlines right after '=' are skipped, so "CN=  Bob" stores
        // "Bob". Trailing ones are kept and passed to the validator.
        int valueStart = separatorPos + 1;
        if (format != Format.RFC2253) {
            for (; valueStart < text.length(); valueStart++) {
                char c = text.charAt(valueStart);
                if (c != ' ' && c != '\n') {
                    break;
                }
            }
        } else {
            // Leading spaces must be escaped.
            if (valueStart < text.length()
                    && text.charAt(valueStart) == ' ') {
                throw PbParsingException.newInstance("Invalid RFC2253 format. "
                        + "Leading spaces muss be escaped: "
                        + '"' + text.substring(valueStart) + '"');
            }
        }
        // The stored value is the validator's return value, that is, the raw text after any
        // skipped whitespace with escapes still in place.
        return new AttributeTypeAndValue(
                attributeType, parseValue(text.substring(valueStart), format));
    }
    
    /**
     * An empty value is accepted in every format. Otherwise '#' selects the hex validator, and '"'
     * selects the quoted validator except under RFC2253, where a leading quote goes to the plain
     * validator and is rejected there as unescaped.
     */
    private static String parseValue(String value, Format format)
            throws PbParsingException {
        PbArguments.checkNotNull(value, "value");
        PbArguments.checkNotNull(format, "format");
        if (value.isEmpty()) {
            return value;
        }
        char c = value.charAt(0);
        if (c == '#') {
            return parseHexString(value, format);
        } else if (c == '"' && format != Format.RFC2253) {
            return parseQuotedString(value);
        } else {
            return parseString(value, format);
        }
    }
    
    /**
     * The total length must be odd because '#' is counted with the digits. "#0A1B" (five chars,
     * four digits) passes, "#0A1" (four chars, three digits) fails, and a lone "#" fails the first
     * check. The format argument is not consulted.
     */
    private static String parseHexString(String value, Format format)
            throws PbParsingException {
        if (value.length() < 2) {
            throw PbParsingException.newInstance("No hex digits found: " + value);
        }
        if (value.length() % 2 == 0) {
            throw PbParsingException.newInstance("Odd number of hex digits found: " + value);
        }
        if (value.charAt(0) != '#') {
            throw PbParsingException.newInstance("'#' character not found: " + value);
        }
        for (int i = 1; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!PbChars.isHexChar(c)) {
                throw PbParsingException.newInstance("Invalid hex digit: " + c);
            }
        }
        return value;
    }
    
    /**
     * Requires an opening quote, then a body in which a backslash is followed by two hex digits, a
     * backslash, a quote or an RFC 1779 special character, then a closing quote. After that only
     * spaces or newlines may follow, and the value is returned unchanged.
     */
    private static String parseQuotedString(String value)
            throws PbParsingException {
        PbArguments.checkNotNull(value, "value");
        int pos = 0;
        char c;
        if (PbStrings.readChar(value, pos++) != '"') {
            throw PbParsingException.newInstance("No starting quote found: " + value);
        }
        c = PbStrings.readChar(value, pos++);
        // An escaped quote is consumed inside the escape branch, so only an unescaped quote ends
        // this loop.
        while (c != '"') {
            if (c == '\\') {
                c = PbStrings.readChar(value, pos++);
                if (PbChars.isHexChar(c)) {
                    c = PbStrings.readChar(value, pos++);
                    if (!PbChars.isHexChar(c)) {
                        throw PbParsingException.newInstance("Invalid escaped hex value: " + c);
                    }
                } else if (c != '\\' && c != '"' && !isSpecialChar(c)) {
                    throw PbParsingException.newInstance("Invalid escaped character: " + c);
                }
            }
            c = PbStrings.readChar(value, pos++);
        }
        // For example, a quoted a,b followed by two spaces passes, while a quoted a followed by x
        // is rejected below.
        while (!PbStrings.isEndOfStr(value, pos)
                && (value.charAt(pos) == ' ' || value.charAt(pos) == '\n')) {
            pos++;
        }
        if (!PbStrings.isEndOfStr(value, pos)) {
            throw PbParsingException.newInstance("Unexpected character after quoted string: "
                    + value.substring(pos));
        }
        return value;
    }
    
    /**
     * Reads one character or escape per pass. The do-while relies on parseValue having ruled out
     * an empty value. Under DEFAULT an escaped character must be in the combined special set;
     * under RFC1779 it must be an RFC 1779 special, a backslash or a quote; RFC2253 applies the
     * stricter rules below. Unescaped characters are checked only under RFC2253.
     */
    private static String parseString(String value, Format format)
            throws PbParsingException {
        PbArguments.checkNotNull(value, "value");
        // Counts consecutive unescaped spaces and is reset by anything else. After the loop it is
        // non-zero exactly when the value ends in an unescaped space.
        int spaceCount = 0;
        // True only while the first character or escape is being read, the one place where RFC2253
        // allows an escaped space or '#'.
        boolean leadingChar = true;
        int pos = 0;
        do {
            boolean escape = false;
            char c = PbStrings.readChar(value, pos++);
            if (c == '\\') {
                escape = true;
                c = PbStrings.readChar(value, pos++);
                // A hex escape takes exactly two hex digits, as in \41. The second digit ends up
                // in c, so the pair counts as a non-space for spaceCount.
                if (PbChars.isHexChar(c)) {
                    c = PbStrings.readChar(value, pos++);
                    if (!PbChars.isHexChar(c)) {
                        throw PbParsingException.newInstance("Invalid escaped hex value: " + c);
                    }
                } else {
                    // Ignore RFC2253, because it is stricter. Accept all chars that are allowed by RFC1779 and RFC2253.
                    if ((format == Format.DEFAULT && !isSpecialCharAll(c))
                            || (format == Format.RFC1779 && !isSpecialChar(c) && c != '\\' && c != '"')) {
                        throw PbParsingException.newInstance("Invalid escaped character: " + c);
                    }
                    // Under RFC2253, a followed by an escaped space and then b is rejected,
                    // because that space is neither first nor followed only by spaces to the end.
                    // An escaped space that ends the value, or that starts it, passes.
                    if (format == Format.RFC2253) {
                        if (c == ' ') {
                            if (!leadingChar && !isTrailingSpace(value, pos)) {
                                throw PbParsingException.newInstance("Invalid escaped space character. Only a leading or trailing space character can be escaped: " + value);
                            }
                        } else if (c == '#') {
                            if (!leadingChar) {
                                throw PbParsingException.newInstance("Invalid escaped '#' character. Only a leading '#' character can be escaped: " + value);
                            }
                        } else if (!isSpecialCharRfc2253(c)) {
                            throw PbParsingException.newInstance("Invalid escaped character: " + c);
                        }
                    }
                }
            } else if (format == Format.RFC2253 && isSpecialCharRfc2253(c)) {
                // RFC2253 forbids these characters unescaped, for example a bare comma, plus sign
                // or quote.
                throw PbParsingException.newInstance("Character must be escaped: " + c);
            }
            // Only unescaped spaces count, so an escaped trailing space resets the count and
            // satisfies the RFC2253 trailing-space check.
            if (c == ' ' && !escape) {
                spaceCount++;
            } else {
                spaceCount = 0;
            }
            leadingChar = false;
        } while (!PbStrings.isEndOfStr(value, pos));
        // A trailing space muss be escaped
        if (format == Format.RFC2253 && spaceCount > 0) {
            throw PbParsingException.newInstance("A trailing space must be escaped: " + value);
        }
        return value;
    }
    
    /**
     * The RFC 1779 special characters. Unlike the RFC 2253 set, this one includes '=', '#' and
     * newline but not backslash or quote.
     */
    private static boolean isSpecialChar(char c) {
        return c == ','
                || c == '='
                || c == '\n'
                || c == '+'
                || c == '<'
                || c == '>'
                || c == '#'
                || c == ';';
    }
    
    private static boolean isSpecialCharRfc2253(char c) {
        return c == ','
                || c == '+'
                || c == '<'
                || c == '>'
                || c == ';'
                || c == '\\'
                || c == '"';
    }
    
    /**
     * The union of both special sets plus space, which is every character DEFAULT lets a backslash
     * escape.
     */
    private static boolean isSpecialCharAll(char c) {
        return isSpecialChar(c)
                || isSpecialCharRfc2253(c)
                || c == ' ';
    }
    
    /**
     * Returns true when everything from pos to the end is plain spaces or backslash-space pairs,
     * and also when nothing remains (pos equal to the length). Any other character, or a lone
     * backslash at the end, gives false. pos must lie between 0 and the string length.
     */
    private static boolean isTrailingSpace(String str, int pos) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
        PbArguments.checkLessOrEqual(pos, "pos", str.length(), "str.length()");
        while (str.length() != pos) {
            char c = str.charAt(pos++);
            if (c == ' ') {
                continue;
            }
            if (c != '\\') {
                return false;
            }
            if (str.length() == pos) {
                return false;
            }
            c = str.charAt(pos++);
            if (c != ' ') {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Registers an entry in both tables. The keyword key is upper-cased, and a repeated OID
     * overwrites the earlier OID-table entry.
     */
    private static void addKeyword(
            String keyword, ObjectIdentifier oid, boolean rfc1779Compliant,
            boolean rfc2253Compliant) {
        AttributeTypeKeyword keywordObj = new AttributeTypeKeyword(
                keyword, oid, rfc1779Compliant, rfc2253Compliant);
        OID_MAP.put(oid, keywordObj);
        KEYWORD_MAP.put(keyword.toUpperCase(), keywordObj);
    }
    
    /**
     * RFC2253 rejects spaces around the type while the other formats trim them. A table keyword
     * yields its OID only when flagged for the format. For example, "S" maps to the state OID
     * under DEFAULT but falls through to the format's own rules under RFC1779 and RFC2253.
     */
    private static AttributeType toAttributeType(
            String attributeType, Format format)
            throws PbParsingException {
        PbArguments.checkNotNull(attributeType, "attributeType");
        PbArguments.checkNotNull(format, "format");
        if (format == Format.RFC2253) {
            if (attributeType.startsWith(" ")) {
                throw PbParsingException.newInstance("Invalid leading space: \""
                        + attributeType + '"');
            }
            if (attributeType.endsWith(" ")) {
                throw PbParsingException.newInstance("Invalid trailing space: \""
                        + attributeType + '"');
            }
        } else {
            attributeType = attributeType.trim();
        }
        String attributeTypeCapitalized = attributeType.toUpperCase();
        AttributeTypeKeyword keyword = KEYWORD_MAP.get(
                attributeTypeCapitalized);
        if (keyword != null && keyword.isCompliant(format)) {
            return keyword.getOid();
        }
        // Keyword is null or not compliant.
        switch (format) {
            case RFC1779:
                // The prefix is matched on the upper-cased copy but cut from the original text, so
                // "oid.1.2.3" is accepted and "1.2.3" is passed to the OID parser.
                if (attributeTypeCapitalized.startsWith("OID.")) {
                    return ObjectIdentifier.parse(attributeType.substring(4));
                }
                // Under RFC1779, text that ObjectIdentifier accepts as an OID must carry the
                // prefix. Anything else is tried as an unknown keyword.
                if (ObjectIdentifier.isOk(attributeType)) {
                    throw PbParsingException.newInstance("Invalid RFC1779 attribute type "
                            + "(\"OID.\" required): " + attributeType);
                }
                return UnknownKeyword.parse(attributeType);
            // RFC2253 takes an unprefixed OID or an unknown keyword through the shared parser.
            case RFC2253:
                return AttributeType.parse(attributeType);
            // DEFAULT accepts an OID with or without the prefix. The prefix is stripped before the
            // shared parser tries an OID and then an unknown keyword.
            case DEFAULT:
                if (attributeTypeCapitalized.startsWith("OID.")) {
                    attributeType = attributeType.substring(4);
                }
                return AttributeType.parse(attributeType);
            default:
                throw new UnimplementedEnumError(format);
        }
    }
    
    private final AttributeType type;
    /**
     * Holds the raw validated text, still quoted, escaped or hex-encoded as given.
     */
    private final String value;
    
    /**
     * No value validation happens here, so every factory validates before calling.
     */
    private AttributeTypeAndValue(AttributeType type, String value) {
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(value, "value");
        this.type = type;
        this.value = value;
    }
    
    public AttributeType getType() {
        return type;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * The value is not re-escaped for the target format; only the type text depends on the format.
     */
    public String toRfc1779String() {
        return toAttributeTypeAndValueString(Format.RFC1779);
    }
    
    public String toRfc2253String() {
	return toAttributeTypeAndValueString(Format.RFC2253);
    }
    
    /**
     * Yields the same text as the RFC 2253 rendering, which equals and hashCode are built on.
     */
    public String toRfc2253CanonicalString() {
	return toRfc2253String();
    }
    
    /**
     * True only when the type is in the OID table and the keyword stored for it is flagged for RFC
     * 2253. State name (ST) gives true, and DN qualifier (stored as dnQualifier) gives false.
     */
    public boolean hasRfc2253Keyword() {
        AttributeTypeKeyword keyword = OID_MAP.get(type);
        if (keyword == null) {
            return false;
        }
        return keyword.isCompliant(Format.RFC2253);
    }
    
    /**
     * Hashes the same string that equals compares, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return toRfc2253CanonicalString().hashCode();
    }
    
    /**
     * "cn=Bob" and "CN=Bob" resolve to the same OID, both render as CN=Bob, and so are equal.
     * CN=\42ob differs from CN=Bob, because values are compared as stored text.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttributeTypeAndValue)) {
            return false;
        }
        AttributeTypeAndValue other = (AttributeTypeAndValue) obj;
        String canonicalStr = toRfc2253CanonicalString();
        String otherCanonicalStr = other.toRfc2253CanonicalString();
        if (!canonicalStr.equals(otherCanonicalStr)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
	return toAttributeTypeAndValueString(Format.DEFAULT);
    }
    
    /**
     * A table keyword is used in every format without consulting its compliance flags. Otherwise
     * RFC2253 prints the bare type text, and the other formats prefix an OID with "OID.", which
     * RFC1779 parsing requires.
     */
    private String toAttributeType(Format format) {
        AttributeTypeKeyword keyword = OID_MAP.get(type);
	if (keyword != null) {
            return keyword.getKeyword();
        } else if (format == Format.RFC2253) {
            return type.toString();
        } else if (type instanceof ObjectIdentifier) {
            return "OID." + type.toString();
	} else {
	    return type.toString();
        }
    }
    
    /**
     * Joins the type text, '=' and the stored value without added spaces or escaping.
     */
    private String toAttributeTypeAndValueString(Format format) {
        PbArguments.checkNotNull(format, "format");
        StringBuilder builder = new StringBuilder();
        builder.append(toAttributeType(format));
        builder.append("=");
        builder.append(value);
        return builder.toString();
    }

    /**
     * One keyword-table entry, holding its spelling, its OID and a compliance flag for each RFC.
     */
    private static final class AttributeTypeKeyword {
        
        private final String keyword;
        private final ObjectIdentifier oid;
        private final boolean rfc1779Compliant;
        private final boolean rfc2253Compliant;
        
        public AttributeTypeKeyword(
                String keyword, ObjectIdentifier oid,
                boolean rfc1779Compliant, boolean rfc2253Compliant) {
            PbArguments.checkNotNull(keyword, "keyword");
            PbArguments.checkNotNull(oid, "oid");
            this.keyword = keyword;
            this.oid = oid;
            this.rfc1779Compliant = rfc1779Compliant;
            this.rfc2253Compliant = rfc2253Compliant;
        }
        
        public String getKeyword() {
            return keyword;
        }
        
        public ObjectIdentifier getOid() {
            return oid;
        }
        
        /**
         * Under DEFAULT every keyword counts as compliant, so any table keyword resolves when
         * parsing in that format.
         */
        public boolean isCompliant(Format format) {
            PbArguments.checkNotNull(format, "format");
            switch (format) {
                case RFC1779:
                    return rfc1779Compliant;
                case RFC2253:
                    return rfc2253Compliant;
                case DEFAULT:
                    return true;
                default:
                    throw new UnimplementedEnumError(format);
            }
        }
    }
}
