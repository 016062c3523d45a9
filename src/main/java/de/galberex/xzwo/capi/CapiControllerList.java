/*
 * Holds an immutable list of controllers on top of PbBaseArrayList, with a Builder for changes and
 * conversion to and from a PbStore. store nests each controller's own store at a position-based
 * address. restore rebuilds one controller for each nested store that store.stores() returns. The
 * two protected hooks let the base class create lists and builders of these concrete types.
 */
package de.galberex.xzwo.capi;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CapiControllerList extends PbBaseArrayList<CapiController, CapiControllerList.Builder, CapiControllerList> {
	
	private static final CapiControllerList EMPTY_INSTANCE = new CapiControllerList(ImmutableList.of());
	
	
	
	public static CapiControllerList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * An empty collection returns the shared empty instance; any other is copied into an
	 * ImmutableList in iteration order.
	 */
	public static CapiControllerList copyOf(Collection<CapiController> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) return getEmptyInstance();
		return new CapiControllerList(ImmutableList.copyOf(collection));
	}
	
	public static CapiControllerList restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	
	
	private CapiControllerList(ImmutableList<CapiController> list) {
		super(list);
	}
	
	


	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Positions start at 1 here, so three controllers get indices 1, 2 and 3, each paired with
		// size 3.
		int index = 1;
		for (CapiController controller : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), controller.store());
		}
		return storeBuilder.build();
	}
	
	
	@Override
	public CapiController[] toArray() {
		// Passing an array of the exact size lets toArray fill it and return a typed
		// CapiController array.
		return list.toArray(new CapiController[size()]);
	}
	

	@Override
	public String toString() {
		return store().toString();
	}



	@Override
	protected CapiControllerList copyOfImpl(List<CapiController> list) {
		return new CapiControllerList(ImmutableList.copyOf(list));
	}



	@Override
	protected Builder copyToBuilderImpl(ImmutableList<CapiController> list) {
		return new Builder(list);
	}




	
	public static final class Builder extends PbBaseArrayList.Builder<CapiController, CapiControllerList, Builder> {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(Collection<CapiController> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(CapiControllerList source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Presized to the number of nested stores, since each store becomes one controller.
			Builder builder = newInstance(store.stores().size());
			for (PbStore controllerStore : store.stores()) {
				builder.add(CapiController.restore(controllerStore));
			}
			return builder;
		}
		
		
		private Builder() {
			super();
		}
		
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(Collection<CapiController> collection) {
			super(collection);
		}
		
		private Builder(CapiControllerList source) {
			super(source);
		}
		
		
		
		@Override
		public CapiController[] toArray() {
			return list.toArray(new CapiController[size()]);
		}
		
		public PbStore store() {
			return build().store();
		}



		@Override
		protected Builder copyOfImpl(List<CapiController> list) {
			return copyOf(list);
		}



		@Override
		protected CapiControllerList copyToListImpl(ArrayList<CapiController> list) {
			// Building goes through copyOf, so an empty builder yields the shared empty instance.
			return CapiControllerList.copyOf(list);
		}
		
	}

	
}
