/*
 * Lists named elliptic curves, each carrying a prefixed name string, a numeric id, a short
 * identifier and a description. The enum plugs into the PbIdEnum scheme: id() exposes the numeric
 * key, and every static lookup (fromId, fromIdOrThrow, both fromString overloads) delegates to
 * PbIdEnums with the full values() array, so the lookup logic lives outside this type. toString
 * returns the prefixed name rather than the Java constant name, and getShortName exposes the short
 * identifier. All four fields are final and set once by the constructor, so the constants never
 * change after class initialisation.
 */
package de.galberex.cry.pkey;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Each constant passes, in order: the name returned by toString, the id, the short identifier
 * returned by getShortName, and a description. Ids run from 0 to 80 without gaps in declaration
 * order, so for every constant as declared id() equals ordinal(). Because the id is stored
 * explicitly, reordering the constants leaves ids unchanged. The next unused id is 81.
 */
public enum CryPkeyEcNamedCurve implements PbIdEnum {

    /**
     * Ids 0 to 19 are all described as curves over prime fields. Their short identifier is the
     * enum name in lower case, for example SECP112R1 gives secp112r1.
     */
    SECP112R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP112R1",
            0,
            "secp112r1",
            "SECG/WTLS curve over a 112 bit prime field"),

    SECP112R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECP112R2",
            1,
            "secp112r2",
            "SECG curve over a 112 bit prime field"),

    SECP128R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP128R1",
            2,
            "secp128r1",
            "SECG curve over a 128 bit prime field"),

    SECP128R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECP128R2",
            3,
            "secp128r2",
            "SECG curve over a 128 bit prime field"),

    SECP160K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP160K1",
            4,
            "secp160k1",
            "SECG curve over a 160 bit prime field"),

    SECP160R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP160R1",
            5,
            "secp160r1",
            "SECG curve over a 160 bit prime field"),

    SECP160R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECP160R2",
            6,
            "secp160r2",
            "SECG/WTLS curve over a 160 bit prime field"),

    SECP192K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP192K1",
            7,
            "secp192k1",
            "SECG curve over a 192 bit prime field"),

    SECP224K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP224K1",
            8,
            "secp224k1",
            "SECG curve over a 224 bit prime field"),

    SECP224R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP224R1",
            9,
            "secp224r1",
            "NIST/SECG curve over a 224 bit prime field"),

    SECP256K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP256K1",
            10,
            "secp256k1",
            "SECG curve over a 256 bit prime field"),

    SECP384R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP384R1",
            11,
            "secp384r1",
            "NIST/SECG curve over a 384 bit prime field"),

    SECP521R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECP521R1",
            12,
            "secp521r1",
            "NIST/SECG curve over a 521 bit prime field"),

    PRIME192V1(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME192V1",
            13,
            "prime192v1",
            "NIST/X9.62/SECG curve over a 192 bit prime field"),

    PRIME192V2(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME192V2",
            14,
            "prime192v2",
            "X9.62 curve over a 192 bit prime field"),

    PRIME192V3(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME192V3",
            15,
            "prime192v3",
            "X9.62 curve over a 192 bit prime field"),

    PRIME239V1(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME239V1",
            16,
            "prime239v1",
            "X9.62 curve over a 239 bit prime field"),

    PRIME239V2(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME239V2",
            17,
            "prime239v2",
            "X9.62 curve over a 239 bit prime field"),

    PRIME239V3(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME239V3",
            18,
            "prime239v3",
            "X9.62 curve over a 239 bit prime field"),

    PRIME256V1(
            "CRY_PKEY_EC_NAMED_CURVE_PRIME256V1",
            19,
            "prime256v1",
            "X9.62/SECG curve over a 256 bit prime field"),


    /**
     * Ids 20 to 53 are all described as curves over binary fields: first the sect names, then the
     * c2pnb and c2tnb names.
     */
    SECT113R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT113R1",
            20,
            "sect113r1",
            "SECG curve over a 113 bit binary field"),

    SECT113R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECT113R2",
            21,
            "sect113r2",
            "SECG curve over a 113 bit binary field"),

    SECT131R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT131R1",
            22,
            "sect131r1",
            "SECG/WTLS curve over a 131 bit binary field"),

    SECT131R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECT131R2",
            23,
            "sect131r2",
            "SECG curve over a 131 bit binary field"),

    SECT163K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT163K1",
            24,
            "sect163k1",
            "NIST/SECG/WTLS curve over a 163 bit binary field"),

    SECT163R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT163R1",
            25,
            "sect163r1",
            "SECG curve over a 163 bit binary field"),

    SECT163R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECT163R2",
            26,
            "sect163r2",
            "NIST/SECG curve over a 163 bit binary field"),

    SECT193R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT193R1",
            27,
            "sect193r1",
            "SECG curve over a 193 bit binary field"),

    SECT193R2(
            "CRY_PKEY_EC_NAMED_CURVE_SECT193R2",
            28,
            "sect193r2",
            "SECG curve over a 193 bit binary field"),

    SECT233K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT233K1",
            29,
            "sect233k1",
            "NIST/SECG/WTLS curve over a 233 bit binary field"),

    SECT233R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT233R1",
            30,
            "sect233r1",
            "NIST/SECG/WTLS curve over a 233 bit binary field"),

    SECT239K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT239K1",
            31,
            "sect239k1",
            "SECG curve over a 239 bit binary field"),

    SECT283K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT283K1",
            32,
            "sect283k1",
            "NIST/SECG curve over a 283 bit binary field"),

    SECT283R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT283R1",
            33,
            "sect283r1",
            "NIST/SECG curve over a 283 bit binary field"),

    SECT409K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT409K1",
            34,
            "sect409k1",
            "NIST/SECG curve over a 409 bit binary field"),

    SECT409R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT409R1",
            35,
            "sect409r1",
            "NIST/SECG curve over a 409 bit binary field"),

    SECT571K1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT571K1",
            36,
            "sect571k1",
            "NIST/SECG curve over a 571 bit binary field"),

    SECT571R1(
            "CRY_PKEY_EC_NAMED_CURVE_SECT571R1",
            37,
            "sect571r1",
            "NIST/SECG curve over a 571 bit binary field"),

    /**
     * The c2pnb and c2tnb constants are ordered by field size rather than grouped by kind. For
     * example, C2PNB176V1 (41) sits between C2PNB163V3 (40) and C2TNB191V1 (42).
     */
    C2PNB163V1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB163V1",
            38,
            "c2pnb163v1",
            "X9.62 curve over a 163 bit binary field"),

    C2PNB163V2(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB163V2",
            39,
            "c2pnb163v2",
            "X9.62 curve over a 163 bit binary field"),

    C2PNB163V3(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB163V3",
            40,
            "c2pnb163v3",
            "X9.62 curve over a 163 bit binary field"),

    C2PNB176V1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB176V1",
            41,
            "c2pnb176v1",
            "X9.62 curve over a 176 bit binary field"),

    C2TNB191V1(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB191V1",
            42,
            "c2tnb191v1",
            "X9.62 curve over a 191 bit binary field"),

    C2TNB191V2(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB191V2",
            43,
            "c2tnb191v2",
            "X9.62 curve over a 191 bit binary field"),

    C2TNB191V3(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB191V3",
            44,
            "c2tnb191v3",
            "X9.62 curve over a 191 bit binary field"),

    C2PNB208W1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB208W1",
            45,
            "c2pnb208w1",
            "X9.62 curve over a 208 bit binary field"),

    C2TNB239V1(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB239V1",
            46,
            "c2tnb239v1",
            "X9.62 curve over a 239 bit binary field"),

    C2TNB239V2(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB239V2",
            47,
            "c2tnb239v2",
            "X9.62 curve over a 239 bit binary field"),

    C2TNB239V3(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB239V3",
            48,
            "c2tnb239v3",
            "X9.62 curve over a 239 bit binary field"),

    C2PNB272W1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB272W1",
            49,
            "c2pnb272w1",
            "X9.62 curve over a 272 bit binary field"),

    C2PNB304W1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB304W1",
            50,
            "c2pnb304w1",
            "X9.62 curve over a 304 bit binary field"),

    C2TNB359V1(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB359V1",
            51,
            "c2tnb359v1",
            "X9.62 curve over a 359 bit binary field"),

    C2PNB368W1(
            "CRY_PKEY_EC_NAMED_CURVE_C2PNB368W1",
            52,
            "c2pnb368w1",
            "X9.62 curve over a 368 bit binary field"),

    C2TNB431R1(
            "CRY_PKEY_EC_NAMED_CURVE_C2TNB431R1",
            53,
            "c2tnb431r1",
            "X9.62 curve over a 431 bit binary field"),

    /**
     * Ids 54 to 64 mix prime and binary fields. The short identifier uses hyphens where the enum
     * name uses underscores, so WAP_WSG_IDM_ECID_WTLS1 maps to wap-wsg-idm-ecid-wtls1. Several
     * descriptions repeat earlier ones; WTLS6 has the same text as SECP112R1, so descriptions
     * cannot serve as unique keys.
     */
    WAP_WSG_IDM_ECID_WTLS1(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS1",
            54,
            "wap-wsg-idm-ecid-wtls1",
            "WTLS curve over a 113 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS3(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS3",
            55,
            "wap-wsg-idm-ecid-wtls3",
            "NIST/SECG/WTLS curve over a 163 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS4(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS4",
            56,
            "wap-wsg-idm-ecid-wtls4",
            "SECG curve over a 113 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS5(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS5",
            57,
            "wap-wsg-idm-ecid-wtls5",
            "X9.62 curve over a 163 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS6(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS6",
            58,
            "wap-wsg-idm-ecid-wtls6",
            "SECG/WTLS curve over a 112 bit prime field"),

    WAP_WSG_IDM_ECID_WTLS7(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS7",
            59,
            "wap-wsg-idm-ecid-wtls7",
            "SECG/WTLS curve over a 160 bit prime field"),

    WAP_WSG_IDM_ECID_WTLS8(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS8",
            60,
            "wap-wsg-idm-ecid-wtls8",
            "WTLS curve over a 112 bit prime field"),

    WAP_WSG_IDM_ECID_WTLS9(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS9",
            61,
            "wap-wsg-idm-ecid-wtls9",
            "WTLS curve over a 160 bit prime field"),

    WAP_WSG_IDM_ECID_WTLS10(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS10",
            62,
            "wap-wsg-idm-ecid-wtls10",
            "NIST/SECG/WTLS curve over a 233 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS11(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS11",
            63,
            "wap-wsg-idm-ecid-wtls11",
            "NIST/SECG/WTLS curve over a 233 bit binary field"),

    WAP_WSG_IDM_ECID_WTLS12(
            "CRY_PKEY_EC_NAMED_CURVE_WAP_WSG_IDM_ECID_WTLS12",
            64,
            "wap-wsg-idm-ecid-wtls12",
            "WTLS curve over a 224 bit prime field"),

    /**
     * The short identifier here keeps mixed case and hyphens, as in Oakley-EC2N-3, so it cannot be
     * derived from the enum name by lower-casing alone.
     */
    OAKLEY_EC2N_3(
            "CRY_PKEY_EC_NAMED_CURVE_OAKLEY_EC2N_3",
            65,
            "Oakley-EC2N-3",
            "IPSec/IKE/Oakley curve #3 over a 155 bit binary field."),

    OAKLEY_EC2N_4(
            "CRY_PKEY_EC_NAMED_CURVE_OAKLEY_EC2N_4",
            66,
            "Oakley-EC2N-4",
            "IPSec/IKE/Oakley curve #4 over a 185 bit binary field."),

    /**
     * Ids 67 to 80 are prime-field curves that come in r and t pairs of equal size. Their short
     * identifier is camel case, so BRAINPOOL_P160R1 maps to brainpoolP160r1.
     */
    BRAINPOOL_P160R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P160R1",
            67,
            "brainpoolP160r1",
            "RFC 5639 curve over a 160 bit prime field"),

    BRAINPOOL_P160T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P160T1",
            68,
            "brainpoolP160t1",
            "RFC 5639 curve over a 160 bit prime field"),

    BRAINPOOL_P192R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P192R1",
            69,
            "brainpoolP192r1",
            "RFC 5639 curve over a 192 bit prime field"),

    BRAINPOOL_P192T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P192T1",
            70,
            "brainpoolP192t1",
            "RFC 5639 curve over a 192 bit prime field"),

    BRAINPOOL_P224R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P224R1",
            71,
            "brainpoolP224r1",
            "RFC 5639 curve over a 224 bit prime field"),

    BRAINPOOL_P224T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P224T1",
            72,
            "brainpoolP224t1",
            "RFC 5639 curve over a 224 bit prime field"),

    BRAINPOOL_P256R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P256R1",
            73,
            "brainpoolP256r1",
            "RFC 5639 curve over a 256 bit prime field"),

    BRAINPOOL_P256T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P256T1",
            74,
            "brainpoolP256t1",
            "RFC 5639 curve over a 256 bit prime field"),

    BRAINPOOL_P320R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P320R1",
            75,
            "brainpoolP320r1",
            "RFC 5639 curve over a 320 bit prime field"),

    BRAINPOOL_P320T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P320T1",
            76,
            "brainpoolP320t1",
            "RFC 5639 curve over a 320 bit prime field"),

    BRAINPOOL_P384R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P384R1",
            77,
            "brainpoolP384r1",
            "RFC 5639 curve over a 384 bit prime field"),

    BRAINPOOL_P384T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P384T1",
            78,
            "brainpoolP384t1",
            "RFC 5639 curve over a 384 bit prime field"),

    BRAINPOOL_P512R1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P512R1",
            79,
            "brainpoolP512r1",
            "RFC 5639 curve over a 512 bit prime field"),

    /**
     * The semicolon ends the constant list. The last id is 80, which gives 81 constants in all.
     */
    BRAINPOOL_P512T1(
            "CRY_PKEY_EC_NAMED_CURVE_BRAINPOOL_P512T1",
            80,
            "brainpoolP512t1",
            "RFC 5639 curve over a 512 bit prime field");


    /**
     * Prefixed string returned by toString. It is distinct from Enum.name(), which still yields
     * the Java identifier, such as SECP112R1.
     */
    private final String name;

    /**
     * Numeric key exposed through id(). It is held as a long, although every value assigned here
     * fits in an int.
     */
    private final long id;

    /**
     * Short identifier exposed by getShortName. Its casing and punctuation vary by group, as in
     * secp112r1, Oakley-EC2N-3 and brainpoolP160r1.
     */
    private final String opensslSn;

    /**
     * Human-readable description giving the field type and its bit size, for example "SECG curve
     * over a 112 bit prime field".
     */
    private final String displayName;

    /**
     * Enum constructors are implicitly private. Arguments are stored exactly as given, with no
     * check for null values or duplicate ids.
     */
    private CryPkeyEcNamedCurve(
            final String name,
            final long id,
            final String opensslSn,
            final String displayName) {

        this.name = name;
        this.id = id;
        this.opensslSn = opensslSn;
        this.displayName = displayName;
    }

    /**
     * Returns the prefixed name, so SECP384R1 prints as CRY_PKEY_EC_NAMED_CURVE_SECP384R1 in
     * string concatenation and logging.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * PbIdEnum accessor for the numeric key set in the constructor.
     */
    @Override
    public long id() {
        return id;
    }

    /**
     * Returns the short identifier, not the toString value. SECP384R1 gives secp384r1 here, but
     * CRY_PKEY_EC_NAMED_CURVE_SECP384R1 from toString.
     */
    public String getShortName() {
        return opensslSn;
    }

    /**
     * Lookup by numeric id that returns an optional result. values() returns a new array on every
     * call, so each lookup copies all 81 constants before handing them to PbIdEnums.
     */
    static public PbOptional<CryPkeyEcNamedCurve> fromId(final long id) {
        return PbIdEnums.fromId(id, values());
    }

    /**
     * Returns the constant directly instead of an optional. How a missing id is reported is
     * decided inside PbIdEnums.fromIdOrThrow.
     */
    static public CryPkeyEcNamedCurve fromIdOrThrow(final long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }

    /**
     * String lookup delegated to PbIdEnums. Which of the constant's strings the value is compared
     * against is decided there, not in this enum.
     */
    static public PbOptional<CryPkeyEcNamedCurve> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Overload for input that is already optional, so callers holding a PbOptional<String> do not
     * need to unwrap it first.
     */
    static public PbOptional<CryPkeyEcNamedCurve> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
