/*
 * Immutable description of a device made of an identifier, a display name, a manufacturer and a
 * controller list, built through its nested Builder and converted to and from a PbStore.
 * Builder.restore reads the identifier, the two optional names and the nested controllers store
 * into a Builder. build copies the builder's fields into a new CapiDevice, and store writes them
 * back under the addresses held by the Values and Stores enums. The builder's setters and its
 * identifier constructor reject null, so every built device holds non-null fields, which hashCode
 * and equals rely on when they call methods on them.
 */
package de.galberex.xzwo.capi;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiDevice {

    // --- Restoration ---

    public static CapiDevice restore(PbStore store) throws PbRestorationException {
        // Throws PbRestorationException when the store has no identifier; every other field falls
        // back to the builder's defaults.
        return Builder.restore(store).build();
    }

    private final String identifier;
    private final String displayName;
    private final String manufacturer;
    private final CapiControllerList controllers;
    /**
     * Lazily cached result of hashCode, where zero means not yet computed, so a device whose real
     * hash is zero recomputes it on every call.
     */
    private int hash;

    /**
     * Takes the builder's current values by reference; later setter calls on the builder replace
     * the builder's own fields and do not reach this device.
     */
    private CapiDevice(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.displayName = builder.displayName;
        this.manufacturer = builder.manufacturer;
        this.controllers = builder.controllers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public CapiControllerList getControllers() {
        return controllers;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        // Empty names are left out because restore defaults missing names to "", so a device with
        // an empty display name survives a store and restore round trip unchanged.
        if (!displayName.isEmpty()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        }
        if (!manufacturer.isEmpty()) {
            storeBuilder.setValue(Values.MANUFACTURER.getAddress(), manufacturer);
        }
        // The controller list is written even when empty, as a nested store rather than a value.
        storeBuilder.setStore(Stores.CONTROLLERS.getAddress(), controllers.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the four fields with the multiplier 31: with field hashes a, b, c and d the
        // result is 31*(31*(31*(31+a)+b)+c)+d, computed in int arithmetic that may wrap.
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + identifier.hashCode();
            hash = prime * hash + displayName.hashCode();
            hash = prime * hash + manufacturer.hashCode();
            hash = prime * hash + controllers.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapiDevice)) {
            return false;
        }
        CapiDevice other = (CapiDevice) obj;
        // Different cached hashes prove inequality early; if either side has not computed its hash
        // yet, the check is skipped and the fields decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.manufacturer.equals(other.manufacturer)) {
            return false;
        }
        if (!this.controllers.equals(other.controllers)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form, so the text shows exactly the fields that store writes, with
        // empty names omitted.
        return store().toString();
    }

    // --- Builder ---

    public static final class Builder {

        public static Builder newInstance(String identifier) {
            return new Builder(identifier);
        }

        /**
         * The new builder starts with this device's field values, so copying and then calling
         * build without changes yields an equal device.
         */
        public static Builder copyOf(CapiDevice source) {
            return new Builder(source);
        }

        // --- Restoration ---

        public static Builder restore(PbStore store) throws PbRestorationException {
            // A store without an identifier is rejected here, before any builder exists; names and
            // controllers that are present go through the null-checking setters.
            PbArguments.checkNotNull(store, "store");
            PbOptional<String> identifierOpt = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifierOpt.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            Builder builder = newInstance(identifierOpt.get());
            PbOptional<String> displayNameOpt = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayNameOpt.isPresent()) {
                builder.setDisplayName(displayNameOpt.get());
            }
            PbOptional<String> manufacturerOpt = store.getValue(Values.MANUFACTURER.getAddress());
            if (manufacturerOpt.isPresent()) {
                builder.setManufacturer(manufacturerOpt.get());
            }
            // Without a controllers store the builder keeps its empty controller list.
            PbOptional<PbStore> controllersOpt = store.getStore(Stores.CONTROLLERS.getAddress());
            if (controllersOpt.isPresent()) {
                builder.setControllers(CapiControllerList.restore(controllersOpt.get()));
            }
            return builder;
        }

        private String identifier;
        /**
         * Empty-string defaults mean an unset name is stored as nothing and restored as "" again.
         */
        private String displayName = "";
        private String manufacturer = "";
        private CapiControllerList controllers = CapiControllerList.getEmptyInstance();

        /**
         * Routes through setIdentifier so a null identifier is rejected at creation.
         */
        private Builder(String identifier) {
            setIdentifier(identifier);
        }

        private Builder(CapiDevice source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.displayName = source.displayName;
            this.manufacturer = source.manufacturer;
            this.controllers = source.controllers;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(String displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public Builder setManufacturer(String manufacturer) {
            PbArguments.checkNotNull(manufacturer, "manufacturer");
            this.manufacturer = manufacturer;
            return this;
        }

        public CapiControllerList getControllers() {
            return controllers;
        }

        public Builder setControllers(CapiControllerList controllers) {
            PbArguments.checkNotNull(controllers, "controllers");
            this.controllers = controllers;
            return this;
        }

        /**
         * Each call returns a new device from the current fields; the builder stays usable, and
         * later setter calls affect only later builds.
         */
        public CapiDevice build() {
            return new CapiDevice(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A builder's hash and equality are those of the device it would build now, so they
            // change as its setters are called; a builder used as a hash key must not be modified.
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

    // --- Store Bindings

    private enum Values implements PbStoreField {
        /**
         * These strings are the value keys in the stored form; changing one means stores written
         * under the old key no longer restore that field.
         */
        IDENTIFIER("identifier"),
        DISPLAY_NAME("displayName"),
        MANUFACTURER("manufacturer");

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
     * Addresses here name nested stores, read with getStore and written with setStore, unlike the
     * plain values in Values.
     */
    private enum Stores implements PbStoreField {
        CONTROLLERS("controllers");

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

}
