/*
 * Holds the IPC access data for a probe request as an immutable value and converts it to and from
 * a PbStore. Reading and writing are symmetric: store() nests the access data's own store under
 * the single Stores address, and restore reads the same address through the Builder. A missing
 * nested store restores to the default access data. Builder is the mutable side, and every
 * non-static Builder method other than the accessors works on a freshly built instance. The hash
 * code is computed lazily and cached in a mutable field.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class CoreIpcAccessProbeRequestData {


    /**
     * Built from a fresh Builder, so it carries IpcAccessData.getDefaultInstance().
     */
    private static final CoreIpcAccessProbeRequestData DEFAULT_INSTANCE = new CoreIpcAccessProbeRequestData(Builder.newInstance());


    private final IpcAccessData accessData;


    /**
     * Cached hash, where 0 means not yet computed. Recomputing always gives the same value, so an
     * unsynchronised race only repeats the work.
     */
    private int hash;


    public static CoreIpcAccessProbeRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Any PbRestorationException from the nested restore propagates to the caller. An absent field
     * is not an error.
     */
    public static CoreIpcAccessProbeRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store)
                      .build();
    }


    private CoreIpcAccessProbeRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's field is never null: its constructors set a value and setAccessData
        // rejects null. So accessData here is always non-null and the methods below dereference it
        // without checks.
        this.accessData = builder.accessData;
    }


    public IpcAccessData getAccessData() {
        return this.accessData;
    }


    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only one field is written. Whatever IpcAccessData.store() produces, defaults included,
        // is nested whole.
        storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), this.accessData.store());

        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Example: if accessData hashes to h, the result is 31 * 1 + h. If that wraps to exactly
        // 0, nothing is cached and the value is recomputed on every call.
        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + this.accessData.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoreIpcAccessProbeRequestData)) {
            return false;
        }

        CoreIpcAccessProbeRequestData other = (CoreIpcAccessProbeRequestData) obj;

        // A shortcut that applies only when both hashes are already cached and differ. Otherwise
        // equality falls through to the field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.accessData.equals(other.accessData)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The textual form is the PbStore's text, so it shows exactly what store() would
        // serialise.
        return store()
                .toString();
    }


    /**
     * Because store, hashCode, equals and toString each call build(), two builders compare equal
     * exactly when their current contents build equal values.
     */
    public static final class Builder {


        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(CoreIpcAccessProbeRequestData source) {
            return new Builder(source);
        }


        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Starts from the defaults, so fields missing from the store keep their default
            // values.
            Builder builder = newInstance();

            {
                PbOptional<PbStore> nestedStore = store.getStore(Stores.ACCESS_DATA.getAddress());

                if (nestedStore.isPresent()) {
                    builder.setAccessData(IpcAccessData.restore(nestedStore.get()));
                }
            }

            return builder;
        }


        private IpcAccessData accessData;


        private Builder() {
            // Starts from the default access data instead of null, which keeps build() valid
            // without any setter call.
            this.accessData = IpcAccessData.getDefaultInstance();
        }


        private Builder(CoreIpcAccessProbeRequestData source) {
            PbArguments.checkNotNull(source, "source");

            // Takes the same IpcAccessData reference as the source.
            this.accessData = source.accessData;
        }


        public IpcAccessData getAccessData() {
            return this.accessData;
        }


        public Builder setAccessData(IpcAccessData accessData) {
            PbArguments.checkNotNull(accessData, "accessData");

            this.accessData = accessData;

            return this;
        }


        public CoreIpcAccessProbeRequestData build() {
            return new CoreIpcAccessProbeRequestData(this);
        }


        public final PbStore store() {
            return build()
                    .store();
        }

        @Override
        public final int hashCode() {
            return build()
                    .hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build()
                    .equals(other.build());
        }

        @Override
        public final String toString() {
            return build()
                    .toString();
        }

    }


    /**
     * Maps each stored field to its PbStore address. Restore must use the same address that
     * store() writes.
     */
    private enum Stores implements PbStoreField {
        ACCESS_DATA("accessData");


        private final PbStoreAddress address;


        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant and shared by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
