/*
 * Holds a CPU reading as an immutable value: an optional overall load percentage and a list of
 * per-core percentages. Instances come only from the nested Builder, whose fields the constructor
 * takes over, and newBuilder goes back the other way. store writes the load under the "load"
 * address and each core as an indexed sub-store carrying its own "load" value. restore reads that
 * same layout back through the Builder, and equality and the cached hash depend on load and cores
 * only.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.base.PercentList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CpuStatus {
    /**
     * Store field names; LOAD serves both as the top-level overall load and as the single value
     * inside each per-core sub-store.
     */
    private enum Values implements PbStoreField {
        LOAD("load");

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

    /**
     * Built from a fresh Builder, so its load is empty and its cores list is the shared empty
     * PercentList.
     */
    private static final CpuStatus DEFAULT_INSTANCE = new CpuStatus(Builder.newInstance());

    public static CpuStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CpuStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbPercent> load;
    private final PercentList cores;
    /**
     * Cached hashCode result; 0 means not yet computed, so a status whose hash really is 0
     * recomputes it on each call.
     */
    private int hash;

    private CpuStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        load = builder.load;
        cores = builder.cores;
    }

    public PbOptional<PbPercent> getLoad() {
        return load;
    }

    public PercentList getCores() {
        return cores;
    }

    /**
     * Example: load 40 and cores [10, 90] give a top-level load of 40 plus two sub-stores at
     * fromIndex(0, 2) and fromIndex(1, 2) holding load 10 and 90. An absent load writes no
     * top-level value at all.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (load.isPresent()) {
            storeBuilder.setValueInt(Values.LOAD.getAddress(), load.get().intValue());
        }
        int index = 0;
        for (PbPercent core : cores) {
            final PbStore.Builder coreStoreBuilder = PbStore.Builder.newInstance(1);
            coreStoreBuilder.setValueInt(Values.LOAD.getAddress(), core.intValue());
            // The address is derived from both the position and the total core count, and index
            // advances once per core so positions follow the list order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, cores.size()),
                    coreStoreBuilder.build());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + load.hashCode();
            result = prime * result + cores.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CpuStatus)) {
            return false;
        }
        final CpuStatus other = (CpuStatus) obj;
        // Shortcut only when both hashes are already cached; differing cached hashes prove
        // inequality, while equal or uncomputed hashes still fall through to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!load.equals(other.load)) {
            return false;
        }
        if (!cores.equals(other.cores)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CpuStatus source) {
            return new Builder(source);
        }

        /**
         * Values that PbPercent.fromInt turns into empty are dropped: an empty load leaves the
         * builder default, and an empty core value is skipped, so later cores move down one
         * position. Cores are added in the order store.stores() yields them.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<PbPercent> load = PbPercent.fromInt(store.getValueInt(Values.LOAD.getAddress()));
            if (load.isPresent()) {
                builder.setLoad(load);
            }

            final PercentList.Builder coresBuilder = PercentList.Builder.newInstance(store.stores().size());
            for (PbStore subStore : store.stores()) {
                final PbOptional<PbPercent> percent = PbPercent.fromInt(subStore.getValueInt(Values.LOAD.getAddress()));
                if (percent.isPresent()) {
                    coresBuilder.add(percent.get());
                }
            }
            builder.setCores(coresBuilder.build());
            return builder;
        }

        private PbOptional<PbPercent> load = PbOptional.empty();
        private PercentList cores = PercentList.getEmptyInstance();

        private Builder() {
            super();
        }

        /**
         * Takes the source's load and cores references as they are, so the builder starts out
         * equal to the source.
         */
        private Builder(CpuStatus source) {
            PbArguments.checkNotNull(source, "source");
            load = source.load;
            cores = source.cores;
        }

        public PbOptional<PbPercent> getLoad() {
            return load;
        }

        public Builder setLoad(PbOptional<PbPercent> load) {
            PbArguments.checkNotNull(load, "load");
            this.load = load;
            return this;
        }

        public Builder setLoad(PbPercent load) {
            return setLoad(PbOptional.of(load));
        }

        public Builder setLoad(int load) {
            return setLoad(PbPercent.valueOf(load));
        }

        public PercentList getCores() {
            return cores;
        }

        public Builder setCores(PercentList cores) {
            PbArguments.checkNotNull(cores, "cores");
            this.cores = cores;
            return this;
        }

        public CpuStatus build() {
            return new CpuStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new CpuStatus per call and uses its hash, so the value tracks the builder's
         * current fields and changes after any setter.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
