package de.galberex.xzwo.anm_monitor.condition_event;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEvent;

/**
 * Specifies an event specific to an entry.
 * 
 *
 */
public class AmnMonitorConditionEvent {

    /**
     * Restores an entry from a {@code store}.
     * @param store The store. Must not be {@code null}.
     * @return The instance.
     * @throws PbRestorationException If the objectName is missing.
     */
    public static AmnMonitorConditionEvent restore(final PbStore store) throws PbRestorationException {
        // Fails with PbRestorationException when the stored name is missing or unparsable; comment
        // and events are optional.
        return AmnMonitorConditionEvent.Builder.restore(store).build();
    }
    
    private enum Values implements PbStoreField {
        
        OBJECT_NAME("objectName"),
        OBJECT_COMMENT("objectComment");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }
    
    /**
     * Nested stores, unlike the flat values in Values; each holds a whole AnmMonitorEvent store.
     */
    private enum Stores implements PbStoreField {
        
        EVENT_TRUE("eventTrue"),
        EVENT_FALSE("eventFalse");
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }
    
    /**
     * Required and never null: every builder constructor and setter checks it.
     */
    private final CsObjectRecordName objectName;
    
    /**
     * Never null; defaults to the empty string, so it is always written by store() and always part
     * of hash and equality.
     */
    private final String objectComment;
    
    private final PbOptional<AnmMonitorEvent> eventTrue;
    
    private final PbOptional<AnmMonitorEvent> eventFalse;
    
    private AmnMonitorConditionEvent(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.objectName = builder.objectName;
        this.objectComment = builder.objectComment;
        this.eventTrue = builder.eventTrue;
        this.eventFalse = builder.eventFalse;
    }
    
    /**
     * The name of the monitored entity
     * @return The objectName.
     */
    public CsObjectRecordName getObjectName() {
        return this.objectName;
    }
    
    /**
     * A descriptive text associated with the object
     * @return The objectComment.
     */
    public String getObjectComment() {
        return this.objectComment;
    }
    
    /**
     * The event specification for a true transition.
     * @return The eventTrue.
     */
    public PbOptional<AnmMonitorEvent> getEventTrue() {
        return this.eventTrue;
    }
    
    /**
     * The event specification for a false transition.
     * @return The eventFalse.
     */
    public PbOptional<AnmMonitorEvent> getEventFalse() {
        return this.eventFalse;
    }
   
    /**
     * Stores the state of this instance in a store.
     * @return The resulting store. Never {@code null}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Name and comment are written unconditionally, so a round trip always restores the name
        // and never fails for an instance built here.
        storeBuilder.setValue(Values.OBJECT_NAME.getAddress(), this.objectName);
        storeBuilder.setValue(Values.OBJECT_COMMENT.getAddress(), this.objectComment);
        if (eventTrue.isPresent()) {
            storeBuilder.setStore(Stores.EVENT_TRUE.getAddress(), this.eventTrue.get().store());
        }
        if (eventFalse.isPresent()) {
            storeBuilder.setStore(Stores.EVENT_FALSE.getAddress(), this.eventFalse.get().store());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * Creates a builder that has the property values of this instance.
     * @return The builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
     
    private int hash;
    
    @Override
    public int hashCode() {
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            // Field order in the hash must match the comparison order in equals only in
            // membership, not sequence; adding a field means adding it to both.
            h = prime * h + this.objectName.hashCode();
            h = prime * h + this.objectComment.hashCode();
            h = prime * h + this.eventTrue.hashCode();
            h = prime * h + this.eventFalse.hashCode();
            this.hash = h;
        }
        return h;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AmnMonitorConditionEvent)) {
            return false;
        }
        final AmnMonitorConditionEvent other = (AmnMonitorConditionEvent)obj;

        // Shortcut only when both hashes are already cached; a differing hash proves inequality,
        // equal hashes still fall through to the field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.objectName.equals(other.objectName)) {
            return false;
        }
        if (!this.objectComment.equals(other.objectComment)) {
            return false;
        }
        if (!this.eventTrue.equals(other.eventTrue)) {
            return false;
        }
        if (!this.eventFalse.equals(other.eventFalse)) {
            return false;
        }
        return true;
    }
    
    @Override 
    public String toString() {
        return this.store().toString();
    }
    
    /**
     * A builder for {@code AmnMonitorConditionEvent}.
     * 
     *
     */
    public static final class Builder {
        
        /**
         * Creates a new builder with the given objectName and default values for all other properties.
         * @param objectName The objectName.
         * @return The builder.
         */
        public static Builder newInstance(final CsObjectRecordName objectName) {
            return new Builder(objectName);
        }
        
        /**
         * Creates a new builder that has the property values of a specific  {@code AmnMonitorConditionEvent} instance.
         * @param source The source {@code AmnMonitorConditionEvent} instance. Must not be {@code null}.
         * @return The builder.
         */
        public static Builder copyOf(final AmnMonitorConditionEvent source) {
            return new Builder(source);
        }
        
        /**
         * Restores a builder that has the property values that are stored in a store.
         * @param store The store. Must not be {@code null}.
         * @return The restored builder.
         * @throws PbRestorationException If the objectName is missing.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            
            // An absent value and a value that does not parse as a record name both give an empty
            // optional here and are treated the same.
            final PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString(store.getValue(Values.OBJECT_NAME.getAddress()));
            if (!objectName.isPresent()) {
                throw PbRestorationException.newInstance("objectName is missing.");
            }
            
            final Builder builder = newInstance(objectName.get());
            
            final PbOptional<String> objectComment = store.getValue(Values.OBJECT_COMMENT.getAddress());
            if (objectComment.isPresent()) {
                builder.setObjectComment(objectComment.get());
            }           
            
            final PbOptional<PbStore> eventTrueStore = store.getStore(Stores.EVENT_TRUE.getAddress());
            if (eventTrueStore.isPresent()) {
                // A failure while restoring a nested event propagates and aborts the whole
                // restoration.
                builder.setEventTrue(AnmMonitorEvent.restore(eventTrueStore.get()));
            }
            
            final PbOptional<PbStore> eventFalseStore = store.getStore(Stores.EVENT_FALSE.getAddress());
            if (eventFalseStore.isPresent()) {
                builder.setEventFalse(AnmMonitorEvent.restore(eventFalseStore.get()));
            }
            
            return builder;
        }
        
        private CsObjectRecordName objectName;
        
        /**
         * Default for builders made from a name only; restore keeps it when the comment field is
         * absent.
         */
        private String objectComment = "";
        
        private PbOptional<AnmMonitorEvent> eventTrue = PbOptional.empty();
        
        private PbOptional<AnmMonitorEvent> eventFalse = PbOptional.empty();
        
        private Builder(final CsObjectRecordName objectName) {
            super();
            PbArguments.checkNotNull(objectName, "objectName");
            this.objectName = objectName;
        }
        
        /**
         * Copies field references; all fields are immutable or optionals, so later setter calls on
         * the builder do not affect the source.
         */
        private Builder(final AmnMonitorConditionEvent source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.objectName = source.objectName;
            this.objectComment = source.objectComment;
            this.eventTrue = source.eventTrue;
            this.eventFalse = source.eventFalse;
        }
        
        /**
         * The name of the monitored entity.
         * @return The objectName.
         */
        public CsObjectRecordName getObjectName() {
            return this.objectName;
        }

        /**
         * See {@link #getObjectName()}.
         * @param objectName The objectName. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setObjectName(final CsObjectRecordName objectName) {
            PbArguments.checkNotNull(objectName, "objectName");
            this.objectName = objectName;
            return this;
        }
        
        /**
         * A descriptive text associated with the object.
         * @return The objectComment.
         */
        public String getObjectComment() {
            return this.objectComment;
        }

        /**
         * See {@link #getObjectComment()}.
         * @param objectComment The objectComment. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setObjectComment(final String objectComment) {
            PbArguments.checkNotNull(objectComment, "objectComment");
            this.objectComment = objectComment;
            return this;
        }
        
        /**
         * The event specification for a true transition.
         * @return The eventTrue.
         */
        public PbOptional<AnmMonitorEvent> getEventTrue() {
            return this.eventTrue;
        }

        /**
         * See {@link #getEventTrue()}.
         * @param eventTrue The eventTrue. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setEventTrue(final PbOptional<AnmMonitorEvent> eventTrue) {
            PbArguments.checkNotNull(eventTrue, "eventTrue");
            this.eventTrue = eventTrue;
            return this;
        }
        
        /**
         * See {@link #getEventTrue()}.
         * @param eventTrue The eventTrue. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setEventTrue(final AnmMonitorEvent eventTrue) {
            return this.setEventTrue(PbOptional.of(eventTrue));
        }
        
        /**
         * The event specification for a false transition.
         * @return The eventFalse.
         */
        public PbOptional<AnmMonitorEvent> getEventFalse() {
            return this.eventFalse;
        }

        /**
         * See {@link #getEventFalse()}.
         * @param eventFalse The eventFalse. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setEventFalse(final PbOptional<AnmMonitorEvent> eventFalse) {
            PbArguments.checkNotNull(eventFalse, "eventFalse");
            this.eventFalse = eventFalse;
            return this;
        }
        
        /**
         * See {@link #getEventFalse()}.
         * @param eventFalse The eventFalse. Must not be {@code null}.
         * @return This builder.
         */
        public Builder setEventFalse(final AnmMonitorEvent eventFalse) {
            return this.setEventFalse(PbOptional.of(eventFalse));
        }
        
        /**
         * Builds a new instance of {@code AmnMonitorConditionEvent} based on the property values of this builder.
         * @return The new instance. Never {@code null}.
         */
        public AmnMonitorConditionEvent build() {
            return new AmnMonitorConditionEvent(this);
        }
        
        /**
         * A shortcut for {@code this.build().store()}.
         * @return See {@link AmnMonitorConditionEvent#store()}.
         */
        public PbStore store() {
            return this.build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a full instance on each call; equal builders are those that would build equal
            // instances. Do not keep mutated builders in hash-based collections.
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
            final Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }
        
        @Override 
        public String toString() {
            return this.build().toString();
        }

    }
    
}
