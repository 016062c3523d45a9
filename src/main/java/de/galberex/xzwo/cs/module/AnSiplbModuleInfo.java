/*
 * Carries the info part of AnSiplbModule as a value object that stores nothing but a PbStore of
 * unknown options, and it is built and changed through its nested Builder. The Values and Stores
 * enums list the addresses that restore removes from an incoming store. Neither enum declares a
 * constant, so every entry is kept, and store merges them back into a new empty PbStore. hashCode
 * and equals look only at that store, with the hash cached after first use. The Builder answers
 * hashCode, equals and toString by building a new info object each time.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnSiplbModuleInfo {

    //---------- ---------- ---------- ----------
    // Define Storage
    //---------- ---------- ---------- ----------

    public enum Values
            implements PbStoreField {
        /**
         * The enum is empty, so the delValue loop in Builder.restore never runs.
         */
        ;

        /**
         * Created once per constant from its address string.
         */
        private final PbStoreAddress address;

        /**
         * PbArguments.checkNotNull guards the string before it becomes a PbStoreAddress.
         */
        Values(
                final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores
            implements PbStoreField {
        /**
         * Also empty, so the delStore loop in Builder.restore removes nothing.
         */
        ;

        private final PbStoreAddress address;

        Stores(
                final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    //---------- ---------- ---------- ----------
    // Instance
    //---------- ---------- ---------- ----------

    private static final AnSiplbModuleInfo DEFAULT_INSTANCE
            = Builder.newInstance()
                    .build();

    /**
     * Its unknown options are PbStore.getEmptyInstance(), the starting value of every new Builder.
     */
    public static AnSiplbModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(); a null store fails the check inside
     * Builder.restore.
     */
    public static AnSiplbModuleInfo restore(
            final PbStore store) {
        return Builder.restore(store)
                .build();
    }

    //---------- ---------- ---------- ----------
    // Variable
    //---------- ---------- ---------- ----------

    private final PbStore unknownOptions;

    //---------- ---------- ---------- ----------
    // Constructor
    //---------- ---------- ---------- ----------

    private AnSiplbModuleInfo(
            final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The reference is shared with the builder rather than copied here.
        this.unknownOptions = builder.unknownOptions;
    }

    //---------- ---------- ---------- ----------
    // Getter
    //---------- ---------- ---------- ----------

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    //---------- ---------- ---------- ----------
    // Methods
    //---------- ---------- ---------- ----------

    public PbStore store() {
        // Merges the unknown options into a fresh empty store with the flag true; no declared
        // fields add anything else.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    //---------- ---------- ---------- ----------
    // Methods
    //---------- ---------- ---------- ----------

    public Builder newBuilder() {
        // The returned builder starts with this object's store reference.
        return Builder.copyOf(this);
    }

    //---------- ---------- ---------- ----------
    // Methods
    //---------- ---------- ---------- ----------

    private int hash;

    /**
     * hash holds 0 until first computed; the value is 31 + unknownOptions.hashCode(), so a store
     * hash of 7 yields 38. A sum of exactly 0 is never cached and is recomputed each call.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = (prime * result) + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(
            final Object obj) {
        if (this == obj) {
            return true;
        }

        // A null argument fails instanceof and returns false.
        if (!(obj instanceof AnSiplbModuleInfo)) {
            return false;
        }
        final AnSiplbModuleInfo other = (AnSiplbModuleInfo) obj;

        // Differing cached hashes prove inequality without comparing stores; when either hash is
        // still 0, the stores are compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form, as produced by store.
        return store().toString();
    }

    //---------- ---------- ---------- ----------
    // Builder
    //---------- ---------- ---------- ----------

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final AnSiplbModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Starts from a builder of the source store and deletes each declared address, leaving the
         * rest as unknown options. With no addresses declared, the whole source is kept and store
         * writes it back.
         */
        public static Builder restore(
                final PbStore source) {
            PbArguments.checkNotNull(source, "store");

            final Builder builder = Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = source.newBuilder();

            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        //---------- ---------- ---------- ----------
        // Instance
        //---------- ---------- ---------- ----------

        private Builder() {
        }

        /**
         * Shares the source's store reference; setUnknownOptions is the only thing that changes
         * it.
         */
        private Builder(
                final AnSiplbModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        //---------- ---------- ---------- ----------
        // Variable
        //---------- ---------- ---------- ----------

        private PbStore unknownOptions
                = PbStore.getEmptyInstance();

        //---------- ---------- ---------- ----------
        // Getter
        //---------- ---------- ---------- ----------

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        //---------- ---------- ---------- ----------
        // Setter
        //---------- ---------- ---------- ----------

        public Builder setUnknownOptions(
                final PbStore unknownOptions) {
            // Keeping null out guarantees a non-null store for every built info object.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        //---------- ---------- ---------- ----------
        // Methods
        //---------- ---------- ---------- ----------

        public AnSiplbModuleInfo build() {
            // Returns a new info object per call; the builder stays usable.
            return new AnSiplbModuleInfo(this);
        }

        //---------- ---------- ---------- ----------
        // Methods
        //---------- ---------- ---------- ----------

        public PbStore store() {
            // Builds an info object only to call its store.
            return build().store();
        }

        //---------- ---------- ---------- ----------
        // Methods
        //---------- ---------- ---------- ----------

        @Override
        public int hashCode() {
            // Not cached; each call builds a new object, so the value tracks later
            // setUnknownOptions calls.
            return build().hashCode();
        }

        @Override
        public boolean equals(
                final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;

            // Builders compare equal when the info objects they build are equal, that is, when
            // their unknown options are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
