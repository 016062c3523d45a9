/*
 * Holds a dashboard condition status as five optional values: a display name, two booleans and two
 * unsigned event ids. It converts that status to and from a PbStore. Instances are made from the
 * nested Builder, and the constructor takes over the builder's fields as they are. Builder.restore
 * reads a store into a builder, while store writes back only the values that are present, under
 * the addresses in the Values enum. To change an instance, copy it with newBuilder or
 * Builder.copyOf, set fields and build again; hashCode is cached, and equals uses that cache to
 * reject some unequal pairs early.
 */
package de.galberex.anfe_ipcx.dashboard.conditions;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardConditionStatus implements PbToStoreConvertible {
    /**
     * Built from a fresh builder, so every field is empty and store writes no values for it.
     */
    private static final AnfeIpcxDashboardConditionStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardConditionStatus(AnfeIpcxDashboardConditionStatus.Builder.newInstance());

    public static AnfeIpcxDashboardConditionStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build, so any key missing from the store leaves
     * that field empty.
     */
    public static AnfeIpcxDashboardConditionStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Ties each field to the key it is written under and read from. Both store and Builder.restore
     * use these addresses, so changing a key string changes where that value lives in the stored
     * form.
     */
    private enum Values implements PbStoreField {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        USER_DEFINED("userDefined"),

        EVENT_ID_TRUE("eventIdTrue"),
        EVENT_ID_FALSE("eventIdFalse");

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

    private final PbOptional<String> displayName;
    private final PbOptional<Boolean> state;
    private final PbOptional<Boolean> userDefined;

    private final PbOptional<PbIntUnsigned> eventIdTrue;
    private final PbOptional<PbIntUnsigned> eventIdFalse;

    /**
     * Takes over the builder's optionals without wrapping them again. They are never null, because
     * the builder's fields start empty and its setters refuse null.
     */
    public AnfeIpcxDashboardConditionStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        displayName = builder.displayName;
        state = builder.state;
        userDefined = builder.userDefined;

        eventIdTrue = builder.eventIdTrue;
        eventIdFalse = builder.eventIdFalse;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<Boolean> getState() {
        return state;
    }

    public PbOptional<Boolean> getUserDefined() {
        return userDefined;
    }

    public PbOptional<PbIntUnsigned> getEventIdTrue() {
        return eventIdTrue;
    }

    public PbOptional<PbIntUnsigned> getEventIdFalse() {
        return eventIdFalse;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (state.isPresent()) {
            storeBuilder.setValueBool(Values.STATE.getAddress(), state.get());
        }
        if (userDefined.isPresent()) {
            storeBuilder.setValueBool(Values.USER_DEFINED.getAddress(), userDefined.get());
        }
        if(eventIdTrue.isPresent()) {
            storeBuilder.setValueInt(Values.EVENT_ID_TRUE.getAddress(), eventIdTrue.get().intValue());
        }
        if(eventIdFalse.isPresent()) {
            storeBuilder.setValueInt(Values.EVENT_ID_FALSE.getAddress(), eventIdFalse.get().intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash, where 0 means not yet computed. A status whose real hash is 0 is simply
     * recomputed on every call, giving the same result each time.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Combines the five fields in a fixed order with the multiply-by-31 scheme, so the order
        // matters. For example, swapping the values of state and userDefined generally gives a
        // different hash.
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;

            result = prime * result + displayName.hashCode();
            result = prime * result + state.hashCode();
            result = prime * result + userDefined.hashCode();

            result = prime * result + eventIdTrue.hashCode();
            result = prime * result + eventIdFalse.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxDashboardConditionStatus)) {
            return false;
        }

        AnfeIpcxDashboardConditionStatus other = (AnfeIpcxDashboardConditionStatus) obj;

        // When both sides have already cached a hash and the two differ, the objects cannot be
        // equal, so the field comparison is skipped. A 0 on either side means not computed, so the
        // check gives no answer and the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        } else if (!state.equals(other.state)) {
            return false;
        } else if (!userDefined.equals(other.userDefined)) {
            return false;
        }

        if (!eventIdTrue.equals(other.eventIdTrue)) {
            return false;
        } else if (!eventIdFalse.equals(other.eventIdFalse)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses store with the options meant for text output, so the string follows the stored
        // form of the present fields.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardConditionStatus source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own and sets only those that are found, so fields absent from the
         * store stay empty in the builder. The event ids pass through PbIntUnsigned.fromInt, and
         * only a present result is set.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            PbOptional<Boolean> state = store.getValueBool(Values.STATE.getAddress());
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            PbOptional<Boolean> userDefined = store.getValueBool(Values.USER_DEFINED.getAddress());
            if (userDefined.isPresent()) {
                builder.setUserDefined(userDefined.get());
            }

            PbOptional<PbIntUnsigned> eventIdTrue = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_ID_TRUE.getAddress()));
            if(eventIdTrue.isPresent()) {
                builder.setEventIdTrue(eventIdTrue.get());
            }

            PbOptional<PbIntUnsigned> eventIdFalse = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_ID_FALSE.getAddress()));
            if(eventIdFalse.isPresent()) {
                builder.setEventIdFalse(eventIdFalse.get());
            }

            return builder;
        }

        /**
         * All fields start empty, so building a new builder unchanged gives an instance equal to
         * the default instance.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<Boolean> state = PbOptional.empty();
        private PbOptional<Boolean> userDefined = PbOptional.empty();

        private PbOptional<PbIntUnsigned> eventIdTrue = PbOptional.empty();
        private PbOptional<PbIntUnsigned> eventIdFalse = PbOptional.empty();

        private Builder() {
        }

        /**
         * Shares the source's optionals. The setters reassign these fields rather than change the
         * objects, so the source instance keeps its values.
         */
        private Builder(AnfeIpcxDashboardConditionStatus source) {
            PbArguments.checkNotNull(source, "source");

            displayName = source.displayName;
            state = source.state;
            userDefined = source.userDefined;

            eventIdTrue = source.eventIdTrue;
            eventIdFalse = source.eventIdFalse;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Passing an empty optional clears the field; null is refused by checkNotNull.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of; each of the other fields has
         * the same pair of setters.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<Boolean> getState() {
            return state;
        }

        public Builder setState(PbOptional<Boolean> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public Builder setState(Boolean state) {
            return setState(PbOptional.of(state));
        }

        public PbOptional<Boolean> getUserDefined() {
            return userDefined;
        }

        public Builder setUserDefined(PbOptional<Boolean> userDefined) {
            PbArguments.checkNotNull(userDefined, "userDefined");
            this.userDefined = userDefined;
            return this;
        }

        public Builder setUserDefined(Boolean userDefined) {
            return setUserDefined(PbOptional.of(userDefined));
        }

        public PbOptional<PbIntUnsigned> getEventIdTrue() {
            return eventIdTrue;
        }

        public Builder setEventIdTrue(PbOptional<PbIntUnsigned> eventIdTrue) {
            PbArguments.checkNotNull(eventIdTrue, "eventIdTrue");
            this.eventIdTrue = eventIdTrue;
            return this;
        }

        public Builder setEventIdTrue(PbIntUnsigned eventIdTrue) {
            return setEventIdTrue(PbOptional.of(eventIdTrue));
        }

        public PbOptional<PbIntUnsigned> getEventIdFalse() {
            return eventIdFalse;
        }

        public Builder setEventIdFalse(PbOptional<PbIntUnsigned> eventIdFalse) {
            PbArguments.checkNotNull(eventIdFalse, "eventIdFalse");
            this.eventIdFalse = eventIdFalse;
            return this;
        }

        public Builder setEventIdFalse(PbIntUnsigned eventIdFalse) {
            return setEventIdFalse(PbOptional.of(eventIdFalse));
        }

        /**
         * Makes a new instance on every call. The builder can then be changed and built again
         * without affecting instances built earlier.
         */
        public AnfeIpcxDashboardConditionStatus build() {
            return new AnfeIpcxDashboardConditionStatus(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a throwaway instance, so a builder hashes like the instance it would build. The
         * result is not cached and follows every setter call.
         */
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
}
