/*
 * Pairs an ObjectInformationDbInfo with an ObjectInformationTable as one database object, converts
 * it to and from a PbStore, and reads it from community JSON. The info part is mandatory in both
 * input forms. A missing table ("informationTable" in a store, "data" in JSON) becomes the shared
 * empty table. store always writes both parts, passing its options only to the table. Equality and
 * hashing cover both parts and use a lazily cached hash.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public final class ObjectInformationDb implements PbToStoreConvertible {

    /**
     * Single shared instance with default info and an empty table, handed out by getEmptyInstance.
     */
    private static final ObjectInformationDb EMPTY_INSTANCE = new ObjectInformationDb(
            ObjectInformationDbInfo.getDefaultInstance(),
            ObjectInformationTable.getEmptyInstance()
    );

    public static ObjectInformationDb getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ObjectInformationDb restore(PbStore store) throws PbConversionException {
        PbArguments.checkNotNull(store, "store");

        // Restoration fails with a PbRestorationException naming the "info" address when that
        // sub-store is absent.
        PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
        if (!infoStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.INFO.getAddress());
        }

        ObjectInformationTable informationTable;
        // An absent table address is allowed and yields the empty table. Because store always
        // writes the table, storing such a restored database adds the "informationTable" address.
        PbOptional<PbStore> informationTableStore = store.getStore(Stores.INFORMATION_TABLE.getAddress());
        if (informationTableStore.isPresent()) {
            informationTable = ObjectInformationTable.restore(informationTableStore.get());
        } else {
            informationTable = ObjectInformationTable.getEmptyInstance();
        }

        return new ObjectInformationDb(
                ObjectInformationDbInfo.restore(infoStore.get()),
                informationTable
        );
    }

    @GwtIncompatible
    public static ObjectInformationDb fromCommunityJson(JsonObject jsonObject) throws PbConversionException {
        PbArguments.checkNotNull(jsonObject, "jsonObject");

        // Info is read directly from the "info" object, while the "data" array below is optional.
        ObjectInformationDbInfo info = ObjectInformationDbInfo.fromCommunityJson(jsonObject.getObject2(JsonValues.INFO.getKey()));

        ObjectInformationTable informationTable;
        PbOptional<JsonArray> informationTableArray = jsonObject.getOptionalArray2(JsonValues.DATA.getKey(), false);
        if (informationTableArray.isPresent()) {
            informationTable = ObjectInformationTable.fromCommunityJson(informationTableArray.get());
        } else {
            informationTable = ObjectInformationTable.getEmptyInstance();
        }

        return new ObjectInformationDb(
                info,
                informationTable
        );
    }

    private final ObjectInformationDbInfo info;
    private final ObjectInformationTable informationTable;
    private int hash;

    /**
     * Every creation path ends here, so both parts are guaranteed non-null for all other methods.
     */
    private ObjectInformationDb(ObjectInformationDbInfo info, ObjectInformationTable informationTable) {
        PbArguments.checkNotNull(info, "info");
        PbArguments.checkNotNull(informationTable, "informationTable");

        this.info = info;
        this.informationTable = informationTable;
    }

    public ObjectInformationDbInfo getInfo() {
        return info;
    }

    public ObjectInformationTable getInformationTable() {
        return informationTable;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.INFO.getAddress(), info.store());
        storeBuilder.setStore(Stores.INFORMATION_TABLE.getAddress(), informationTable.store(storeOptions));

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + info.hashCode();
            result = prime * result + informationTable.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ObjectInformationDb)) {
            return false;
        }

        ObjectInformationDb other = (ObjectInformationDb) obj;

        // Rejects early only when both cached hashes exist and differ; otherwise the parts are
        // compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!info.equals(other.info)) {
            return false;
        }
        if (!informationTable.equals(other.informationTable)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the options meant for string output, so the text may differ from a normal store.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    private static enum Stores implements PbStoreField {

        INFO("info"),
        INFORMATION_TABLE("informationTable");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * JSON key names. "data" corresponds to the table that the store form keeps under
     * "informationTable".
     */
    private static enum JsonValues {

        INFO("info"),
        DATA("data");

        private final String key;

        private JsonValues(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

}
