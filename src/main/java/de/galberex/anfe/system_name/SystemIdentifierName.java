package de.galberex.anfe.system_name;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Pair of a system identifier and an optional name.  
 */
public class SystemIdentifierName {
    
    /**
     * The default instance carries a random identifier, so it differs between program runs and
     * should not be stored as a known value.
     */
    private static final SystemIdentifierName DEFAULT_INSTANCE = new SystemIdentifierName(
        Builder.newInstance(PbIdentifier.newRandomInstance()));
    
    /**
     * @return a shared default instance of {@code SystemIdentifierName}.
     */
    public static SystemIdentifierName getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * @param store the store from which an instance of {@code SystemIdentifierName}
     *  should be restored.
     * @return the restored instance of {@code SystemIdentifierName}.
     * 
     * @throws PbRestorationException if store does not contain restoration information
     *  for {@code SystemIdentifierName}.
     * 
     * @throws NullPointerException if store is {@code null}.
     */
    public static SystemIdentifierName restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }
    
    /**
     * Creates a new {@code SystemIdentifierName} from the provided builder.
     * This constructor stores a reference to the provided builder's identifier,
     * and therefore the identifier should not be modified later.
     * 
     * @param builder the builder from which the SystemIdentifierName is created.
     * 
     * @throws NullPointerException if builder is {@code null}.
     */
    private SystemIdentifierName(Builder builder) {
        // Fields are copied by reference, so a built object shares its identifier and name with
        // the builder. Later setter calls replace the builder's references and leave the built
        // object unchanged.
        PbArguments.checkNotNull(builder, "builder");
        
        systemIdentifier = builder.systemIdentifier;
        name = builder.name;
    }
    
    /** The identifier of the associated system. */
    private final PbIdentifier systemIdentifier;
    
    /** The optional name of the system associated with this instance. */
    private final PbDefaultable<SystemName> name;
    
    /**
     * @return the identifier of the associated system.
     */
    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }
    
    /**
     * @return the optional name of the system associated with this instance.
     */
    public PbDefaultable<SystemName> getName() {
        return name;
    }
    
    /**
     * @return the store representing the state of this {@code SystemIdentifierName}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // The identifier is always written, because restore throws when it is absent.
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(),
            systemIdentifier);
        
        // We store the name only if is not the default value.
        if (!name.isDefault()) {
            // A default name is left out of the store. On restore an absent name leaves the
            // builder at the default, so the round trip gives back an equal object.
            storeBuilder.setValue(Values.NAME.getAddress(),
                name.get());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * @return a new {@code Builder} with the same state as this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /** The hash for this object that is calculated on the first invocation of the {@code hashCode()} method. */
    private int hash;
    
    @Override
    public int hashCode() {
        // A hash of 0 means the hash has not been computed yet. An object whose real hash is 0
        // recomputes it on every call, which costs time but gives the same result. The field is
        // not volatile, so a race between threads only repeats the same computation.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The hash combines both fields with 31, the same way equals compares both, so equal
            // objects have equal hashes.
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + name.hashCode();
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemIdentifierName)) {
            return false;
        }
        
        final SystemIdentifierName other = (SystemIdentifierName) obj;
        
        // If both objects contain a hash, we can perform a preliminary comparison.
        if (hash != 0 &&
            other.hash != 0 &&
            hash != other.hash) {
            return false;
        }
        
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // The text form is the store's text, so two objects with the same fields print the same.
        return store().toString();
    }
    
    /**
     * Provides utility methods for the class {@code SystemIdentifierName}.
     */
    public static final class Builder {
        
        /**
         * @param systemIdentifier the identifier of the associated system.
         * @return a new builder instance.
         * 
         * @throws NullPointerException if {@code systemIdentifier} is {@code null}.
         */
        public static Builder newInstance(PbIdentifier systemIdentifier) {
            return new Builder(systemIdentifier);
        }
        
        /**
         * @param source the source from which the state is copied in the new builder.
         * @return a new builder initialized with the provided source object.
         * 
         * @throws NullPointerException if {@code source} is {@code null}.
         */
        public static Builder copyOf(SystemIdentifierName source) {
            return new Builder(source);
        }
        
        /**
         * @param store the store from which a builder should be restored.
         * @return a builder restored from the provided store.
         * 
         * @throws PbRestorationException if the store does not contain all possible
         *  required restoration information.
         * 
         * @throws NullPointerException if {@code store} is {@code null}.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            // Restoring stops at the identifier. A missing or unparsable identifier throws, while
            // a missing or invalid name only leaves the name at its default.
            PbArguments.checkNotNull(store, "store");
            
            // If the identifier cannot be found, we must not continue.
            
            final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(
                store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
            if (systemIdentifier.isPresent()) {
                final Builder builder = newInstance(systemIdentifier.get());
                
                // SystemName.fromString turns an absent, empty or overlong name into an empty
                // optional, so a bad name is dropped without an error.
                final PbOptional<SystemName> name = SystemName.fromString(
                    store.getValue(Values.NAME.getAddress()));
                if (name.isPresent()) {
                    builder.setName(name.get());
                }
                
                return builder;
            } else {
                throw PbRestorationException.newInstance("Identifier not found.");
            }
        }
        
        /**
         * Initializes a new builder with the provided identifier.
         * 
         * @param systemIdentifier the identifier of the associated system.
         */
        private Builder(PbIdentifier systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            
            this.systemIdentifier = systemIdentifier;
        }

        /**
         * Initializes a new builder with the state from one SystemIdentifierName instance.
         * 
         * @param source the source from which the state is copied in the new builder.
         */
        private Builder(SystemIdentifierName source) {
            PbArguments.checkNotNull(source, "source");
            
            this.systemIdentifier = source.systemIdentifier;
            this.name = source.name;
        }
        
        private PbIdentifier systemIdentifier;
        
        /**
         * @return the identifier of the associated system.
         */
        public PbIdentifier getSystemIdentifier() {
            return systemIdentifier;
        }
        
        /**
         * @param systemIdentifier the identifier for this system.
         */
        public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            
            this.systemIdentifier = systemIdentifier;
            return this;
        }
        
        /** The optional name of the system associated with this instance. */
        private PbDefaultable<SystemName> name = PbDefaultable.getDefault();
        
        /**
         * @return the optional name of the system associated with this instance.
         */
        public PbDefaultable<SystemName> getName() {
            return name;
        }
        
        /**
         * @return a reference to this instance.
         * 
         * @throws NullPointerException if name is {@code null}.
         */
        public Builder setName(PbDefaultable<SystemName> name) {
            PbArguments.checkNotNull(name, "name");
            
            this.name = name;
            return this;
        }
        
        /**
         * @param name the optional name of the system associated with this instance.
         * @return a reference to this instance.
         */
        public Builder setName(SystemName name) {
            // Wrapping with Defaultable.of marks the name as set, even when it equals what the
            // default would hold.
            return setName(PbDefaultable.of(name));
        }
        
        /**
         * Builds a new object from this builder.
         * The state of the returned object is independent from this builder.
         * Changes made to this builder after a call of {@code build()} have no effect
         * on the returned object.
         * 
         * @return the built object.
         */
        public SystemIdentifierName build() {
            return new SystemIdentifierName(this);
        }

        /**
         * Returns the state of the built object.
         * 
         * @return the built store.
         */
        public PbStore store() {
            // store, hashCode, equals and toString all build a new object on each call. Two
            // builders are equal when the objects they build are equal.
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
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            
            // Returns the result of the comparison of the objects built by these builders.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
        
    }
    
    /**
     * The address strings are the keys in the stored form. Renaming one makes stores written
     * earlier unreadable for that field.
     */
    private enum Values implements PbStoreField {
        
        // The identifier of a system.
        SYSTEM_IDENTIFIER(
            "systemIdentifier"),
        
        // The optional name of the system identified by the identifier.
        NAME(
            "name"),
        
        ;
        
        /** The address representing this field. */
        private final PbStoreAddress address;
        
        /**
         * Initializes a new object with the provided string as a key to a {@code PbValue}
         * stored in a {@code Store}.
         * 
         * @param address the string representing the address for this field.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        /**
         * @return the {@code StoreAddress} representing this field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }        
    }
}
