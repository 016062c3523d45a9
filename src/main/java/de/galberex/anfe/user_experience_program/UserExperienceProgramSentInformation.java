/*
 * Records the outcome of sending: optionally the last data sent, when it was sent, and the last
 * error message with its time, as one immutable value. Every field is a PbOptional, and an empty
 * optional means the value is missing, both in memory and in the store. store() writes the nested
 * data as a sub-store and the other three as plain values, while Builder.restore reads them back,
 * turning the two time values from text into DateTime. Builders create and copy instances;
 * hashCode is cached in the hash field and equals uses that cache to reject unequal objects early.
 */
package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @DefinedBy ANFE
 *
 */
public final class UserExperienceProgramSentInformation {
    
    // static
    
    private static final UserExperienceProgramSentInformation DEFAULT_INSTANCE
        = new UserExperienceProgramSentInformation(Builder.newInstance());
    
    /**
     * Shared instance built from a fresh Builder, so all four fields are empty optionals.
     */
    public static UserExperienceProgramSentInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static UserExperienceProgramSentInformation restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * @DefinedBy ANFE
     *
     */
    private enum Stores implements PbStoreField {
        /**
         * Only the nested data is kept as a sub-store; it is kept apart from Values because
         * store() writes it with setStore and restore reads it with getStore.
         */
        LAST_SENT_DATA("lastSentData");
        
        private final PbStoreAddress address;
        
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * @DefinedBy ANFE
     *
     */
    private enum Values implements PbStoreField {
        /**
         * Scalar entries written with setValue; restore reads each back with getValue and parses
         * the two time entries with DateTime.fromString.
         */
        LAST_SENT_DATE_TIME("lastSentDateTime"),
        LAST_ERROR_MESSAGE("lastErrorMessage"),
        LAST_ERROR_DATE_TIME("lastErrorDateTime");
        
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
    
    // fields
    private final PbOptional<UserExperienceProgramData> lastSentData;
    private final PbOptional<DateTime> lastSentDateTime;
    private final PbOptional<String> lastErrorMessage;
    private final PbOptional<DateTime> lastErrorDateTime;
    
    // cached
    private int hash;
    
    /**
     * Copies the builder's four optionals by reference; the builder's setters check them for null,
     * so the methods below call isPresent, hashCode and equals on them directly.
     */
    private UserExperienceProgramSentInformation(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.lastSentData = builder.lastSentData;
        this.lastSentDateTime = builder.lastSentDateTime;
        this.lastErrorMessage = builder.lastErrorMessage;
        this.lastErrorDateTime = builder.lastErrorDateTime;
    }
    
    /**
     * @return Optional<UserExperienceProgramData>
     */
    public PbOptional<UserExperienceProgramData> getLastSentData() {
        return this.lastSentData;
    }
    
    /**
     * @return Optional<DateTime>
     */
    public PbOptional<DateTime> getLastSentDateTime() {
        return this.lastSentDateTime;
    }
    
    /**
     * @return Optional<String>
     */
    public PbOptional<String> getLastErrorMessage() {
        return this.lastErrorMessage;
    }
    
    /**
     * @return Optional<DateTime>
     */
    public PbOptional<DateTime> getLastErrorDateTime() {
        return this.lastErrorDateTime;
    }
    
    /**
     * @return Store
     */
    public PbStore store() {
        // Fields that are empty are left out of the store instead of being written as empty, so
        // Builder.restore finds nothing at that address and keeps its empty default, giving the
        // same empty field back.
        PbStore.Builder builder = PbStore.Builder.newInstance();
        if (this.lastSentData.isPresent()) {
            UserExperienceProgramData data = this.lastSentData.get();
            builder.setStore(Stores.LAST_SENT_DATA.getAddress(), data.store());
        }
        if (this.lastSentDateTime.isPresent()) {
            builder.setValue(Values.LAST_SENT_DATE_TIME.getAddress(), this.lastSentDateTime.get());
        }
        if (this.lastErrorMessage.isPresent()) {
            builder.setValue(Values.LAST_ERROR_MESSAGE.getAddress(), this.lastErrorMessage.get());
        }
        if (this.lastErrorDateTime.isPresent()) {
            builder.setValue(Values.LAST_ERROR_DATE_TIME.getAddress(), this.lastErrorDateTime.get());
        }
        return builder.build();
    }
    
    /**
     * @return UserExperienceProgramSentInformation.Builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // Same lazy scheme as the other value classes: with optional hashes a, b, c and d in field
        // order the result is 31^4 + 29791a + 961b + 31c + d, i.e. 923521 + 29791a + 961b + 31c +
        // d, wrapping on int overflow.
        int value = this.hash;
        if (0 == value) {
            final int radix = 31;
            value = 1;
            value = radix * value + this.lastSentData.hashCode();
            value = radix * value + this.lastSentDateTime.hashCode();
            value = radix * value + this.lastErrorMessage.hashCode();
            value = radix * value + this.lastErrorDateTime.hashCode();
            this.hash = value;
        }
        return value;
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserExperienceProgramSentInformation)) {
            return false;
        }
        UserExperienceProgramSentInformation tmp = (UserExperienceProgramSentInformation) other;
        // Differing hashes can reject only when both are cached, since 0 marks a hash not yet
        // computed; equal objects cannot have different hashes.
        if ((0 != this.hash) && (0 != tmp.hash) && (this.hash != tmp.hash)) {
            return false;
        }
        if ( ! this.lastSentData.equals(tmp.lastSentData)) {
            return false;
        }
        if ( ! this.lastSentDateTime.equals(tmp.lastSentDateTime)) {
            return false;
        }
        if ( ! this.lastErrorMessage.equals(tmp.lastErrorMessage)) {
            return false;
        }
        if ( ! this.lastErrorDateTime.equals(tmp.lastErrorDateTime)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Text is the store form, so empty fields do not show up in it at all.
        return store().toString();
    }
    
    /**
     * @DefinedBy ANFE
     *
     */
    public static final class Builder {
        
        // static
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(UserExperienceProgramSentInformation source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            // Each field is read inside its own block, so the local names stay scoped and can be
            // reused; a field missing from the store keeps the empty optional set by newInstance.
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = Builder.newInstance();
            {
                // The nested data is rebuilt through UserExperienceProgramData.restore, the
                // counterpart of data.store() used when writing.
                PbOptional<PbStore> naviData = store.getStore(Stores.LAST_SENT_DATA.getAddress());
                if (naviData.isPresent()) {
                    UserExperienceProgramData presentData = UserExperienceProgramData.restore(naviData.get());
                    builder.setLastSentData(presentData);
                }
            }
            {
                // The stored text is handed to DateTime.fromString as an optional; only a present
                // result is set, so an absent value leaves the field empty.
                PbOptional<DateTime> dateTime = DateTime.fromString(store.getValue(Values.LAST_SENT_DATE_TIME
                    .getAddress()));
                if (dateTime.isPresent()) {
                    builder.setLastSentDateTime(dateTime);
                }
            }
            {
                // The message string is taken as stored, with no conversion.
                PbOptional<String> errorMessage = store.getValue(Values.LAST_ERROR_MESSAGE.getAddress());
                if (errorMessage.isPresent()) {
                    builder.setLastErrorMessage(errorMessage);
                }
            }
            {
                // Same parsing as the sent time, read from the error time address.
                PbOptional<DateTime> dateTime = DateTime.fromString(store.getValue(Values.LAST_ERROR_DATE_TIME
                    .getAddress()));
                if (dateTime.isPresent()) {
                    builder.setLastErrorDateTime(dateTime);
                }
            }
            return builder;
        }
        
        // fields
        private PbOptional<UserExperienceProgramData> lastSentData;
        private PbOptional<DateTime> lastSentDateTime;
        private PbOptional<String> lastErrorMessage;
        private PbOptional<DateTime> lastErrorDateTime;
        
        /**
         * Every field starts empty, matching the default instance and the state in which store()
         * writes nothing.
         */
        private Builder() {
            this.lastSentData = PbOptional.empty();
            this.lastSentDateTime = PbOptional.empty();
            this.lastErrorMessage = PbOptional.empty();
            this.lastErrorDateTime = PbOptional.empty();
        }
        
        private Builder(UserExperienceProgramSentInformation source) {
            PbArguments.checkNotNull(source, "source");
            
            this.lastSentData = source.lastSentData;
            this.lastSentDateTime = source.lastSentDateTime;
            this.lastErrorMessage = source.lastErrorMessage;
            this.lastErrorDateTime = source.lastErrorDateTime;
        }
        
        /**
         * @return Optional<UserExperienceProgramData>
         */
        public PbOptional<UserExperienceProgramData> getLastSentData() {
            return this.lastSentData;
        }
        
        /**
         * @param value
         *            Optional<UserExperienceProgramData>
         * @return Builder
         */
        public Builder setLastSentData(PbOptional<UserExperienceProgramData> value) {
            // An empty optional is accepted and clears the field; only a null optional is rejected
            // by the check.
            PbArguments.checkNotNull(value, "lastSentData");
            
            this.lastSentData = value;
            return this;
        }
        
        /**
         * @param value
         *            UserExperienceProgramData
         * @return Builder
         */
        public Builder setLastSentData(UserExperienceProgramData value) {
            // Wraps the value with PbOptional.of and goes through the optional setter, so the same
            // null check on the optional applies.
            return setLastSentData(PbOptional.of(value));
        }
        
        /**
         * @return Optional<DateTime>
         */
        public PbOptional<DateTime> getLastSentDateTime() {
            return this.lastSentDateTime;
        }
        
        /**
         * @param value
         *            Optional<DateTime>
         * @return Builder
         */
        public Builder setLastSentDateTime(PbOptional<DateTime> value) {
            PbArguments.checkNotNull(value, "lastSentDateTime");
            
            this.lastSentDateTime = value;
            return this;
        }
        
        /**
         * @param value
         *            DateTime
         * @return Builder
         */
        public Builder setLastSentDateTime(DateTime value) {
            // Convenience form that wraps the time and defers to the optional setter.
            return setLastSentDateTime(PbOptional.of(value));
        }
        
        /**
         * @return Optional<String>
         */
        public PbOptional<String> getLastErrorMessage() {
            return this.lastErrorMessage;
        }
        
        /**
         * @param value
         *            Optional<String>
         * @return Builder
         */
        public Builder setLastErrorMessage(PbOptional<String> value) {
            PbArguments.checkNotNull(value, "lastErrorMessage");
            
            this.lastErrorMessage = value;
            return this;
        }
        
        /**
         * @param value
         *            String
         * @return Builder
         */
        public Builder setLastErrorMessage(String value) {
            // Convenience form for a plain message string, wrapped and passed on to the optional
            // setter.
            return setLastErrorMessage(PbOptional.of(value));
        }
        
        /**
         * @return Optional<DateTime>
         */
        public PbOptional<DateTime> getLastErrorDateTime() {
            return this.lastErrorDateTime;
        }
        
        /**
         * @param value
         *            Optional<DateTime>
         * @return Builder
         */
        public Builder setLastErrorDateTime(PbOptional<DateTime> value) {
            PbArguments.checkNotNull(value, "lastErrorDateTime");
            
            this.lastErrorDateTime = value;
            return this;
        }
        
        /**
         * @param value
         *            DateTime
         * @return Builder
         */
        public Builder setLastErrorDateTime(DateTime value) {
            // Convenience form for the error time, wrapped and passed on like the other
            // single-value setters.
            return setLastErrorDateTime(PbOptional.of(value));
        }
        
        /**
         * @return UserExperienceProgramSentInformation
         */
        public UserExperienceProgramSentInformation build() {
            // Each call makes a new immutable object that shares the builder's current optionals,
            // so later setter calls do not change it.
            return new UserExperienceProgramSentInformation(this);
        }
        
        /**
         * @return Store
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a new snapshot each time, so the hash changes whenever a setter changes the
            // builder.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Builder)) {
                return false;
            }
            Builder tmp = (Builder) other;
            // Builders compare by their built snapshots, so two builders with equal fields are
            // equal even when they are different objects.
            return build().equals(tmp.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
