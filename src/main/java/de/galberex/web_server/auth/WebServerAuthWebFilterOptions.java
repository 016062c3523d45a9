/*
 * Holds the per-path settings of the authentication filter, currently one flag saying whether
 * authentication is required, which defaults to true. Instances are immutable and built through
 * Builder, which restore, copyOf and newBuilder also use. store and restore convert to and from a
 * PbStore under the address "enabled", and a store without that value restores to the default.
 * Equality and the cached hash both depend on the flag alone.
 */
package de.galberex.web_server.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebServerAuthWebFilterOptions {

    /**
     * Built from a fresh builder, so its flag is true; the filter falls back to it when a path has
     * no options of its own.
     */
    private static final WebServerAuthWebFilterOptions DEFAULT_INSTANCE = new WebServerAuthWebFilterOptions(WebServerAuthWebFilterOptions.Builder.newInstance());

    public static WebServerAuthWebFilterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so missing values keep their builder defaults.
     */
    public static WebServerAuthWebFilterOptions restore(PbStore store) {
        return WebServerAuthWebFilterOptions.Builder.restore(store).build();
    }

    // =================================================================================================================

    private final boolean enabled;

    // -----------------------------------------------------------------------------------------------------------------

    private WebServerAuthWebFilterOptions(WebServerAuthWebFilterOptions.Builder builder) {
        // Copies the flag out of the builder, so later changes to that builder do not affect the
        // instance.
        PbArguments.checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public boolean isEnabled() {
        return this.enabled;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The store holds a single boolean at the ENABLED address, which is the form restore reads
        // back.
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
        return storeBuilder.build();
    }

    /**
     * Returns a fresh builder holding this instance's flag, leaving the instance unchanged.
     */
    public WebServerAuthWebFilterOptions.Builder newBuilder() {
        return WebServerAuthWebFilterOptions.Builder.copyOf(this);
    }

    // =================================================================================================================

    private int hash;

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed. Boolean.hashCode gives 1231 for true and 1237
        // for false, so the result is 31 + 1231 = 1262 or 31 + 1237 = 1268; it never ends up as 0,
        // so each instance computes it at most once.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Boolean.hashCode(this.enabled);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebServerAuthWebFilterOptions)) {
            return false;
        }
        WebServerAuthWebFilterOptions other = (WebServerAuthWebFilterOptions) obj;
        // A shortcut only: when both hashes are already cached and differ, the objects cannot be
        // equal; otherwise the flag decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (this.enabled != other.enabled) {
            return false;
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The text form is the PbStore form, matching what store writes.
        return store().toString();
    }

    // =================================================================================================================

    private enum Values implements PbStoreField {
        /**
         * The only stored field; its address string is the key used by store and restore.
         */
        ENABLED("enabled");

        // =============================================================================================================

        private final PbStoreAddress address;

        // -------------------------------------------------------------------------------------------------------------

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // =============================================================================================================

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // =================================================================================================================

    public static final class Builder {

        public static WebServerAuthWebFilterOptions.Builder newInstance() {
            return new WebServerAuthWebFilterOptions.Builder();
        }

        public static WebServerAuthWebFilterOptions.Builder copyOf(WebServerAuthWebFilterOptions source) {
            return new WebServerAuthWebFilterOptions.Builder(source);
        }

        public static WebServerAuthWebFilterOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            WebServerAuthWebFilterOptions.Builder builder = newInstance();
            // An absent value leaves the builder default of true, so an empty store restores
            // options that require authentication.
            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            return builder;
        }

        // =============================================================================================================

        private boolean enabled = true;

        // -------------------------------------------------------------------------------------------------------------

        private Builder() {
        }

        /**
         * Copies the flag from an existing instance, used by copyOf and newBuilder.
         */
        private Builder(WebServerAuthWebFilterOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.enabled = source.enabled;
        }

        // -------------------------------------------------------------------------------------------------------------

        public boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Returns this so calls can be chained before build.
         */
        public WebServerAuthWebFilterOptions.Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        // -------------------------------------------------------------------------------------------------------------

        public WebServerAuthWebFilterOptions build() {
            return new WebServerAuthWebFilterOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        // =============================================================================================================

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the result tracks the current flag; a
            // builder never equals a built instance because equals checks for the Builder type.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WebServerAuthWebFilterOptions.Builder)) {
                return false;
            }
            WebServerAuthWebFilterOptions.Builder other = (WebServerAuthWebFilterOptions.Builder) obj;
            return build().equals(other.build());
        }

        // -------------------------------------------------------------------------------------------------------------

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
