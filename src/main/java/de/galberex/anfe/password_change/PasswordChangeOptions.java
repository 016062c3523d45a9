package de.galberex.anfe.password_change;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable options for a password change.
 */
public final class PasswordChangeOptions {

    /**
     * Built from a fresh Builder, so both passwords are empty strings by default.
     */
    private static final PasswordChangeOptions DEFAULT_INSTANCE = new PasswordChangeOptions(Builder.newInstance());

    /**
     * Returns immutable default {@link PasswordChangeOptions}.
     * @return Immutable default {@link PasswordChangeOptions}.
     */
    public static PasswordChangeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores immutable {@link PasswordChangeOptions} from the contents of the given {@link Store}.
     * @param store The {@link Store} from which {@link PasswordChangeOptions} are to be restored.
     * @return Immutable {@link PasswordChangeOptions} or default immutable {@link PasswordChangeOptions} if the given
     * {@link Store} doesn't contain any {@link PasswordChangeOptions}.
     */
    public static PasswordChangeOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final String oldPassword;
    private final String newPassword;
    /**
     * Lazily cached hash code; 0 means not yet computed, so a value whose real hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    private PasswordChangeOptions(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.oldPassword = builder.oldPassword;
        this.newPassword = builder.newPassword;
    }

    /**
     * Returns the old password which is to be replaced by the new password.
     * @return The old password which is to be replaced by the new password.
     */
    public String getOldPassword() {
        return this.oldPassword;
    }

    /**
     * Returns the new password which will replace the old one.
     * @return New password which will replace the old one
     */
    public String getNewPassword() {
        return this.newPassword;
    }

    /**
     * Returns a {@link Store} representation of this immutable {@link PasswordChangeOptions}.
     * @return A {@link Store} representation of this immutable {@link PasswordChangeOptions}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Both passwords are always written, including empty ones, so restore reads back exactly
        // what was stored.
        storeBuilder.setValue(Values.OLD_PASSWORD.getAddress(), this.oldPassword);
        storeBuilder.setValue(Values.NEW_PASSWORD.getAddress(), this.newPassword);

        return storeBuilder.build();
    }

    /**
     * Returns a new mutable {@link Builder} instance initialized with the contents of this {@link PasswordChangeOptions}
     * instance.
     * @return A new mutable {@link Builder} instance initialized with the contents of this {@link PasswordChangeOptions}
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code for this {@link PasswordChangeOptions}. The hash code will be computed the first time this
     * method is called.
     * @return Hash code for this {@link PasswordChangeOptions}.
     */
    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.oldPassword.hashCode();
            result = prime * result + this.newPassword.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PasswordChangeOptions)) {
            return false;
        }

        final PasswordChangeOptions other = (PasswordChangeOptions) obj;

        // Cached hashes are used only as an early exit: if both are computed and differ, the
        // objects cannot be equal; equal hashes still fall through to the field checks.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.oldPassword.equals(other.oldPassword)) {
            return false;
        }

        if (!this.newPassword.equals(other.newPassword)) {
            return false;
        }

        return true;
    }

    /**
     * The output names both fields but never includes the password values.
     */
    @Override
    public String toString() {
        return "PasswordChangeOptions{oldPassword=***, newPassword=***}";
    }

    /**
     * Mutable builder for {@link PasswordChangeOptions}.
     */
    public static final class Builder {

        /**
         * Returns a new mutable {@link Builder} for {@link PasswordChangeOptions}.
         * @return New mutable {@link Builder} for {@link PasswordChangeOptions}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new mutable {@link Builder} for {@link PasswordChangeOptions} initialized
         * with the content of the given {@link PasswordChangeOptions}.
         * @param source The source of the content to be used for initialization.
         * @return New mutable {@link Builder} for {@link PasswordChangeOptions} initialized
         * with the content of the given {@link PasswordChangeOptions}.
         */
        public static Builder copyOf(final PasswordChangeOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a mutable {@link PasswordChangeOptions.Builder} object from the given {@link Store}
         * and returns it. If the {@link Store} doesn't contain any values as stored by
         * {@link PasswordChangeOptions#store()}, a new mutable builder with default values will be returned.
         * @param store The {@link Store} containing the information to restore
         * @return A mutable builder object which matches the given {@link Store}
         */
        public static Builder restore(final PbStore store) {
            // Each field is read independently; a missing one keeps its empty-string default
            // rather than failing.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<String> oldPassword = store.getValue(Values.OLD_PASSWORD.getAddress());

            if (oldPassword.isPresent()) {
                builder.setOldPassword(oldPassword.get());
            }

            PbOptional<String> newPassword = store.getValue(Values.NEW_PASSWORD.getAddress());

            if (newPassword.isPresent()) {
                builder.setNewPassword(newPassword.get());
            }

            return builder;

        }

        private String oldPassword;
        private String newPassword;

        private Builder() {
            super();

            // Empty strings rather than null keep the non-null invariant that the built options
            // rely on.
            this.oldPassword = "";
            this.newPassword = "";
        }

        private Builder(final PasswordChangeOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.oldPassword = source.oldPassword;
            this.newPassword = source.newPassword;
        }

        /**
         * Returns the old password which is to be replaced by the new password.
         * @return Old password for replacement with new password.
         */
        public String getOldPassword() {
            return this.oldPassword;
        }

        /**
         * Sets the old password and returns this {@link Builder} instance.
         * @param oldPassword The old password which is to be replaced by the new password
         * @return This {@link Builder} instance.
         */
        public Builder setOldPassword(final String oldPassword) {
            PbArguments.checkNotNull(oldPassword, "oldPassword");

            this.oldPassword = oldPassword;
            return this;
        }

        /**
         * Returns the new password which will replace the old one.
         * @return New password which will replace the old one
         */
        public String getNewPassword() {
            return this.newPassword;
        }

        /**
         * Sets the new password and returns this {@link Builder} instance.
         * @param newPassword The new password which will replace the old one.
         * @return This {@link Builder} instance.
         */
        public Builder setNewPassword(final String newPassword) {
            PbArguments.checkNotNull(newPassword, "newPassword");

            this.newPassword = newPassword;
            return this;
        }

        /**
         * Returns a snapshot of this {@link PasswordChangeOptions.Builder} as
         * {@link PasswordChangeOptions}.
         * @return Snapshot of this {@link PasswordChangeOptions.Builder} as
         * {@link PasswordChangeOptions}
         */
        public PasswordChangeOptions build() {
            return new PasswordChangeOptions(this);
        }

        /**
         * Returns a {@link Store} representation of the immutable equivalent of this
         * {@link PasswordChangeOptions.Builder}.
         * @return A {@link Store} representation of the immutable equivalent of this
         * {@link PasswordChangeOptions.Builder}.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Returns the hash code for the immutable equivalent of this {@link PasswordChangeOptions.Builder}.
         * @return Hash code for the immutable equivalent of this {@link PasswordChangeOptions.Builder}.
         */
        @Override
        public int hashCode() {
            // Builds a snapshot on every call, so the hash follows the builder's current content
            // and changes as it is mutated.
            return this.build().hashCode();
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

            // Compares snapshots of the current content, so two builders are equal exactly when
            // the options they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Enumerates all {@link StoreField}s this {@link PasswordChangeOptions} can store in a {@link Store}.
     */
    private enum Values implements PbStoreField {

        /**
         * The address strings are the keys in stored data; renaming one makes previously stored
         * values unreadable by restore.
         */
        OLD_PASSWORD("oldPassword"),
        NEW_PASSWORD("newPassword");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
