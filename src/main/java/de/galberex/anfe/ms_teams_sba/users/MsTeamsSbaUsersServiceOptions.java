/*
 * Holds one enabled flag for the users service as an immutable value with a Builder. Instances
 * come from getDefaultInstance, Builder.build, restore (which reads a PbStore through
 * Builder.restore) or newBuilder for modified copies. The store() output holds the flag under the
 * address from Values, and Builder.restore reads it back from there. Equality, hashing and
 * toString all depend only on that flag, and the Builder versions of them work by building a fresh
 * instance first.
 */
package de.galberex.anfe.ms_teams_sba.users;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("checkstyle:membername")
public final class MsTeamsSbaUsersServiceOptions {

    /**
     * Built from a fresh builder, so the shared default has enabled set to true and equals any
     * instance restored from a store with no enabled entry.
     */
    private static final MsTeamsSbaUsersServiceOptions DEFAULT_INSTANCE = new MsTeamsSbaUsersServiceOptions(Builder.newInstance());

    public static MsTeamsSbaUsersServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsTeamsSbaUsersServiceOptions restore(PbStore store) {
        // A null store is rejected by the checkNotNull in Builder.restore before anything is read.
        return Builder.restore(store).build();
    }

    private final boolean enabled;
    /**
     * Cached hash with 0 as the "not computed" marker, the same scheme as MsTeamsSbaUser.
     */
    private int hash;

    /**
     * Copies the flag out of the builder, so later setEnabled calls on that builder leave this
     * instance unchanged.
     */
    private MsTeamsSbaUsersServiceOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The flag is always written, even when it equals the default, so a stored false survives
     * restore.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's flag; building from it yields a new
     * instance and never alters this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With a single boolean field there are at most two distinct hash values, so differing
            // cached hashes can only come from differing flags.
            result = prime * result + Booleans.hashCode(enabled);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaUsersServiceOptions)) {
            return false;
        }
        final MsTeamsSbaUsersServiceOptions other = (MsTeamsSbaUsersServiceOptions) obj;

        // Skips the field compare only when both hashes are already cached and differ; otherwise
        // the flag decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (enabled != other.enabled) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so the text shows exactly the enabled value that store() would
        // persist.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsTeamsSbaUsersServiceOptions source) {
            return new Builder(source);
        }

        /**
         * A missing or unreadable enabled value keeps the builder default of true. The service is
         * therefore enabled unless the store explicitly says false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            {
                PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
                if (enabled.isPresent()) {
                    builder.setEnabled(enabled.get());
                }
            }
            return builder;
        }

        private boolean enabled;

        private Builder() {
            // Enabled by default, so getDefaultInstance() and empty stores both mean enabled.
            this.enabled = true;
        }

        private Builder(MsTeamsSbaUsersServiceOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.enabled = source.enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setEnabled(boolean enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public MsTeamsSbaUsersServiceOptions build() {
            return new MsTeamsSbaUsersServiceOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Computed from a freshly built instance, so it reflects the current flag and changes when
         * setEnabled is called.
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

            Builder other = (Builder) obj;
            // Two builders are equal when they currently hold the same flag, even if they are
            // distinct objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {

        /**
         * The name "enabled" is the persisted store address; renaming it would make restore fall
         * back to the default true for existing stores.
         */
        ENABLED("enabled");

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
