/*
 * Holds an immutable ACME identifier as a pair of non-null strings, a type and a value, and
 * converts it to and from two forms: a PbStore with the addresses "type" and "value", and a JSON
 * object with the keys "type" and "value". Both restore and fromJson end in newInstance, so the
 * constructor's null checks apply to them too. The hash code is computed on first use and then
 * cached. equals uses two cached hashes only as a quick mismatch test before it compares both
 * strings.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AcmeIdentifier {

    private final String type;

    private final String value;

    /**
     * Cached hash code, where 0 means not yet computed, so a true hash of 0 is recomputed on every
     * call. It is not volatile, so racing threads may each compute it, but they all get the same
     * number.
     */
    private int hash;



    // Factories

    public static AcmeIdentifier newInstance(String type, String value) {
        return new AcmeIdentifier(type, value);
    }



    public static AcmeIdentifier restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // Both addresses must be present. A missing one aborts with an exception naming that
        // address rather than producing a partial identifier.
        PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }

        PbOptional<String> value = store.getValue(Values.VALUE.getAddress());
        if (!value.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
        }

        return newInstance(type.get(), value.get());
    }



    public static AcmeIdentifier fromJson(JsonObject jsonObject) throws PbConversionException {
        PbArguments.checkNotNull(jsonObject, "jsonObject");

        return newInstance(jsonObject.getString2(Json.TYPE.getKey()), jsonObject.getString2(Json.VALUE.getKey()));
    }



    // Internal constructor

    private AcmeIdentifier(String type, String value) {
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(value, "value");

        this.type = type;
        this.value = value;
    }



    // Getters

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }



    // Store

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.TYPE.getAddress(), type);
        storeBuilder.setValue(Values.VALUE.getAddress(), value);

        return storeBuilder.build();
    }



    // Json

    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Json.TYPE.getKey(), type);
        builder.putString(Json.VALUE.getKey(), value);

        return builder.build();
    }



    // Generated methods

    @Override
    public int hashCode() {
        // For type "a" (hash 97) and value "b" (hash 98): 31*1+97 = 128, then 31*128+98 = 4066,
        // which is then cached.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + value.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeIdentifier)) {
            return false;
        }

        AcmeIdentifier other = (AcmeIdentifier) obj;

        // Unequal hashes prove inequality only when both are already cached. Otherwise the string
        // comparisons below decide.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!type.equals(other.type)) {
            return false;
        }
        if (!value.equals(other.value)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so the text shows the same type and value addresses that store()
        // writes.
        return store().toString();
    }



    // Fields

    private static enum Values implements PbStoreField {

        TYPE("type"),
        VALUE("value");



        private final PbStoreAddress address;



        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }



        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static enum Json {

        TYPE("type"),
        VALUE("value");

        private final String key;



        private Json(String key) {
            PbArguments.checkNotNull(key, "key");

            this.key = key;
        }



        public String getKey() {
            return key;
        }
    }
}
