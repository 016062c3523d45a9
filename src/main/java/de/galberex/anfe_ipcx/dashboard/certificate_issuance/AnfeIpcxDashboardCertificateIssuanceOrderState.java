/*
 * Holds the dashboard's immutable view of one certificate-issuance order: an optional comment,
 * creation status, lifecycle status and list of authorization states. Each value is wrapped in
 * PbOptional, so an absent value is explicit. Instances are made from the nested Builder, which is
 * filled either by setters or by restore from a PbStore; build then copies its four fields into
 * the final fields. store writes the present fields under the addresses named by the Values and
 * Stores enums, and restore reads those same addresses, so the two must stay in step. toString and
 * the Builder's equals, hashCode and toString all go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardCertificateIssuanceOrderState implements PbToStoreConvertible {

    /**
     * Shared instance with all four fields empty, built from a fresh Builder.
     */
    private static final AnfeIpcxDashboardCertificateIssuanceOrderState DEFAULT_INSTANCE = new AnfeIpcxDashboardCertificateIssuanceOrderState(Builder.newInstance());

    public static AnfeIpcxDashboardCertificateIssuanceOrderState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Addresses of the plain string entries in the store. The strings are the keys that store
     * writes and restore looks up, so if one changes, data stored under the old key is no longer
     * read back.
     */
    private static enum Values implements PbStoreField {
        COMMENT("comment"),
        CREATION("creation"),
        LIFECYCLE("lifecycle");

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
     * Addresses of nested sub-stores. They are kept apart from Values because they are read with
     * getStore and written with setStore rather than as strings.
     */
    private static enum Stores implements PbStoreField {
        AUTHORIZATIONS_STATE("authorizationsState");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static AnfeIpcxDashboardCertificateIssuanceOrderState restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardCertificateIssuanceOrderState source) {
            return new Builder(source);
        }

        /**
         * Starts from an all-empty builder and sets only the fields whose entries yield a present
         * value, so a missing key leaves that field empty. The status entries go through
         * fromString, which takes the PbOptional from getValue as it is, and only a present parse
         * result is applied. The nested authorization list is rebuilt by its own restore, which
         * receives just that sub-store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }
            PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> creation = AnfeIpcxAcmeOrderServiceOrderCreationStatus.fromString(store.getValue(Values.CREATION.getAddress()));
            if (creation.isPresent()) {
                builder.setCreation(creation.get());
            }
            PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> lifecycle = AnfeIpcxAcmeOrderServiceLifecycleStatus.fromString(store.getValue(Values.LIFECYCLE.getAddress()));
            if (lifecycle.isPresent()) {
                builder.setLifecycle(lifecycle.get());
            }
            PbOptional<PbStore> authorizationsStateStore = store.getStore(Stores.AUTHORIZATIONS_STATE.getAddress());
            if (authorizationsStateStore.isPresent()) {
                builder.setAuthorizationsState(AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList.restore(authorizationsStateStore.get()));
            }
            return builder;
        }

        /**
         * Mutable counterparts of the instance fields. They start empty or are copied from a
         * source, and the PbOptional setters pass each new value through checkNotNull.
         */
        private PbOptional<String> comment;
        private PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> creation;
        private PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> lifecycle;
        private PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList> authorizationsState;

        private Builder() {
            this.comment = PbOptional.empty();
            this.creation = PbOptional.empty();
            this.lifecycle = PbOptional.empty();
            this.authorizationsState = PbOptional.empty();
        }

        /**
         * Shares the PbOptional references of an existing instance. The setters assign a new
         * PbOptional rather than modifying the shared one, so edits to the builder leave the
         * source instance as it was.
         */
        private Builder(AnfeIpcxDashboardCertificateIssuanceOrderState source) {
            PbArguments.checkNotNull(source, "source");
            this.comment = source.comment;
            this.creation = source.creation;
            this.lifecycle = source.lifecycle;
            this.authorizationsState = source.authorizationsState;
        }

        public PbOptional<String> getComment() {
            return comment;
        }

        /**
         * Takes an explicit PbOptional, so passing PbOptional.empty() clears a comment set
         * earlier; the plain-value overload below wraps its argument with PbOptional.of.
         */
        public Builder setComment(PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public Builder setComment(String comment) {
            return setComment(PbOptional.of(comment));
        }

        public PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> getCreation() {
            return creation;
        }

        public Builder setCreation(PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> creation) {
            PbArguments.checkNotNull(creation, "creation");
            this.creation = creation;
            return this;
        }

        public Builder setCreation(AnfeIpcxAcmeOrderServiceOrderCreationStatus creation) {
            return setCreation(PbOptional.of(creation));
        }

        public PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> getLifecycle() {
            return lifecycle;
        }

        /**
         * Like the other PbOptional setters, this is the way to reset the field to empty, which
         * the plain-value overload cannot do.
         */
        public Builder setLifecycle(PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> lifecycle) {
            PbArguments.checkNotNull(lifecycle, "lifecycle");
            this.lifecycle = lifecycle;
            return this;
        }

        public Builder setLifecycle(AnfeIpcxAcmeOrderServiceLifecycleStatus lifecycle) {
            return setLifecycle(PbOptional.of(lifecycle));
        }

        public PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList> getAuthorizationsState() {
            return authorizationsState;
        }

        public Builder setAuthorizationsState(PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList> authorizationsState) {
            PbArguments.checkNotNull(authorizationsState, "authorizationsState");
            this.authorizationsState = authorizationsState;
            return this;
        }

        public Builder setAuthorizationsState(AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList authorizationsState) {
            return setAuthorizationsState(PbOptional.of(authorizationsState));
        }

        /**
         * Each call creates a new instance from the current field values. The builder stays
         * usable, and later changes do not reach instances already built.
         */
        public AnfeIpcxDashboardCertificateIssuanceOrderState build() {
            return new AnfeIpcxDashboardCertificateIssuanceOrderState(this);
        }

        /**
         * Same as build().store(options), so the stored form matches what the built instance would
         * write.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * hashCode, equals and toString build a new instance on every call, so each costs a build
         * and the built instance's cached hash is not kept. Two builders are equal when their
         * built instances are equal. A Builder is never equal to a built state object.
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
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Final fields copied from the builder at construction. Because each is a PbOptional, whether
     * a value is absent is part of the object's equality and hash.
     */
    private final PbOptional<String> comment;
    private final PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> creation;
    private final PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> lifecycle;
    private final PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList> authorizationsState;

    /**
     * Lazily cached hash where 0 means not yet computed, so a state whose computed hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Public, but it takes only a Builder, whose four fields are copied as they are.
     */
    public AnfeIpcxDashboardCertificateIssuanceOrderState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.creation = builder.creation;
        this.lifecycle = builder.lifecycle;
        this.authorizationsState = builder.authorizationsState;
    }

    public PbOptional<String> getComment() {
        return comment;
    }

    public PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> getCreation() {
        return creation;
    }

    public PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> getLifecycle() {
        return lifecycle;
    }

    public PbOptional<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList> getAuthorizationsState() {
        return authorizationsState;
    }

    /**
     * Writes only the present fields, so an absent field leaves no key and restore later sees it
     * as empty. Status enums are written with toString and read back with fromString. The options
     * are passed on to the nested list's store, so its output follows the same settings.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }
        if (creation.isPresent()) {
            storeBuilder.setValue(Values.CREATION.getAddress(), creation.get().toString());
        }
        if (lifecycle.isPresent()) {
            storeBuilder.setValue(Values.LIFECYCLE.getAddress(), lifecycle.get().toString());
        }
        if (authorizationsState.isPresent()) {
            storeBuilder.setStore(Stores.AUTHORIZATIONS_STATE.getAddress(), authorizationsState.get().store(options));
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The usual 31-based combination over the four fields in declaration order. With field
        // hashes a, b, c, d the result is 31^4 + 31^3·a + 31^2·b + 31·c + d, wrapping on int
        // overflow.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + comment.hashCode();
            result = prime * result + creation.hashCode();
            result = prime * result + lifecycle.hashCode();
            result = prime * result + authorizationsState.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxDashboardCertificateIssuanceOrderState)) {
            return false;
        }
        final AnfeIpcxDashboardCertificateIssuanceOrderState other = (AnfeIpcxDashboardCertificateIssuanceOrderState)obj;
        // Cheap early exit: differing hashes can prove inequality only when both have already been
        // cached. Otherwise the fields are compared one by one.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.creation.equals(other.creation)) {
            return false;
        }
        if (!this.lifecycle.equals(other.lifecycle)) {
            return false;
        }
        if (!this.authorizationsState.equals(other.authorizationsState)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form using the TO_STRING_INSTANCE options, so the text follows the
        // store layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
