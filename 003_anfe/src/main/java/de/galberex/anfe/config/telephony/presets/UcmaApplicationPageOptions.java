/*
 * Holds the settings for a UCMA application page, a visibility flag and an optional application
 * id, as an immutable value that is created only through its nested Builder. The builder starts
 * from defaults, takes setter calls or entries read from a Store, and build() copies its fields
 * into a new instance. store() and restore() convert between an instance and a Store under the
 * keys held by the Values enum. Instances cache their hash code, while the builder's hashCode,
 * equals and toString work on a freshly built snapshot.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.telucma.TelucmaValueApplicationId;

public final class UcmaApplicationPageOptions {

    /**
     * Built from an untouched builder, so it is visible and has no application id.
     */
    private static final UcmaApplicationPageOptions DEFAULT_INSTANCE = new UcmaApplicationPageOptions(UcmaApplicationPageOptions.Builder.newInstance());

    public static UcmaApplicationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries missing from the store keep the builder defaults, so an empty store gives an
     * instance equal to the default instance.
     */
    public static UcmaApplicationPageOptions restore(final Store store) {
        return UcmaApplicationPageOptions.Builder.restore(store).build();
    }

    /**
     * Each constant turns its key into a StoreAddress once, when the enum is initialised, and
     * store() and restore() look the keys up here.
     */
    private enum Values implements StoreField {

        VISIBLE("visible"),
        APPLICATION_ID("applicationId");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    private final boolean visible;
    private final Optional<TelucmaValueApplicationId> applicationId;
    /**
     * Zero means the hash is not computed yet. If the computed value is itself 0 it is recomputed
     * on every call, which costs time but gives the same result.
     */
    private int hash;

    private UcmaApplicationPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.applicationId = builder.applicationId;
    }

    public boolean isVisible() {
        return visible;
    }

    public Optional<TelucmaValueApplicationId> getApplicationId() {
        return applicationId;
    }

    /**
     * The visibility flag is always written, but the application id only when present, so
     * restoring that store gives back an empty Optional for a missing id.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);

        if (applicationId.isPresent()) {
            storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), applicationId.get());
        }

        return storeBuilder.build();
    }

    /**
     * Only the application id is carried over. Visibility is not set here, so the node wizard
     * builder keeps its own default for anything else.
     */
    public de.galberex.anfe.node_wizard.pages.UcmaApplicationPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.UcmaApplicationPageOptions.Builder.newInstance()
                .setApplicationId(applicationId)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + applicationId.hashCode();
            hash = result;
        }

        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UcmaApplicationPageOptions)) {
            return false;
        }

        final UcmaApplicationPageOptions other = (UcmaApplicationPageOptions) obj;

        // Equal objects have equal hash codes, so when both hashes are already cached and differ
        // the fields need not be compared. Otherwise the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (visible != other.visible) {
            return false;
        } else if (!applicationId.equals(other.applicationId)) {
            return false;
        }

        return true;

    }

    /**
     * Shows the same entries that store() would write.
     */
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaApplicationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each entry is optional. For example, a store with no "visible" entry leaves the flag at
         * the default true.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }

            final Optional<TelucmaValueApplicationId> applicationId = TelucmaValueApplicationId.fromString(store.getValue(Values.APPLICATION_ID.getAddress()));
            if (applicationId.isPresent()) {
                // Passes the Optional as it is, to the overload that does the null check.
                builder.setApplicationId(applicationId);
            }

            return builder;
        }

        private boolean visible;
        private Optional<TelucmaValueApplicationId> applicationId;

        /**
         * Defaults are visible and no application id, and both the default instance and restore()
         * start from them.
         */
        private Builder() {
            this.visible = true;
            this.applicationId = Optional.empty();
        }

        /**
         * Takes the source's field values as they are, so a copy built without changes equals the
         * source.
         */
        private Builder(final UcmaApplicationPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.visible = source.visible;
            this.applicationId = source.applicationId;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public Optional<TelucmaValueApplicationId> getApplicationId() {
            return applicationId;
        }

        public Builder setApplicationId(final Optional<TelucmaValueApplicationId> applicationId) {
            Arguments.checkNotNull(applicationId, "applicationId");
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Both single-value overloads wrap the value and end in the Optional overload.
         */
        public Builder setApplicationId(final TelucmaValueApplicationId applicationId) {
            return setApplicationId(Optional.of(applicationId));
        }

        public Builder setApplicationId(final String applicationId) {
            return setApplicationId(TelucmaValueApplicationId.newInstance(applicationId));
        }

        public UcmaApplicationPageOptions build() {
            return new UcmaApplicationPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Each call builds a new instance, so the hash, equality and text follow the builder's
         * current contents and change after any setter.
         */
        public int hashCode() {
            return build().hashCode();
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }

    }

}
