/*
 * Holds one network controller's dashboard fields in final fields and converts them to and from a
 * PbStore under the keys defined in Values, with the nested Builder as the only way to set them.
 * Five fields are PbOptional and go into the store only when present, while the two PbLongUnsigned
 * speeds always have a value (zero by default) and are always written. restore starts from builder
 * defaults and sets only the keys it finds, so a missing key means empty or zero. The hash code is
 * computed on first use and cached, and equals uses the cached hashes to reject early.
 */
package de.galberex.anfe_ipcx.dashboard.network_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents the dashboard info of a single network controller.
 */
public class AnfeIpcxDashboardNetworkController implements PbToStoreConvertible {
    /**
     * Shared instance built from a fresh Builder: every optional is empty and both speeds are
     * zero.
     */
    public static AnfeIpcxDashboardNetworkController getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so any key absent from the store keeps the builder default.
     */
    public static AnfeIpcxDashboardNetworkController restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxNetworkControllerState> state;
    private final PbLongUnsigned txSpeed;
    private final PbLongUnsigned rxSpeed;
    private final PbOptional<String> speed;
    private final PbOptional<String> address;
    private final PbOptional<String> systemName;

    /**
     * Cached hash code where 0 means not yet computed, so an instance whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Takes the builder's current field references; builder setters replace fields rather than
     * change them, so later builder edits do not reach this instance.
     */
    public AnfeIpcxDashboardNetworkController(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.displayName = builder.displayName;
        this.state = builder.state;
        this.txSpeed = builder.txSpeed;
        this.rxSpeed = builder.rxSpeed;
        this.speed = builder.speed;
        this.address = builder.address;
        this.systemName = builder.systemName;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<AnfeIpcxNetworkControllerState> getState() {
        return state;
    }

    public PbLongUnsigned getTxSpeed() {
        return txSpeed;
    }

    public PbLongUnsigned getRxSpeed() {
        return rxSpeed;
    }

    public PbOptional<String> getSpeed() {
        return speed;
    }

    public PbOptional<String> getAddress() {
        return address;
    }

    public PbOptional<String> getSystemName() {
        return systemName;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        // An empty optional is left out of the store entirely, which is what makes restore leave
        // that field empty again.
        if (displayName.isPresent()) {
            builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        if (state.isPresent()) {
            // The state is written as its toString text, for example UP becomes "active", and
            // restore passes that text to fromString.
            builder.setValue(Values.STATE.getAddress(), state.get().toString());
        }

        // Both speeds are always written, even at zero, as the long from longValue; restore turns
        // them back through PbLongUnsigned.fromLong.
        builder.setValueLong(Values.RX_SPEED.getAddress(), rxSpeed.longValue());
        builder.setValueLong(Values.TX_SPEED.getAddress(), txSpeed.longValue());

        if (speed.isPresent()) {
            builder.setValue(Values.SPEED.getAddress(), speed.get());
        }

        if (address.isPresent()) {
            builder.setValue(Values.ADDRESS.getAddress(), address.get());
        }

        if (systemName.isPresent()) {
            builder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());
        }

        return builder.build();
    }

    /**
     * Builder preloaded with this instance's fields, for changing some fields and building a new
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // If two threads compute the hash at once, each gets the same value from the same final
        // fields, and an int write cannot be torn, so the unsynchronised cache only risks extra
        // work.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each field's hash is folded in with the 31 multiplier; the same fields must be
            // compared in equals so that equal instances keep equal hashes.
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.state.hashCode();
            result = prime * result + this.rxSpeed.hashCode();
            result = prime * result + this.txSpeed.hashCode();
            result = prime * result + this.speed.hashCode();
            result = prime * result + this.address.hashCode();
            result = prime * result + this.systemName.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxDashboardNetworkController)) {
            return false;
        }

        final AnfeIpcxDashboardNetworkController other = (AnfeIpcxDashboardNetworkController) obj;
        // Differing hashes prove inequality only when both are already cached; a 0 means not
        // computed, so the field checks below still run.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        }

        if (!state.equals(other.state)) {
            return false;
        }

        if (!rxSpeed.equals(other.rxSpeed)) {
            return false;
        }

        if (!txSpeed.equals(other.txSpeed)) {
            return false;
        }

        if (!speed.equals(other.speed)) {
            return false;
        }

        if (!address.equals(other.address)) {
            return false;
        }

        if (!systemName.equals(other.systemName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the same store used for persistence, using the TO_STRING_INSTANCE options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable companion: each setter replaces one field and returns the builder for chaining, and
     * build copies the current fields into a new instance.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardNetworkController source) {
            return new Builder(source);
        }

        /**
         * Begins from newInstance defaults and calls a setter only for keys whose lookup is
         * present.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }

            // The stored text is mapped back to a state by fromString; if that yields empty, the
            // state stays empty.
            final PbOptional<AnfeIpcxNetworkControllerState> state = AnfeIpcxNetworkControllerState
                    .fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }

            // fromLong returns an optional; when it is empty the speed keeps its default of zero.
            final PbOptional<PbLongUnsigned> rxSpeed = PbLongUnsigned.fromLong(store.getValueLong(Values.RX_SPEED.getAddress()));
            if (rxSpeed.isPresent()) {
                builder.setRxSpeed(rxSpeed.get());
            }

            final PbOptional<PbLongUnsigned> txSpeed = PbLongUnsigned.fromLong(store.getValueLong(Values.TX_SPEED.getAddress()));
            if (txSpeed.isPresent()) {
                builder.setTxSpeed(txSpeed.get());
            }

            final PbOptional<String> speed = store.getValue(Values.SPEED.getAddress());
            if (speed.isPresent()) {
                builder.setSpeed(speed.get());
            }

            final PbOptional<String> address = store.getValue(Values.ADDRESS.getAddress());
            if (address.isPresent()) {
                builder.setAddress(address.get());
            }

            final PbOptional<String> systemName = store.getValue(Values.SYSTEM_NAME.getAddress());
            if (systemName.isPresent()) {
                builder.setSystemName(systemName.get());
            }

            return builder;
        }

        private PbOptional<String> displayName;
        private PbOptional<AnfeIpcxNetworkControllerState> state;
        private PbLongUnsigned txSpeed;
        private PbLongUnsigned rxSpeed;
        private PbOptional<String> speed;
        private PbOptional<String> address;
        private PbOptional<String> systemName;

        /**
         * Defaults match DEFAULT_INSTANCE: all optionals empty, both speeds zero.
         */
        private Builder() {
            this.displayName = PbOptional.empty();
            this.state = PbOptional.empty();
            this.txSpeed = PbLongUnsigned.valueOf(0L);
            this.rxSpeed = PbLongUnsigned.valueOf(0L);
            this.speed = PbOptional.empty();
            this.address = PbOptional.empty();
            this.systemName = PbOptional.empty();
        }

        /**
         * Shares the source's field references; because setters reassign fields, edits through
         * this builder never change the source.
         */
        private Builder(AnfeIpcxDashboardNetworkController source) {
            PbArguments.checkNotNull(source, "source");

            this.displayName = source.displayName;
            this.state = source.state;
            this.txSpeed = source.txSpeed;
            this.rxSpeed = source.rxSpeed;
            this.speed = source.speed;
            this.address = source.address;
            this.systemName = source.systemName;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Passing PbOptional.empty() clears the field; a null reference is rejected by
         * checkNotNull.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Shorthand that wraps the plain value, marking the field as present.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<AnfeIpcxNetworkControllerState> getState() {
            return state;
        }

        public Builder setState(PbOptional<AnfeIpcxNetworkControllerState> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Shorthand that wraps the state, marking it as present.
         */
        public Builder setState(AnfeIpcxNetworkControllerState state) {
            return setState(PbOptional.of(state));
        }

        public PbLongUnsigned getTxSpeed() {
            return txSpeed;
        }

        /**
         * Speeds are not optional, so there is no clearing overload and null is rejected; use zero
         * to reset.
         */
        public Builder setTxSpeed(PbLongUnsigned txSpeed) {
            PbArguments.checkNotNull(txSpeed, "txSpeed");
            this.txSpeed = txSpeed;
            return this;
        }

        public PbLongUnsigned getRxSpeed() {
            return rxSpeed;
        }

        public Builder setRxSpeed(PbLongUnsigned rxSpeed) {
            PbArguments.checkNotNull(rxSpeed, "rxSpeed");
            this.rxSpeed = rxSpeed;
            return this;
        }

        public PbOptional<String> getSpeed() {
            return speed;
        }

        public Builder setSpeed(PbOptional<String> speed) {
            PbArguments.checkNotNull(speed, "speed");
            this.speed = speed;
            return this;
        }

        public Builder setSpeed(String speed) {
            return setSpeed(PbOptional.of(speed));
        }

        public PbOptional<String> getAddress() {
            return address;
        }

        public Builder setAddress(PbOptional<String> address) {
            PbArguments.checkNotNull(address, "address");
            this.address = address;
            return this;
        }

        public Builder setAddress(String address) {
            return setAddress(PbOptional.of(address));
        }

        public PbOptional<String> getSystemName() {
            return systemName;
        }

        public Builder setSystemName(PbOptional<String> systemName) {
            PbArguments.checkNotNull(systemName, "systemName");
            this.systemName = systemName;
            return this;
        }

        public Builder setSystemName(String systemName) {
            return setSystemName(PbOptional.of(systemName));
        }

        /**
         * Every call makes a new instance from the current fields, so editing the builder
         * afterwards leaves instances already built unchanged.
         */
        public AnfeIpcxDashboardNetworkController build() {
            return new AnfeIpcxDashboardNetworkController(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a temporary instance on each call, so the hash follows the current fields and
         * changes after any setter; a builder changed while in a hash-based collection will no
         * longer be found there.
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

            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store key for each field; the string is the address used by both store and restore, so
     * changing one changes the stored format.
     */
    private enum Values implements PbStoreField {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        TX_SPEED("txSpeed"),
        RX_SPEED("rxSpeed"),
        SPEED("speed"),
        ADDRESS("address"),
        SYSTEM_NAME("systemName");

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
     * Built from a fresh Builder, which does not touch Values, so it can be created as the last
     * static field.
     */
    private static final AnfeIpcxDashboardNetworkController DEFAULT_INSTANCE = new AnfeIpcxDashboardNetworkController(Builder.newInstance());
}
