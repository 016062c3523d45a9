/*
 * Holds the values of a wizard page with a primary and a secondary proxy as an immutable object.
 * Each proxy has a free-text comment and an optional SipsnIri, and instances are made through the
 * nested Builder. store() flattens the four fields into a PbStore under the keys of the Values
 * enum. restore() reads such a store back through Builder.restore, and any absent key leaves the
 * builder default in place: an empty comment or an empty IRI. The builder's equals, hashCode and
 * toString each build a snapshot and delegate to it.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class PrimaryAndSecondaryProxyPageOptions {

    /**
     * Built from a fresh builder, so both comments are empty strings and both IRIs are empty;
     * store() of this instance therefore holds only the two comment keys.
     */
    private static final PrimaryAndSecondaryProxyPageOptions DEFAULT_INSTANCE = new PrimaryAndSecondaryProxyPageOptions(Builder.newInstance());

    public static PrimaryAndSecondaryProxyPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An empty store yields an instance equal to the default one, because every absent key keeps
     * the builder default.
     */
    public static PrimaryAndSecondaryProxyPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String primaryProxyComment;
    private final PbOptional<SipsnIri> primaryProxyIri;
    private final String secondaryProxyComment;
    private final PbOptional<SipsnIri> secondaryProxyIri;
    /**
     * Lazily cached result of hashCode, where 0 means not yet computed; it is the only non-final
     * field and only hashCode writes it.
     */
    private int hash;

    /**
     * Fields are taken by reference without further checks; they are never null because the
     * builder starts with non-null defaults and every setter rejects null.
     */
    private PrimaryAndSecondaryProxyPageOptions(Builder builder) {
        checkNotNull(builder, "builder");

        this.primaryProxyComment = builder.primaryProxyComment;
        this.primaryProxyIri = builder.primaryProxyIri;
        this.secondaryProxyComment = builder.secondaryProxyComment;
        this.secondaryProxyIri = builder.secondaryProxyIri;
    }

    public String getPrimaryProxyComment() {
        return this.primaryProxyComment;
    }

    public PbOptional<SipsnIri> getPrimaryProxyIri() {
        return this.primaryProxyIri;
    }

    public String getSecondaryProxyComment() {
        return this.secondaryProxyComment;
    }

    public PbOptional<SipsnIri> getSecondaryProxyIri() {
        return this.secondaryProxyIri;
    }

    /**
     * Comments are always written, even when empty. An IRI key is written, as the IRI's string
     * form, only when the IRI is present, and restore treats a missing IRI key as empty.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.PRIMARY_PROXY_COMMENT.getAddress(), this.primaryProxyComment);
        if (this.primaryProxyIri.isPresent()) {
            storeBuilder.setValue(Values.PRIMARY_PROXY_IRI.getAddress(), this.primaryProxyIri.get().toString());
        }
        storeBuilder.setValue(Values.SECONDARY_PROXY_COMMENT.getAddress(), this.secondaryProxyComment);
        if (this.secondaryProxyIri.isPresent()) {
            storeBuilder.setValue(Values.SECONDARY_PROXY_IRI.getAddress(), this.secondaryProxyIri.get().toString());
        }

        return storeBuilder.build();
    }

    /**
     * Changing the returned builder never affects this instance, since its fields are final and
     * build() makes a new object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Computes the usual 31-based combination of the four fields in declaration order and
        // caches it; if the combination itself comes out as 0, it is recomputed on each call with
        // the same result.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.primaryProxyComment.hashCode();
            result = prime * result + this.primaryProxyIri.hashCode();
            result = prime * result + this.secondaryProxyComment.hashCode();
            result = prime * result + this.secondaryProxyIri.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PrimaryAndSecondaryProxyPageOptions)) {
            return false;
        }

        PrimaryAndSecondaryProxyPageOptions other = (PrimaryAndSecondaryProxyPageOptions) obj;

        // Early reject, taken only when both hashes are already cached and differ; a 0 on either
        // side means not yet computed, so the full comparison runs. Equal instances hash alike, so
        // this never rejects an equal pair.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.primaryProxyComment.equals(other.primaryProxyComment)) {
            return false;
        } else if (!this.primaryProxyIri.equals(other.primaryProxyIri)) {
            return false;
        } else if (!this.secondaryProxyComment.equals(other.secondaryProxyComment)) {
            return false;
        } else if (!this.secondaryProxyIri.equals(other.secondaryProxyIri)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so an absent IRI shows up as a missing key rather than as an empty
        // value.
        return store().toString();
    }

    /**
     * Mutable and non-thread-safe builder for {@link PrimaryAndSecondaryProxyPageOptions}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(PrimaryAndSecondaryProxyPageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites only the fields whose keys are present, so a
         * partial store gives a partially filled builder.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<String> primaryProxyComment = store.getValue(Values.PRIMARY_PROXY_COMMENT.getAddress());
            if (primaryProxyComment.isPresent()) {
                builder.setPrimaryProxyComment(primaryProxyComment.get());
            }
            // SipsnIri.fromString takes the optional string as read; the builder is updated only
            // when it returns a present IRI, otherwise the empty default stays.
            PbOptional<SipsnIri> primaryProxyIri = SipsnIri.fromString(store.getValue(Values.PRIMARY_PROXY_IRI.getAddress()));
            if (primaryProxyIri.isPresent()) {
                builder.setPrimaryProxyIri(primaryProxyIri.get());
            }
            PbOptional<String> secondaryProxyComment = store.getValue(Values.SECONDARY_PROXY_COMMENT.getAddress());
            if (secondaryProxyComment.isPresent()) {
                builder.setSecondaryProxyComment(secondaryProxyComment.get());
            }
            PbOptional<SipsnIri> secondaryProxyIri = SipsnIri.fromString(store.getValue(Values.SECONDARY_PROXY_IRI.getAddress()));
            if (secondaryProxyIri.isPresent()) {
                builder.setSecondaryProxyIri(secondaryProxyIri.get());
            }

            return builder;
        }

        private String primaryProxyComment;
        private PbOptional<SipsnIri> primaryProxyIri;
        private String secondaryProxyComment;
        private PbOptional<SipsnIri> secondaryProxyIri;

        private Builder() {
            this.primaryProxyComment = "";
            this.primaryProxyIri = PbOptional.empty();
            this.secondaryProxyComment = "";
            this.secondaryProxyIri = PbOptional.empty();
        }

        private Builder(PrimaryAndSecondaryProxyPageOptions source) {
            checkNotNull(source, "source");

            this.primaryProxyComment = source.primaryProxyComment;
            this.primaryProxyIri = source.primaryProxyIri;
            this.secondaryProxyComment = source.secondaryProxyComment;
            this.secondaryProxyIri = source.secondaryProxyIri;
        }

        public String getPrimaryProxyComment() {
            return this.primaryProxyComment;
        }

        public Builder setPrimaryProxyComment(String primaryProxyComment) {
            checkNotNull(primaryProxyComment, "primaryProxyComment");

            this.primaryProxyComment = primaryProxyComment;

            return this;
        }

        public PbOptional<SipsnIri> getPrimaryProxyIri() {
            return this.primaryProxyIri;
        }

        /**
         * This overload is the one that can clear an IRI, by passing an empty PbOptional; a null
         * optional is rejected.
         */
        public Builder setPrimaryProxyIri(PbOptional<SipsnIri> primaryProxyIri) {
            checkNotNull(primaryProxyIri, "primaryProxyIri");

            this.primaryProxyIri = primaryProxyIri;

            return this;
        }

        /**
         * Wraps the IRI with PbOptional.of and forwards to the optional-taking setter.
         */
        public Builder setPrimaryProxyIri(SipsnIri primaryProxyIri) {
            return this.setPrimaryProxyIri(PbOptional.of(primaryProxyIri));
        }

        public String getSecondaryProxyComment() {
            return this.secondaryProxyComment;
        }

        public Builder setSecondaryProxyComment(String secondaryProxyComment) {
            checkNotNull(secondaryProxyComment, "secondaryProxyComment");

            this.secondaryProxyComment = secondaryProxyComment;

            return this;
        }

        public PbOptional<SipsnIri> getSecondaryProxyIri() {
            return this.secondaryProxyIri;
        }

        public Builder setSecondaryProxyIri(PbOptional<SipsnIri> secondaryProxyIri) {
            checkNotNull(secondaryProxyIri, "secondaryProxyIri");

            this.secondaryProxyIri = secondaryProxyIri;

            return this;
        }

        public Builder setSecondaryProxyIri(SipsnIri secondaryProxyIri) {
            return this.setSecondaryProxyIri(PbOptional.of(secondaryProxyIri));
        }

        /**
         * Each call returns a new immutable snapshot; setters called afterwards do not change
         * instances already built.
         */
        public PrimaryAndSecondaryProxyPageOptions build() {
            return new PrimaryAndSecondaryProxyPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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
     * Maps each field to its key in the store; these strings are the persisted keys, so renaming
     * one means stores written earlier no longer restore that field.
     */
    private static enum Values implements PbStoreField {
        PRIMARY_PROXY_COMMENT("primaryProxyComment"),
        PRIMARY_PROXY_IRI("primaryProxyIri"),
        SECONDARY_PROXY_COMMENT("secondaryProxyComment"),
        SECONDARY_PROXY_IRI("secondaryProxyIri"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/* vim:set tabstop=4 shiftwidth=4 expandtab softtabstop=4 autoindent: */
