/*
 * Holds status entries for modules, here one optional LicModuleStatus kept in a final field, and
 * reads it from and writes it to a store under the key lic. Instances come only from the Builder:
 * restore reads the lic sub-store if there is one, copyOf and newBuilder let a caller change a
 * copy, and build captures the current field. A null lic means the entry is absent, and store,
 * equals and hashCode all handle it that way.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ModulesStatus
{
    /**
     * Returns the one shared instance without a lic entry; it equals any freshly built empty
     * status.
     */
    public static ModulesStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a builder and builds it in one step.
     */
    public static ModulesStatus restore(PbStore aModulesStatusStore)
    {
        return Builder.restore(aModulesStatusStore).build();
    }

    /**
     * Sub-store keys; LIC names the nested store that holds the LicModuleStatus.
     */
    public enum SubStoreField implements PbStoreField
    {
        LIC("lic")
        ;


        private final PbStoreAddress address;

        private SubStoreField(String aAddress)
        {
            PbArguments.checkNotNull(aAddress, "address");

            this.address = PbStoreAddress.newInstance(aAddress);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final ModulesStatus aModulesStatus)
        {
            return new Builder(aModulesStatus);
        }

        public static Builder restore(PbStore aModulesStatusStore)
        {
            PbArguments.checkNotNull(aModulesStatusStore, "store");

            final Builder builder = newInstance();

            {
                // This lookup reports a missing sub-store as null, unlike the PbOptional-returning
                // getStore used in Module, so the null check below is what keeps lic optional.
                final PbStore licStatusStore = aModulesStatusStore.store(SubStoreField.LIC.getAddress());

                if (licStatusStore != null)
                    builder.setLic( LicModuleStatus.restore(licStatusStore) );
            }

            return builder;
        }

        /**
         * Null means there is no lic entry.
         */
        private LicModuleStatus lic;

        /**
         * Do not instantiate this class yourself.
         */
        private Builder()
        {
            /* empty */
        }

        /**
         * Shares the source's lic reference rather than copying it.
         */
        private Builder(final ModulesStatus aModulesStatus)
        {
            PbArguments.checkNotNull(aModulesStatus, "source");
            this.lic = aModulesStatus.lic;
        }

        /**
         * Accepts null, which removes the entry.
         */
        public Builder setLic(LicModuleStatus aLic)
        {
            this.lic = aLic;
            return this;
        }

        /**
         * Removes the entry by setting null, so hasLic returns false on instances built
         * afterwards.
         */
        public Builder delLic()
        {
            return setLic(null);
        }

        /**
         * Each call creates a new instance from the current field.
         */
        public ModulesStatus build()
        {
            return new ModulesStatus(this);
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }



    /**
     * Built once with no lic and handed out by getDefaultInstance.
     */
    private static final ModulesStatus DEFAULT_INSTANCE = Builder.newInstance().build();

    private final LicModuleStatus lic;

    private ModulesStatus(Builder aBuilder)
    {
        PbArguments.checkNotNull(aBuilder, "builder");

        this.lic = aBuilder.lic;
    }

    public boolean hasLic()
    {
        return this.lic != null;
    }

    public LicModuleStatus getLic()
    {
        return this.lic;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Without a lic nothing is written, so the result is an empty store.
        if (hasLic())
            storeBuilder.setStore(SubStoreField.LIC.getAddress(), getLic().store());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Not cached, unlike Module.hashCode; with no lic the result is 31 * 1 + 0 = 31, otherwise
        // 31 + lic.hashCode().
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lic == null) ? 0 : lic.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof ModulesStatus))
            return false;

        final ModulesStatus other = (ModulesStatus) obj;

        // Null-aware comparison: two absent lic entries are equal, and an absent entry never
        // equals a present one.
        if (this.lic == null)
        {
            if (other.lic != null)
                return false;
        }
        else if (!this.lic.equals(other.lic))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Uses the stored form, so the text matches what store writes.
        return store().toString();
    }

}
