package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This object indicates whether an aspect of the information that is logged for a particular call/forward in an action menu is removed or included.
 */
public class AnfeIpcxTelfwAspectSelection {
    /**
     * An immutable pair of an aspect and a three-state flag; hash is computed lazily and cached.
     */
    private final AnfeIpcxTelfwAspect aspect;

    /**
     * Absent means neutral, true means include and false means exclude; absent is kept distinct
     * from false throughout.
     */
    private final PbOptional<Boolean> enabled;

    /**
     * Zero means not yet computed; a real hash of zero is simply recomputed on each call.
     */
    private int hash;

    public static AnfeIpcxTelfwAspectSelection newInstance(AnfeIpcxTelfwAspect aspect,
            PbOptional<Boolean> enabled) {
        return Builder.newInstance(aspect).setEnabled(enabled).build();
    }

    public static AnfeIpcxTelfwAspectSelection restore(PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's fields, so later builder changes do not affect this instance.
     */
    public AnfeIpcxTelfwAspectSelection(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.aspect = builder.aspect;
        this.enabled = builder.enabled;
    }

    /**
     * Get the aspect to manipulate.
     *
     * @return aspect to manipulate
     */
    public AnfeIpcxTelfwAspect getAspect() {
        return this.aspect;
    }

    /**
     * Return whether this aspect is included or not.
     *
     * @return
     *         <ul>
     *         <li>optional absent: do not specify the inclusion/exclusion of the aspect (neutral)
     *         <li>optional {@code true}: include aspect
     *         <li>optional {@code false}: exclude aspect
     *         </ul>
     */
    public PbOptional<Boolean> getEnabled() {
        return this.enabled;
    }

    /**
     * Convert this object to a key/value store.
     *
     * @return A key/value store that contains the contents of this object.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The aspect is stored by its short name from toString(), which restore() maps back
        // through fromString().
        storeBuilder.setValue(Values.ASPECT.getAddress(), this.aspect.toString());

        // A neutral flag writes no enabled field, so restore() sees it as absent and keeps it
        // neutral.
        if (this.enabled.isPresent()) {
            storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.aspect.hashCode();
            result = prime * result + this.enabled.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelfwAspectSelection)) {
            return false;
        }
        AnfeIpcxTelfwAspectSelection other = (AnfeIpcxTelfwAspectSelection) obj;
        // Shortcut only when both cached hashes exist; unequal hashes prove inequality, while
        // equal hashes still need the field checks below.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.aspect.equals(other.aspect)) {
            return false;
        }
        if (!this.enabled.equals(other.enabled)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance(AnfeIpcxTelfwAspect aspect) {
            return new Builder(aspect);
        }

        public static Builder copyOf(AnfeIpcxTelfwAspectSelection source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            PbOptional<AnfeIpcxTelfwAspect> aspect = AnfeIpcxTelfwAspect.fromString(store.getValue(
                    Values.ASPECT.getAddress()));
            // The aspect is mandatory; a missing or unknown name fails restoration instead of
            // producing a selection without an aspect.
            if (!aspect.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ASPECT.getAddress());
            }

            Builder builder = newInstance(aspect.get());

            // A missing enabled field leaves the builder's default, which is the neutral absent
            // value.
            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }

            return builder;
        }

        private AnfeIpcxTelfwAspect aspect;

        private PbOptional<Boolean> enabled;

        /**
         * The constructor does not check the aspect for null, unlike setAspect.
         */
        private Builder(AnfeIpcxTelfwAspect aspect) {
            this.enabled = PbOptional.empty();

            this.aspect = aspect;
        }

        private Builder(AnfeIpcxTelfwAspectSelection source) {
            PbArguments.checkNotNull(source, "source");

            this.aspect = source.aspect;
            this.enabled = source.enabled;
        }

        /**
         * Get the aspect to manipulate.
         *
         * @return aspect to manipulate
         */
        public AnfeIpcxTelfwAspect getAspect() {
            return this.aspect;
        }

        /**
         * Set the aspect to manipulate.
         *
         * @param aspect to manipulate
         *
         * @return the builder object
         */
        public Builder setAspect(AnfeIpcxTelfwAspect aspect) {
            PbArguments.checkNotNull(aspect, "aspect");
            this.aspect = aspect;
            return this;
        }

        /**
         * Return whether this aspect is included or not.
         *
         * @return
         *         <ul>
         *         <li>optional absent: do not specify the inclusion/exclusion (neutral)
         *         <li>optional {@code true}: include
         *         <li>optional {@code false}: exclude
         *         </ul>
         */
        public PbOptional<Boolean> getEnabled() {
            return this.enabled;
        }

        /**
         * Set whether this aspect is included or not.
         *
         * @param enabled
         *          <ul>
         *          <li>optional absent: do not specify the inclusion/exclusion (neutral)
         *          <li>optional {@code true}: include
         *          <li>optional {@code false}: exclude
         *          </ul>
         *
         * @return the builder object
         */
        public Builder setEnabled(PbOptional<Boolean> enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public Builder setEnabled(Boolean enabled) {
            // Wraps the value so that a plain Boolean always means a definite include or exclude,
            // never neutral.
            return setEnabled(PbOptional.of(enabled));
        }

        public AnfeIpcxTelfwAspectSelection build() {
            return new AnfeIpcxTelfwAspectSelection(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hashing and equality build a snapshot each time, so two builders are equal exactly
            // when the selections they would build are equal.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Field names in the key/value store; changing a name makes previously stored selections
     * unreadable by restore().
     */
    private static enum Values implements PbStoreField {
        ASPECT("aspect"),
        ENABLED("enabled"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
