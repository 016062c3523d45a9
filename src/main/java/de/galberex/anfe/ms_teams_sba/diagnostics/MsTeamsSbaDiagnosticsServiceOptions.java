/*
 * Holds two immutable flags for the diagnostics service, enabled and read-only, and converts them
 * to and from a PbStore. Instances come only from the nested Builder: its setters fill fields that
 * the private constructor copies, and newBuilder or Builder.copyOf go the other way to make
 * modified copies. store writes both flags under the addresses of the private Values enum, and
 * restore reads the same addresses back into a fresh Builder. Equality and hashing use both flags,
 * and the hash is cached lazily in a non-final field.
 */
package de.galberex.anfe.ms_teams_sba.diagnostics;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options of the MS Teams SBA diagnostics service.
 */
public final class MsTeamsSbaDiagnosticsServiceOptions {

    /**
     * Built from a fresh Builder, so both flags are false; getDefaultInstance hands out this one
     * shared object.
     */
    private static final MsTeamsSbaDiagnosticsServiceOptions DEFAULT_INSTANCE = new MsTeamsSbaDiagnosticsServiceOptions(Builder.newInstance());

    private final boolean enabled;
    private final boolean readOnly;
    /**
     * Lazily cached hashCode result where 0 means not computed yet, so a result that really is 0
     * is recomputed on every call; a thread that still sees 0 just computes the same value again.
     */
    private int hash;

    /**
     * @return Default value for all options.
     */
    public static MsTeamsSbaDiagnosticsServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Counterpart of {@link #store()}.
     *
     * @param store The PbObject {@link Store}.
     * @return A valid {@link MsTeamsSbaDiagnosticsServiceOptions}-instance.
     */
    public static MsTeamsSbaDiagnosticsServiceOptions restore(final PbStore store) {
        // Keys missing from the store keep the Builder defaults, so an empty store yields the same
        // flags as the default instance.
        return Builder.restore(store).build();
    }

    /**
     * Private, so every instance comes from Builder.build; the builder's flags are copied at that
     * moment, and later builder changes do not reach this instance.
     */
    private MsTeamsSbaDiagnosticsServiceOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        enabled = builder.enabled;
        readOnly = builder.readOnly;
    }

    /**
     * Specifies if the diagnostics service is enabled.
     * <p>
     * Default value: false.
     *
     * @return {@code true} if service is enabled, else false.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Specifies if the diagnostics service is in read-only-mode.
     * <p>
     * Default value: false.
     *
     * @return {@code true} if read-only-mode is enabled, else false.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Both flags are written even when false, so any stored options carry both keys.
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), isEnabled());
        storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), isReadOnly());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once as a 31-based fold from 1, which works out to 961 + 31 *
        // Booleans.hashCode(enabled) + Booleans.hashCode(readOnly).
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = 31 * result + Booleans.hashCode(enabled);
            result = 31 * result + Booleans.hashCode(readOnly);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof here matches only this exact type.
        if (!(obj instanceof MsTeamsSbaDiagnosticsServiceOptions)) {
            return false;
        }
        final MsTeamsSbaDiagnosticsServiceOptions other = (MsTeamsSbaDiagnosticsServiceOptions) obj;
        // cached hashes differ: cannot be equal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Reached when either hash is still uncached or the two match, so the fields decide.
        if (enabled != other.enabled) {
            return false;
        }
        if (readOnly != other.readOnly) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * @see MsTeamsSbaDiagnosticsServiceOptions
     */
    public static final class Builder {

        /**
         * @return Instance of {@link Builder}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the private Builder constructor's check.
         */
        public static Builder copyOf(final MsTeamsSbaDiagnosticsServiceOptions instance) {
            return new Builder(instance);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // If the store has no usable value for enabled, the builder keeps its false default;
            // the same holds for readOnly below.
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<Boolean> readOnly = store.getValueBool(Values.READ_ONLY.getAddress());
            if (readOnly.isPresent()) {
                builder.setReadOnly(readOnly.get());
            }
            return builder;
        }

        /**
         * Both flags start false, readOnly through Java's default for boolean fields.
         */
        private boolean enabled = false;
        private boolean readOnly;

        private Builder() {
        }

        private Builder(final MsTeamsSbaDiagnosticsServiceOptions instance) {
            PbArguments.checkNotNull(instance, "source");
            enabled = instance.enabled;
            readOnly = instance.readOnly;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @see #isEnabled()
         */
        public Builder setEnabled(final boolean enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * @see #isReadOnly()
         */
        public Builder setReadOnly(final boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        /**
         * Returns a new instance on each call, so the builder can be changed and built again.
         */
        public MsTeamsSbaDiagnosticsServiceOptions build() {
            return new MsTeamsSbaDiagnosticsServiceOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a freshly built instance, so equal builders hash like equal options;
         * nothing is cached on the builder itself.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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
    } // Builder

    /**
     * Values-mapping of PbObject-{@link Store}.
     */
    private enum Values implements PbStoreField {
        /**
         * These strings are the keys that store writes and restore reads; renaming one means
         * restore no longer finds values stored under the old key.
         */
        ENABLED("enabled"),
        READ_ONLY("readOnly"),
        ;

        private final PbStoreAddress address;


        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    } // Values

} // MsTeamsSbaDiagnosticsServiceOptions
