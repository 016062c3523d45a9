/*
 * Holds the anti CSRF settings for one path spec: whether checking is on, and a list of passing
 * conditions that can let a request through. Instances come from a Builder and can be saved to and
 * rebuilt from a PbStore under the addresses in the Values and Stores enums. A new Builder starts
 * as enabled with the shared empty condition list, which is also what the default instance holds.
 */
package de.galberex.web_server.csrf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for the anti CSRF filter
 */
public class WebServerCsrfWebFilterOptions {
    /**
     * Built from an untouched Builder, so it is enabled with no passing conditions; the filter
     * uses it for paths without their own options.
     */
    private static final WebServerCsrfWebFilterOptions DEFAULT_INSTANCE =
            new WebServerCsrfWebFilterOptions(Builder.newInstance());

    public static WebServerCsrfWebFilterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WebServerCsrfWebFilterOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean enabled;
    private final WebServerCsrfPassingConditionList passingConditions;

    /**
     * Cached hash code; zero means not yet computed, so a value whose hash really is zero is
     * recomputed on every call.
     */
    private int hash;

    private WebServerCsrfWebFilterOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
        this.passingConditions = builder.passingConditions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public WebServerCsrfPassingConditionList getPassingConditions() {
        return passingConditions;
    }

    /**
     * Always writes enabled, but writes the condition list only when it is not empty; restore
     * leaves a missing list at the builder's empty default, so both forms read back the same. For
     * example, enabled false with no conditions stores just enabled = false.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);

        if (!passingConditions.isEmpty()) {
            storeBuilder.setStore(Stores.PASSING_CONDITIONS.getAddress(), passingConditions.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + Boolean.hashCode(enabled);
            h = prime * h + passingConditions.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebServerCsrfWebFilterOptions)) {
            return false;
        }
        WebServerCsrfWebFilterOptions other = (WebServerCsrfWebFilterOptions) obj;
        // A shortcut only when both hashes are already cached: differing hashes prove inequality,
        // while equal ones still need the field checks below.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (!passingConditions.equals(other.passingConditions)) {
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

        public static Builder copyOf(final WebServerCsrfWebFilterOptions source) {
            return new Builder(source);
        }

        /**
         * Fields missing from the store keep the defaults of newInstance, so an empty store yields
         * options equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            PbOptional<PbStore> passingConditionsStore = store.getStore(Stores.PASSING_CONDITIONS.getAddress());
            if (passingConditionsStore.isPresent()) {
                builder.setPassingConditions(WebServerCsrfPassingConditionList
                        .restore(passingConditionsStore.get()));
            }

            return builder;
        }

        private boolean enabled;
        private WebServerCsrfPassingConditionList passingConditions;

        private Builder() {
            enabled = true;
            passingConditions = WebServerCsrfPassingConditionList.getEmptyInstance();
        }

        private Builder(final WebServerCsrfWebFilterOptions source) {
            PbArguments.checkNotNull(source, "source");
            enabled = source.enabled;
            // Shares the source's condition list instead of copying it.
            passingConditions = source.passingConditions;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public WebServerCsrfPassingConditionList getPassingConditions() {
            return passingConditions;
        }

        /**
         * Rejects null, so build never sees a null condition list.
         */
        public Builder setPassingConditions(final WebServerCsrfPassingConditionList passingConditions) {
            PbArguments.checkNotNull(passingConditions, "passingConditions");
            this.passingConditions = passingConditions;
            return this;
        }

        public WebServerCsrfWebFilterOptions build() {
            return new WebServerCsrfWebFilterOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh options object on each call, so hashing, equality and toString of a
         * Builder follow its current fields with no caching.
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each stored scalar field to its PbStore address; the string given here is the key used
     * by both store and restore.
     */
    private enum Values implements PbStoreField {
        ENABLED("enabled");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        PASSING_CONDITIONS("passingConditions");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
