/*
 * Lists the store hints, each with the name that toString returns and an id that PbIdEnumSets.id
 * derives from a bit index (0 for ARRAY, 1 for ARRAY_MANAGED); both fromString overloads delegate
 * to PbIdEnums over all values.
 */
package de.galberex.pb;

public enum PbStoreHints implements PbIdEnum {
    ARRAY("PB_STORE_HINT_ARRAY", 0),
    ARRAY_MANAGED("PB_STORE_HINT_ARRAY_MANAGED", 1);

    private final String name;
    private final long id;

    PbStoreHints(String name, int bit) {
        this.name = name;
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<PbStoreHints> fromString(String value) {
        return PbIdEnums.fromString(value, PbStoreHints.values());
    }

    public static PbOptional<PbStoreHints> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, PbStoreHints.values());
    }
}
