/*
 * Holds the wizard's fixed properties for three pages (backend selection, probe IPC and comment)
 * as one immutable value, built through the nested Builder. The value can be written to a PbStore,
 * where each page's own store sits under a fixed address from the Stores enum, and read back with
 * restore. restore starts from each page's default and replaces only the pages whose sub-store is
 * present, so a store that lacks a key falls back to that page's default. The Builder's equals,
 * hashCode and toString build an instance and delegate to it, so a builder compares by the value
 * it would produce.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HotStandbyWizardProperties {

    /**
     * Built from a fresh builder, so each page holds its own class's default instance;
     * getDefaultInstance hands out this single shared object.
     */
    private static final HotStandbyWizardProperties DEFAULT_INSTANCE = new HotStandbyWizardProperties(Builder.newInstance());

    //----------------------------------------------------------------------------------------------------------------------
    // Factory methods
    //----------------------------------------------------------------------------------------------------------------------

    /**
     * @return Default instance
     */
    public static HotStandbyWizardProperties getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <p>
     * Creates an instance with data from a store.
     *
     * @param store A store with data
     * @return An instance with values from the store
     */
    public static HotStandbyWizardProperties restore(final PbStore store) {
        // Missing page entries in the store yield that page's defaults, not an error; see
        // Builder.restore.
        return Builder.restore(store).build();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------------------------------------------------------------

    private final BackendSelectionPageProperties backendSelectionPage;

    private final ProbeIpcPageProperties probeIpcPage;

    private final CommentPageProperties commentPage;

    //----------------------------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------------------------

    private HotStandbyWizardProperties(final Builder builder) {
        // The three references are copied at construction, so later changes to the builder do not
        // reach an already built instance.
        PbArguments.checkNotNull(builder, "builder");
        this.backendSelectionPage = builder.backendSelectionPage;
        this.probeIpcPage = builder.probeIpcPage;
        this.commentPage = builder.commentPage;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Business methods
    //----------------------------------------------------------------------------------------------------------------------

    /**
     * @return Properties of the wizard's 'Backend selection' page
     */
    public BackendSelectionPageProperties getBackendSelectionPage() {
        return this.backendSelectionPage;
    }

    /**
     * @return Properties of the wizard's 'Probe IPC settings' page
     */
    public ProbeIpcPageProperties getProbeIpcPage() {
        return this.probeIpcPage;
    }

    /**
     * @return Properties of the wizard's 'Comment' page
     */
    public CommentPageProperties getCommentPage() {
        return this.commentPage;
    }

    /**
     * <p>
     * Returns the stored data.
     *
     * @return Store with data
     */
    public PbStore store() {
        // Each page serializes itself and is nested under its Stores address; Builder.restore
        // reads the same three addresses, so the two must stay in step.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.BACKEND_SELECTION_PAGE.getAddress(), this.backendSelectionPage.store());
        storeBuilder.setStore(Stores.PROBE_IPC_PAGE.getAddress(), this.probeIpcPage.store());
        storeBuilder.setStore(Stores.COMMENT_PAGE.getAddress(), this.commentPage.store());
        return storeBuilder.build();
    }

    /**
     * @return A new builder with values from this instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Overriding of Object methods
    //----------------------------------------------------------------------------------------------------------------------

    private int hash;

    @Override
    public int hashCode() {
        // The hash is cached lazily in the non-final field, with 0 meaning "not computed yet". If
        // the combined value is itself 0, it is recomputed on every call. Because the fields it
        // reads are final, threads that race here all compute and write the same value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.backendSelectionPage.hashCode();
            result = (prime * result) + this.probeIpcPage.hashCode();
            result = (prime * result) + this.commentPage.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HotStandbyWizardProperties)) {
            return false;
        }
        final HotStandbyWizardProperties other = (HotStandbyWizardProperties) obj;
        // Cached hashes serve as a quick reject only when both sides have already computed theirs;
        // otherwise the field comparisons below decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.backendSelectionPage.equals(other.backendSelectionPage)) {
            return false;
        }
        if (!this.probeIpcPage.equals(other.probeIpcPage)) {
            return false;
        }
        if (!this.commentPage.equals(other.commentPage)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints the store form, so the text shows the same keys and nesting that are persisted.
        return this.store().toString();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Builder
    //----------------------------------------------------------------------------------------------------------------------

    public static final class Builder {

        //----------------------------------------------------------------------------------------------------------------------
        // Factory methods
        //----------------------------------------------------------------------------------------------------------------------

        /**
         * @return A new builder with default values
         */
        public static Builder newInstance() {
            // Every page starts at its own default instance; see the no-argument constructor.
            return new Builder();
        }

        /**
         * @param source Instance whose values to copy
         * @return Builder initially configured with the values of the parameter
         */
        public static Builder copyOf(HotStandbyWizardProperties source) {
            return new Builder(source);
        }

        /**
         * <p>
         * Creates an instance with data from a store.
         *
         * @param store A store with data
         * @return Builder initially configured with values from the store
         */
        public static Builder restore(PbStore store) {
            // The builder starts from defaults, and each of the three lookups below is
            // independent. For example, a store holding only "commentPage" gives the stored
            // comment page with default backend selection and probe IPC pages.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            PbOptional<PbStore> backendSelectionPageStore = store.getStore(Stores.BACKEND_SELECTION_PAGE.getAddress());
            if (backendSelectionPageStore.isPresent()) {
                builder.setBackendSelectionPage(BackendSelectionPageProperties.restore(backendSelectionPageStore.get()));
            }
            PbOptional<PbStore> probeIpcPageStore = store.getStore(Stores.PROBE_IPC_PAGE.getAddress());
            if (probeIpcPageStore.isPresent()) {
                builder.setProbeIpcPage(ProbeIpcPageProperties.restore(probeIpcPageStore.get()));
            }
            PbOptional<PbStore> commentPageStore = store.getStore(Stores.COMMENT_PAGE.getAddress());
            if (commentPageStore.isPresent()) {
                builder.setCommentPage(CommentPageProperties.restore(commentPageStore.get()));
            }

            return builder;
        }

        //----------------------------------------------------------------------------------------------------------------------
        // Attributes
        //----------------------------------------------------------------------------------------------------------------------

        private BackendSelectionPageProperties backendSelectionPage;

        private ProbeIpcPageProperties probeIpcPage;

        private CommentPageProperties commentPage;

        //----------------------------------------------------------------------------------------------------------------------
        // Constructors
        //----------------------------------------------------------------------------------------------------------------------

        private Builder() {
            // Defaults ensure build() never sees an unset page, even when no setter is called.
            this.backendSelectionPage = BackendSelectionPageProperties.getDefaultInstance();
            this.probeIpcPage = ProbeIpcPageProperties.getDefaultInstance();
            this.commentPage = CommentPageProperties.getDefaultInstance();
        }

        private Builder(final HotStandbyWizardProperties source) {
            PbArguments.checkNotNull(source, "source");
            // The page objects are shared by reference with the source, not deep-copied.
            this.backendSelectionPage = source.backendSelectionPage;
            this.probeIpcPage = source.probeIpcPage;
            this.commentPage = source.commentPage;
        }

        //----------------------------------------------------------------------------------------------------------------------
        // Business methods
        //----------------------------------------------------------------------------------------------------------------------

        /**
         * @return Properties of the wizard's 'Backend selection' page
         */
        public BackendSelectionPageProperties getBackendSelectionPage() {
            return this.backendSelectionPage;
        }

        /**
         * @param backendSelectionPage Sets properties of the wizard's 'Backend selection' page
         * @return This builder
         */
        public Builder setBackendSelectionPage(final BackendSelectionPageProperties backendSelectionPage) {
            // Null is refused here, so build() keeps a non-null backend selection page.
            PbArguments.checkNotNull(backendSelectionPage, "backendSelectionPage");
            this.backendSelectionPage = backendSelectionPage;
            return this;
        }

        /**
         * @return Properties of the wizard's 'Probe IPC settings' page
         */
        public ProbeIpcPageProperties getProbeIpcPage() {
            return this.probeIpcPage;
        }

        /**
         * @param probeIpcPage Sets properties of the wizard's 'Probe IPC settings' page
         * @return This builder
         */
        public Builder setProbeIpcPage(final ProbeIpcPageProperties probeIpcPage) {
            this.probeIpcPage = probeIpcPage;
            return this;
        }

        /**
         * @return Properties of the wizard's 'Comment' page
         */
        public CommentPageProperties getCommentPage() {
            return this.commentPage;
        }

        /**
         * @param commentPage Sets properties of the wizard's 'Comment' page
         * @return This builder
         */
        public Builder setCommentPage(final CommentPageProperties commentPage) {
            // Null is refused here, so build() keeps a non-null comment page.
            PbArguments.checkNotNull(commentPage, "commentPage");
            this.commentPage = commentPage;
            return this;
        }

        /**
         * @return HotStandbyWizardProperties configured with this builder's values
         */
        public HotStandbyWizardProperties build() {
            // Each call creates a new instance, and the builder stays usable for further changes.
            return new HotStandbyWizardProperties(this);
        }

        /**
         * @return Store with data
         * @see #build()
         */
        public PbStore store() {
            // Builds first, so the stored form always matches what build() would produce at this
            // moment.
            return this.build().store();
        }

        //----------------------------------------------------------------------------------------------------------------------
        // Overriding of Object methods
        //----------------------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Builds an instance on every call, so the result equals the hash of the instance this
            // builder would produce.
            return this.build().hashCode();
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
            // Two distinct builders are equal when they would build equal instances, regardless of
            // how their values were set.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    //----------------------------------------------------------------------------------------------------------------------
    // Store data fields
    //----------------------------------------------------------------------------------------------------------------------

    private enum Stores implements PbStoreField {

        /**
         * These strings are the keys in persisted stores; renaming one stops restore from finding
         * data written under the old key.
         */
        BACKEND_SELECTION_PAGE("backendSelectionPage"),

        PROBE_IPC_PAGE("probeIpcPage"),

        COMMENT_PAGE("commentPage");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant, and getAddress returns that same object on
            // every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
