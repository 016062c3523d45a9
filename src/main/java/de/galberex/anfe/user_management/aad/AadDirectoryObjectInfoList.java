/*
 * Immutable list of directory-object infos on top of PbBaseArrayList, with a Builder for gathering
 * elements. Factory methods hand back the shared empty instance for empty input instead of
 * allocating a new list. store writes each element's own store under an index-derived address, and
 * Builder.restore reads the sub-stores back, dropping any element whose restoration fails, so a
 * restored list can be shorter than the stored one. The two fromJson paths convert each array
 * object in order, and any conversion failure ends the whole call. The protected copy hooks let
 * the base class create lists and builders of this concrete type.
 */
package de.galberex.anfe.user_management.aad;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AadDirectoryObjectInfoList extends PbBaseArrayList<AadDirectoryObjectInfo, AadDirectoryObjectInfoList.Builder, AadDirectoryObjectInfoList> {
	private final static AadDirectoryObjectInfoList EMPTY_INSTANCE = new AadDirectoryObjectInfoList(ImmutableList.<AadDirectoryObjectInfo>of());
	
	public static AadDirectoryObjectInfoList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AadDirectoryObjectInfoList of(AadDirectoryObjectInfo... elements) {
		PbArguments.checkNotNull(elements, "elements");
		
		// For example, of() with no arguments and copyOf of an empty collection both return the
		// very same EMPTY_INSTANCE object.
		return elements.length == 0 ? getEmptyInstance() : new AadDirectoryObjectInfoList(ImmutableList.copyOf(elements));
	}
	
	public static AadDirectoryObjectInfoList copyOf(Collection<AadDirectoryObjectInfo> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		return collection.isEmpty() ? getEmptyInstance() : new AadDirectoryObjectInfoList(ImmutableList.copyOf(collection));
	}
	
	public static AadDirectoryObjectInfoList restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static AadDirectoryObjectInfoList fromJson(JsonArray jsonArray) throws PbConversionException {
		return Builder.fromJson(jsonArray).build();
	}
	
	public static AadDirectoryObjectInfoList fromJson(AadDirectoryObjectType type, JsonArray jsonArray) throws PbConversionException {
		return Builder.fromJson(type, jsonArray).build();
	}
	
	
	private AadDirectoryObjectInfoList(ImmutableList<AadDirectoryObjectInfo> list) {
		super(list);
	}
	
	
	/** @inheritDoc */
	@Override
	public AadDirectoryObjectInfo[] toArray() {
		// Passing an array sized to size() gives a result whose runtime type is
		// AadDirectoryObjectInfo[] rather than Object[].
		return list.toArray(new AadDirectoryObjectInfo[size()]);
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		for (AadDirectoryObjectInfo element : list) {
			// Post-increment puts the first element at index 0 and the last at size()-1; the total
			// size is passed with every index.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store());
		}
		
		return storeBuilder.build();
	}
	
	/// java.lang.Object ///
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	
	@Override
	protected AadDirectoryObjectInfoList copyOfImpl(List<AadDirectoryObjectInfo> list) {
		return new AadDirectoryObjectInfoList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AadDirectoryObjectInfo> list) {
		return new Builder(list);
	}
	
	
	
	public static final class Builder extends PbBaseArrayList.Builder<AadDirectoryObjectInfo, AadDirectoryObjectInfoList, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(Collection<AadDirectoryObjectInfo> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(AadDirectoryObjectInfoList source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance(store.values().size());
			
			// Only sub-stores are visited, one per element as written by store.
			for (PbStore subStore : store.stores()) {
				try {
					builder.add(AadDirectoryObjectInfo.restore(subStore));
				} catch (PbRestorationException e) {
					// Skip this pb.
				}
			}
			
			return builder;
		}
		
		public static Builder fromJson(JsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			
			Builder builder = newInstance(jsonArray.size());
			
			for (int i = 0; i < jsonArray.size(); i++) {
				// A PbConversionException from any element propagates, so no partial list is
				// returned.
				builder.add(AadDirectoryObjectInfo.fromJson(jsonArray.getObject2(i)));
			}
			
			return builder;
		}
		
		public static Builder fromJson(AadDirectoryObjectType type, JsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			
			Builder builder = newInstance(jsonArray.size());
			
			for (int i = 0; i < jsonArray.size(); i++) {
				// The same type is passed to the conversion of every element in the array.
				builder.add(AadDirectoryObjectInfo.fromJson(type, jsonArray.getObject2(i)));
			}
			
			return builder;
		}
		
		
		
		private Builder() {
			super();
		}
		
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(Collection<AadDirectoryObjectInfo> collection) {
			super(collection);
		}
		
		private Builder(AadDirectoryObjectInfoList source) {
			super(source);
		}
		
		
		
		@Override
		protected AadDirectoryObjectInfoList copyToListImpl(ArrayList<AadDirectoryObjectInfo> list) {
			// Going through copyOf means an empty builder builds the shared empty instance.
			return AadDirectoryObjectInfoList.copyOf(list);
		}
		
		@Override
		protected Builder copyOfImpl(List<AadDirectoryObjectInfo> list) {
			return copyOf(list);
		}
		
		
		
		/** @inheritDoc */
		@Override
		public AadDirectoryObjectInfo[] toArray() {
			return list.toArray(new AadDirectoryObjectInfo[size()]);
		}
		
		/**
		 * Builds a new list on every call and stores that.
		 */
		public PbStore store() {
			return build().store();
		}
	}
}
