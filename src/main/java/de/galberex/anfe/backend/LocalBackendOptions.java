/*
 * Options for the local backend that add no fields of their own. Storing, hashing and equality all
 * go to BackendOptions through the protected storeImpl, hashCodeImpl and equalsImpl hooks.
 * Instances come only from the nested Builder, which is either fresh, copied from an instance or
 * restored from a PbStore, and build() passes it to the private constructor. The Builder overrides
 * each inherited setter only to narrow its return type, so chained calls keep returning this
 * Builder and end in a LocalBackendOptions.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateOptions;
import de.galberex.anfe.product_update.AvailableProductUpdatesServiceOptions;
import de.galberex.anfe.user_experience_program.UserExperienceProgramServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;

public final class LocalBackendOptions extends BackendOptions {

    @SuppressWarnings("StaticInitializerReferencesSubClass")
    private static final LocalBackendOptions DEFAULT_INSTANCE = new LocalBackendOptions(Builder.newInstance());

    public static LocalBackendOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LocalBackendOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private LocalBackendOptions(final Builder builder) {
        super(builder);
    }

    /**
     * Collects the inherited options into a new PbStore via storeImpl. includeDefaults is passed
     * through unchanged, so the base class decides which values get written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed. An object whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalBackendOptions)) {
            return false;
        }
        final LocalBackendOptions other = (LocalBackendOptions) obj;
        // Quick rejection: only when both sides have already cached a hash and the hashes differ
        // can inequality be decided without the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store built with includeDefaults false, so the text shows the same entries
        // that store(false) would persist.
        return store(false).toString();
    }

    /**
     * Adds nothing, since this class has no extra fields; it only forwards to the base class.
     */
    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * Takes LocalBackendOptions rather than Object, so the base comparison runs only after equals
     * has checked the type.
     */
    protected boolean equalsImpl(final LocalBackendOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends BackendOptions.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LocalBackendOptions source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store, then lets the base restoreImpl fill the new builder from it.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store) {
            BackendOptions.Builder.restoreImpl(builder, store);
        }

        private Builder() {
            super();
        }

        private Builder(final LocalBackendOptions source) {
            super(source);
        }

        /**
         * Each setter override forwards to the base setter and casts the result back to this
         * Builder, so a chain of setters can end in a build() that returns LocalBackendOptions.
         */
        @Override
        public Builder setCommunityLicenseUpdate(final CommunityLicenseUpdateOptions communityLicenseUpdate) {
            return (Builder) super.setCommunityLicenseUpdate(communityLicenseUpdate);
        }

        @Override
        public Builder setProductUpdatesRefreshService(final AvailableProductUpdatesServiceOptions productUpdatesRefreshService) {
            return (Builder) super.setProductUpdatesRefreshService(productUpdatesRefreshService);
        }

        @Override
        public Builder setLastSetTimezone(final PbOptional<PbTimezone.Iana> lastSetTimezone) {
            return (Builder) super.setLastSetTimezone(lastSetTimezone);
        }

        @Override
        public Builder setLastSetTimezone(final PbTimezone.Iana lastSetTimezone) {
            return (Builder) super.setLastSetTimezone(lastSetTimezone);
        }

        @Override
        public Builder setUserExperienceProgramService(final UserExperienceProgramServiceOptions userExperienceProgramService) {
            return (Builder) super.setUserExperienceProgramService(userExperienceProgramService);
        }

        @Override
        public LocalBackendOptions build() {
            return new LocalBackendOptions(this);
        }

        /**
         * Builds a new LocalBackendOptions on every call and stores that.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

    }

}
