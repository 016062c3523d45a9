/*
 * Holds four independent boolean flags (active, mute, terminating, end) as an immutable value that
 * can be written to and read from a PbStore. Each instance is made by the nested mutable Builder,
 * either fresh with all flags false, copied from an existing state, or filled from a store.
 * store() writes every flag under the key of its Values constant, and Builder.restore reads the
 * same keys back. The hash code is computed on first use and cached, and equals uses the cached
 * hashes to reject unequal states early.
 */
package de.galberex.xzwo.rec.forward;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RecForwardState {

    /**
     * Built from a fresh builder, so all four flags are false.
     */
    private static final RecForwardState DEFAULT_INSTANCE = new RecForwardState(Builder.newInstance());

    public static RecForwardState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store leave their flag false (see Builder.restore).
     */
    public static RecForwardState restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean active;
    private final boolean mute;
    private final boolean terminating;
    private final boolean end;
    /**
     * Zero means the hash has not been computed yet; it is filled in lazily by hashCode().
     */
    private int hash;

    private RecForwardState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.active = builder.active;
        this.mute = builder.mute;
        this.terminating = builder.terminating;
        this.end = builder.end;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isTerminating() {
        return terminating;
    }

    public boolean isEnd() {
        return end;
    }

    public PbStore store() {
        // All four flags are written even when false, so restoring this store gives back an equal
        // state.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ACTIVE.getAddress(), active);
        storeBuilder.setValueBool(Values.MUTE.getAddress(), mute);
        storeBuilder.setValueBool(Values.TERMINATING.getAddress(), terminating);
        storeBuilder.setValueBool(Values.END.getAddress(), end);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A combined value that happens to be 0 is never cached and is recomputed on every call.
        if(result == 0) {
            final int prime = 31;
            result = 1;
            result = prime*result + Booleans.hashCode(active);
            result = prime*result + Booleans.hashCode(mute);
            result = prime*result + Booleans.hashCode(terminating);
            result = prime*result + Booleans.hashCode(end);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof RecForwardState)) {
            return false;
        }
        RecForwardState other = (RecForwardState)obj;
        // Two hashes that were both cached and differ prove the states are unequal, so the flag
        // comparison is skipped.
        if(hash != 0
                && other.hash != 0
                && hash != other.hash)
        {
            return false;
        }
        if(active != other.active) {
            return false;
        }
        if(mute != other.mute) {
            return false;
        }
        if(terminating != other.terminating) {
            return false;
        }
        if(end != other.end) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so it lists all four flags by their key names.
        return store().toString();
    }



    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(RecForwardState source) {
            return new Builder(source);
        }

        /**
         * Each flag is set only when its key holds a boolean; for example, a store with only
         * mute=true yields mute true and the other three false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            PbOptional<Boolean> active = store.getValueBool(Values.ACTIVE.getAddress());
            if(active.isPresent()) {
                builder.setActive(active.get());
            }
            PbOptional<Boolean> mute = store.getValueBool(Values.MUTE.getAddress());
            if(mute.isPresent()) {
                builder.setMute(mute.get());
            }
            PbOptional<Boolean> terminating = store.getValueBool(Values.TERMINATING.getAddress());
            if(terminating.isPresent()) {
                builder.setTerminating(terminating.get());
            }
            PbOptional<Boolean> end = store.getValueBool(Values.END.getAddress());
            if(end.isPresent()) {
                builder.setEnd(end.get());
            }
            return builder;
        }

        private boolean active;
        private boolean mute;
        private boolean terminating;
        private boolean end;

        private Builder() {
        }

        private Builder(RecForwardState source) {
            PbArguments.checkNotNull(source, "source");
            this.active = source.active;
            this.mute = source.mute;
            this.terminating = source.terminating;
            this.end = source.end;
        }

        public boolean isActive() {
            return active;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public boolean isMute() {
            return mute;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public boolean isTerminating() {
            return terminating;
        }

        public Builder setTerminating(boolean terminating) {
            this.terminating = terminating;
            return this;
        }

        public boolean isEnd() {
            return end;
        }

        public Builder setEnd(boolean end) {
            this.end = end;
            return this;
        }

        public RecForwardState build() {
            return new RecForwardState(this);
        }

        /**
         * store, hashCode, equals and toString each build a new snapshot, so their results follow
         * the builder's current flags and change after any setter call.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }



    /**
     * Store keys for the four flags, one constant per field; store() and Builder.restore both rely
     * on these addresses.
     */
    private static enum Values implements PbStoreField {

        ACTIVE("active"),
        MUTE("mute"),
        TERMINATING("terminating"),
        END("end");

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
}
