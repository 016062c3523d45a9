/*
 * Holds three flags that exclude information, warning and error messages from a monitor event
 * message request, and converts them to and from a PbStore. Instances are immutable and made
 * through the nested Builder, whose fields start at false. restore goes from the store through
 * Builder.restore to build, while newBuilder copies an instance back into a Builder for changes.
 * Missing store entries keep their false default, so an empty store restores to a value equal to
 * getDefaultInstance. Equality and hashing use only the three flags.
 */
package de.galberex.anfe.event_transport;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorGetEventMessagesRequestData {
    
    /**
     * Built from a fresh Builder, so all three flags are false.
     */
    private static final MonitorGetEventMessagesRequestData DEFAULT_INSTANCE =
        new MonitorGetEventMessagesRequestData(Builder.newInstance());
    
    
    public static MonitorGetEventMessagesRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    
    /**
     * Missing entries do not cause a failure; each one keeps its builder default, as described at
     * Builder.restore.
     */
    public static MonitorGetEventMessagesRequestData restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    
    private final boolean excludeInformation;
    private final boolean excludeWarning;
    private final boolean excludeError;
    
    /**
     * Lazily cached hash; 0 marks it as not yet computed.
     */
    private int hash;
    
    private MonitorGetEventMessagesRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.excludeInformation = builder.excludeInformation;
        this.excludeWarning = builder.excludeWarning;
        this.excludeError = builder.excludeError;
    }
    
    
    public boolean isExcludeInformation() {
        return excludeInformation;
    }
    
    
    public boolean isExcludeWarning() {
        return excludeWarning;
    }
    
    
    public boolean isExcludeError() {
        return excludeError;
    }
    
    
    /**
     * Writes every flag, including false ones, so the resulting store holds all three entries.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Store excludeInformation
        storeBuilder.setValueBool(Values.EXCLUDE_INFORMATION.getAddress(), excludeInformation);
        
        // Store excludeWarning
        storeBuilder.setValueBool(Values.EXCLUDE_WARNING.getAddress(), excludeWarning);
        
        // Store excludeError
        storeBuilder.setValueBool(Values.EXCLUDE_ERROR.getAddress(), excludeError);
        
        return storeBuilder.build();
    }
    
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(excludeInformation);
            result = prime * result + Booleans.hashCode(excludeWarning);
            result = prime * result + Booleans.hashCode(excludeError);
            hash = result;
        }
        return result;
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorGetEventMessagesRequestData)) {
            return false;
        }
        final MonitorGetEventMessagesRequestData other = (MonitorGetEventMessagesRequestData) obj;
        // Cached hashes can only prove inequality when both sides have computed one, since
        // hashCode is built from the same three flags compared below.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        
        // Compare excludeInformation:
        if (excludeInformation != other.excludeInformation) {
            return false;
        }
        
        // Compare excludeWarning:
        if (excludeWarning != other.excludeWarning) {
            return false;
        }
        
        // Compare excludeError:
        if (excludeError != other.excludeError) {
            return false;
        }
        
        return true;
    }
    
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    
    private static enum Values implements PbStoreField {
        EXCLUDE_INFORMATION("excludeInformation"),
        EXCLUDE_WARNING("excludeWarning"),
        EXCLUDE_ERROR("excludeError");
        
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
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        
        public static Builder copyOf(MonitorGetEventMessagesRequestData source) {
            return new Builder(source);
        }
        
        
        /**
         * Starts from newInstance so each absent entry stays false, and a present entry overwrites
         * only its own flag. For example, a store holding only excludeError=true yields a builder
         * with excludeInformation and excludeWarning false and excludeError true.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            
            // Restore excludeInformation
            PbOptional<Boolean> excludeInformation = store.getValueBool(Values.EXCLUDE_INFORMATION.getAddress());
            if (excludeInformation.isPresent()) {
                builder.setExcludeInformation(excludeInformation.get());
            }
            
            // Restore excludeWarning
            PbOptional<Boolean> excludeWarning = store.getValueBool(Values.EXCLUDE_WARNING.getAddress());
            if (excludeWarning.isPresent()) {
                builder.setExcludeWarning(excludeWarning.get());
            }
            
            // Restore excludeError
            PbOptional<Boolean> excludeError = store.getValueBool(Values.EXCLUDE_ERROR.getAddress());
            if (excludeError.isPresent()) {
                builder.setExcludeError(excludeError.get());
            }
            
            return builder;
        }
        
        
        /**
         * These defaults feed newInstance, and therefore the default instance and any flag left
         * out of a restored store.
         */
        private boolean excludeInformation = false;
        private boolean excludeWarning = false;
        private boolean excludeError = false;
        
        private Builder() {
        }
        
        
        /**
         * Copies the three flags, so later setter calls on this builder leave the source instance
         * unchanged.
         */
        private Builder(MonitorGetEventMessagesRequestData source) {
            PbArguments.checkNotNull(source, "source");
            
            this.excludeInformation = source.excludeInformation;
            this.excludeWarning = source.excludeWarning;
            this.excludeError = source.excludeError;
        }
        
        
        public boolean isExcludeInformation() {
            return excludeInformation;
        }
        
        
        public Builder setExcludeInformation(boolean excludeInformation) {
            this.excludeInformation = excludeInformation;
            return this;
        }
        
        
        public boolean isExcludeWarning() {
            return excludeWarning;
        }
        
        
        public Builder setExcludeWarning(boolean excludeWarning) {
            this.excludeWarning = excludeWarning;
            return this;
        }
        
        
        public boolean isExcludeError() {
            return excludeError;
        }
        
        
        public Builder setExcludeError(boolean excludeError) {
            this.excludeError = excludeError;
            return this;
        }
        
        
        /**
         * Each call creates a new immutable instance from the current flags; the builder stays
         * usable and can be changed and built again.
         */
        public MonitorGetEventMessagesRequestData build() {
            return new MonitorGetEventMessagesRequestData(this);
        }
        
        
        /**
         * Builds a throwaway instance to produce the store, so the output has the same format as
         * the instance's store.
         */
        public PbStore store() {
            return build().store();
        }
        
        
        @Override
        public int hashCode() {
            // The hash reflects the builder's current flags and changes after any setter call, so
            // a builder used as a hash key must not be modified while stored.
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
            // Two builders are equal when they would build equal instances, regardless of how each
            // builder was created.
            return build().equals(other.build());
        }
        
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
}
