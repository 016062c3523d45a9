package de.galberex.xzwo.anm_monitor.condition_event;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of {@code AmnMonitorConditionEvent}.
 * 
 *
 */
public final class AmnMonitorConditionEventList extends PbBaseArrayList<AmnMonitorConditionEvent, AmnMonitorConditionEventList.Builder, AmnMonitorConditionEventList> {
	
    /**
     * Shared by every empty result of copyOf, so empty lists may be the same object.
     */
    private static final AmnMonitorConditionEventList EMPTY_INSTANCE = new AmnMonitorConditionEventList(ImmutableList.of());
    
    /**
     * Gets the empty instance.
     * @return The empty instance.
     */
	public static AmnMonitorConditionEventList getEmptyInstance() {
	    return EMPTY_INSTANCE;
	}
	
    /**
     * Creates a immutable {@code AmnMonitorConditionEventList} from the elements of a collection.
     * @param collection A collection of {@code AmnMonitorConditionEvent}. Must not be {@code null} and must not contain {@code null}.
     * @return The new list. Never {@code null}.
     */
	public static AmnMonitorConditionEventList copyOf(final Collection<AmnMonitorConditionEvent> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		// Returning the shared empty instance avoids a new object for each empty copy.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new AmnMonitorConditionEventList(ImmutableList.copyOf(collection));
	}
	
    /**
     * Restores a {@code AmnMonitorConditionEventList} from a store.
     * Invalid entries will be skipped.
     * @param store The store Must not be {@code null}.
     * @return The new list. Never {@code null}.
     */	
	public static AmnMonitorConditionEventList restore(final PbStore store) {
		return AmnMonitorConditionEventList.Builder.restore(store).build();
	}
	
	private AmnMonitorConditionEventList(final ImmutableList<AmnMonitorConditionEvent> list) {
		super(list);
	}
	
    /**
     * Stores this list in a store.
     * @return The resulting store. Never {@code null}.
     */	
	public PbStore store() {
		// Array-form store: elements are appended in list order, and restore reads them back in
		// the same order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		
		for (final AmnMonitorConditionEvent element : this.list) {
			storeBuilder.appendStore(element.store());
		}
		
		return storeBuilder.build();
	}
	
    /**
     * Creates an native array with the elements of this list.
     * @return The native array. Never {@code null}.
     */	
	@Override
	public AmnMonitorConditionEvent[] toArray() {
		// Typed array sized to the list, so no second allocation.
		return this.list.toArray(new AmnMonitorConditionEvent[this.size()]);
	}
	
	@Override
	public String toString() {
	    return this.store().toString();
	}

	@Override
	protected AmnMonitorConditionEventList copyOfImpl(final List<AmnMonitorConditionEvent> list) {
		return new AmnMonitorConditionEventList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AmnMonitorConditionEvent> list) {
		return new Builder(list);
	}

	/**
	 * A builder for {@code AmnMonitorConditionEventList}.
	 * 
	 *
	 */
	public static final class Builder extends PbBaseArrayList.Builder<AmnMonitorConditionEvent, AmnMonitorConditionEventList, Builder> {

        /**
         * Creates an empty list of the default size.
         * @return The builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Creates an empty list of a specified minimal size.
         * @param minCapacity The minimal size. Must not be negative.         
         * @return The builder.
         */
        public static Builder newInstance(final int minCapacity) {
            return new Builder(minCapacity);
        }
        
        /**
         * Creates a builder from the elements of a collection.
         * @param collection A collection of {@code AmnMonitorConditionEvent}. Must not be {@code null} and must not contain {@code null}.
         * @return The builder.
         */
        public static Builder copyOf(final Collection<AmnMonitorConditionEvent> collection) {
            return new Builder(collection);
        }
        
        /**
         * Creates a builder from the elements of a instance of {@code AmnMonitorConditionEventList}.
         * @param list The list. Must not be {@code null}.
         * @return The builder.
         */
        public static Builder copyOf(final AmnMonitorConditionEventList list) {
            return new Builder(list);
        }
        
        /**
         * Creates a builder from a store of a {@code AmnMonitorConditionEventList}.
         * Invalid data will be skipped.
         * @param store The store. Must not be {@code null}.
         * @return The builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            // Sized to the stored element count; skipped entries only leave unused capacity.
            final Builder builder = newInstance(store.length());
            
            for (final PbStore element : store.stores()) {
                try {
                    // An element whose name is missing or whose nested event fails to restore is
                    // dropped and the rest are kept, so the restored list can be shorter than the
                    // stored array and a round trip is not guaranteed to preserve size.
                    builder.add(AmnMonitorConditionEvent.restore(element));
                } catch (final PbRestorationException e) {
                    // invalid entries are skipped
                }
            }
            
            return builder;
        }

        private Builder() {
        	super();
        }
        
        private Builder(final int minCapacity) {
        	super(minCapacity);
        }
        
        private Builder(final Collection<AmnMonitorConditionEvent> collection) {
        	super(collection);
        }
        
        private Builder(final AmnMonitorConditionEventList source) {
        	super(source);
        }
        
        @Override
        public AmnMonitorConditionEvent[] toArray() {
            return this.list.toArray(new AmnMonitorConditionEvent[this.size()]);
        }
        
        /**
         * Stores the property values of this builder in a store.
         * @return The store. Never {@code null}.
         */
        public PbStore store() {
            return this.build().store();
        }
        
        @Override
        protected Builder copyOfImpl(final List<AmnMonitorConditionEvent> list) {
            // Builder copies delegate to the collection constructor, which requires no null
            // elements.
            return copyOf(list);
        }
        
        @Override
        protected AmnMonitorConditionEventList copyToListImpl(final ArrayList<AmnMonitorConditionEvent> list) {
            // Goes through copyOf, so an empty builder builds the shared empty instance.
            return AmnMonitorConditionEventList.copyOf(list);
        }
		
	}

}
