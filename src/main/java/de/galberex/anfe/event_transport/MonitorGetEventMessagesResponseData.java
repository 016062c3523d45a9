/*
 * Wraps the AnmMonitorEventMessageTable returned for a monitor event message request and converts
 * it to and from a PbStore, nesting the table under the address "result". Instances are immutable
 * and come from the nested Builder, whose table starts as the empty instance. restore goes through
 * Builder.restore and build, and newBuilder copies an instance back for changes. A store without a
 * "result" entry restores to a response with an empty table, and equality and hashing depend on
 * the table alone.
 */
package de.galberex.anfe.event_transport;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessageTable;

public final class MonitorGetEventMessagesResponseData {
    
    /**
     * Built from a fresh Builder, so its table is AnmMonitorEventMessageTable.getEmptyInstance().
     */
    private static final MonitorGetEventMessagesResponseData DEFAULT_INSTANCE =
        new MonitorGetEventMessagesResponseData(Builder.newInstance());
    
    
    public static MonitorGetEventMessagesResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    
    public static MonitorGetEventMessagesResponseData restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    
    private final AnmMonitorEventMessageTable messages;
    
    private int hash;
    
    private MonitorGetEventMessagesResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        // The field cannot be null here because the builder's table starts non-null and
        // setMessages rejects null.
        this.messages = builder.messages;
    }
    
    
    public AnmMonitorEventMessageTable getMessages() {
        return messages;
    }
    
    
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // Store messages
        storeBuilder.setStore(Stores.RESULT.getAddress(), messages.store());
        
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
            result = prime * result + messages.hashCode();
            hash = result;
        }
        return result;
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorGetEventMessagesResponseData)) {
            return false;
        }
        final MonitorGetEventMessagesResponseData other = (MonitorGetEventMessagesResponseData) obj;
        // Unequal cached hashes on both sides prove inequality, since hashCode derives only from
        // the table compared below.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        
        // Compare messages:
        if (!messages.equals(other.messages)) {
            return false;
        }
        
        return true;
    }
    
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    
    private static enum Stores implements PbStoreField {
        RESULT("result");
        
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
    
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        
        public static Builder copyOf(MonitorGetEventMessagesResponseData source) {
            return new Builder(source);
        }
        
        
        /**
         * A missing "result" entry leaves the empty table in place instead of throwing; a present
         * one is rebuilt by AnmMonitorEventMessageTable.restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            
            // Restore messages
            PbOptional<PbStore> messagesStore = store.getStore(Stores.RESULT.getAddress());
            if (messagesStore.isPresent()) {
                builder.setMessages(AnmMonitorEventMessageTable.restore(messagesStore.get()));
            }
            
            return builder;
        }
        
        
        /**
         * The non-null default means build yields a response with a table even when setMessages is
         * never called.
         */
        private AnmMonitorEventMessageTable messages = AnmMonitorEventMessageTable.getEmptyInstance();
        
        private Builder() {
        }
        
        
        private Builder(MonitorGetEventMessagesResponseData source) {
            PbArguments.checkNotNull(source, "source");
            
            // The table reference is shared with the source instance, not copied.
            this.messages = source.messages;
        }
        
        
        public AnmMonitorEventMessageTable getMessages() {
            return messages;
        }
        
        
        public Builder setMessages(AnmMonitorEventMessageTable messages) {
            PbArguments.checkNotNull(messages, "messages");
            
            this.messages = messages;
            return this;
        }
        
        
        public MonitorGetEventMessagesResponseData build() {
            return new MonitorGetEventMessagesResponseData(this);
        }
        
        
        public PbStore store() {
            return build().store();
        }
        
        
        @Override
        public int hashCode() {
            // Builds a new instance per call, so the hash tracks whichever table the builder
            // currently holds and changes after setMessages.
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
            return build().equals(other.build());
        }
        
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
}
