/*
 * Lists the four Unicode normalization forms with their standard names, which toString returns,
 * and numeric ids for PbIdEnum; both fromString overloads delegate to PbIdEnums with every
 * constant.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbUnicodeNormalForm implements PbIdEnum {

    C("NFC", 0),
    KC("NFKC", 1),
    D("NFD", 2),
    KD("NFKD", 3);

    /**
     * Holds "NFC" and so on, so toString output differs from name(), which gives "C".
     */
    private final String name;
    private final long id;

    PbUnicodeNormalForm(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<PbUnicodeNormalForm> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<PbUnicodeNormalForm> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
