/*
 * Holds an ordered, immutable list of telsipreg paths on top of PbBaseArrayList, backed by a Guava
 * ImmutableList. store() writes each path as a sub-store at an address derived from its index and
 * the list size, and restore() rebuilds the list from the sub-stores. The Builder adds removal by
 * tel stack name, by registrar name or by both; the two copy hooks let the base class move between
 * the list and the builder.
 */
package de.galberex.xzwo.telsipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List of {@link TelsipregPath}.
 */
public final class TelsipregPathList extends
		PbBaseArrayList<
				TelsipregPath,
				TelsipregPathList.Builder,
				TelsipregPathList> {
	
	/**
	 * Shared instance returned for every empty result of copyOf, including the build of an empty
	 * builder.
	 */
	private static final TelsipregPathList EMPTY_INSTANCE =
			new TelsipregPathList(ImmutableList.<TelsipregPath>of());
	
	public static TelsipregPathList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static TelsipregPathList copyOf(
			final Collection<TelsipregPath> collection) {
		checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// ImmutableList.copyOf rejects null elements, so a collection that contains null fails
		// here.
		return new TelsipregPathList(ImmutableList.copyOf(collection));
	}
	
	public static TelsipregPathList restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private TelsipregPathList(final ImmutableList<TelsipregPath> list) {
		super(list);
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder =
				PbStore.Builder.newInstance();
		// Counts from 0, so with 3 paths the addresses come from fromIndex(0, 3), fromIndex(1, 3)
		// and fromIndex(2, 3).
		int index = 0;
		for (final TelsipregPath item : this.list) {
			storeBuilder.setStore(
					PbStoreAddress.fromIndex(index++, this.size()),
					item.store());
		}
		return storeBuilder.build();
	}
	
	public TelsipregPath[] toArray() {
		return this.list.toArray(new TelsipregPath[size()]);
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	@Override
	protected TelsipregPathList copyOfImpl(
			final List<TelsipregPath> list) {
		// Unlike copyOf, this always creates a new instance, even for an empty list.
		return new TelsipregPathList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableList<TelsipregPath> list) {
		return new Builder(list);
	}

	/**
	 * Builder of {@link TelsipregPathList}.
	 */
	public static final class Builder extends PbBaseArrayList.Builder<
			TelsipregPath,
			TelsipregPathList,
			Builder> {
		
		/* Implementation Note:
		 * The implementation of the builder allows changes of the state.
		 * Therefore it is not thread-safe.
		 */

		public static Builder newInstance() {
			return new Builder();
		}
	
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(
				final Collection<TelsipregPath> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(final TelsipregPathList source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			// Pre-sizes the builder to the number of sub-stores, since each one becomes exactly
			// one path.
			final Builder builder = newInstance(store.stores().size());
			// Paths are added in the order that stores() returns them.
			for (final PbStore item : store.stores()) {
				builder.add(TelsipregPath.restore(item));
			}
			return builder;
		}
		
		private Builder() {
			super();
		}
		
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(final Collection<TelsipregPath> collection) {
			super(collection);
		}
		
		private Builder(final TelsipregPathList source) {
			super(source);
		}
		
		/**
		 * Removes every path whose tel stack optional equals the argument, comparing the whole
		 * optional and not just the wrapped name.
		 */
		public void removeByTelStackName(
				final PbOptional<CsObjectRecordName> telStackName) {
			checkNotNull(telStackName, "telStackName");
			final Iterator<TelsipregPath> it = iterator();
			while (it.hasNext()) {
				if (it.next().getTelStackName().equals(telStackName)) {
					it.remove();
				}
			}
		}
		
		public void removeByRegistrarName(
				final PbOptional<CsObjectRecordName> registrarName) {
			checkNotNull(registrarName, "registrarName");
			final Iterator<TelsipregPath> it = iterator();
			while (it.hasNext()) {
				if (it.next().getRegistrarName().equals(registrarName)) {
					it.remove();
				}
			}
		}
		
		/**
		 * Removes a path only when both optionals match; a path that matches on just one of the
		 * names stays.
		 */
		public void removeByTelStackNameAndRegistrarName(
				final PbOptional<CsObjectRecordName> telStackName,
				final PbOptional<CsObjectRecordName> registrarName) {
			checkNotNull(telStackName, "telStackName");
			checkNotNull(registrarName, "registrarName");
			final Iterator<TelsipregPath> it = iterator();
			while (it.hasNext()) {
				final TelsipregPath current = it.next();
				if (current.getTelStackName().equals(telStackName)
						&& current.getRegistrarName().equals(registrarName)) {
					it.remove();
				}
			}
		}
		
		/**
		 * Copies the builder's current contents into a new array, so later builder changes do not
		 * reach it.
		 */
		public TelsipregPath[] toArray() {
			return list.toArray(new TelsipregPath[size()]);
		}
		
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<TelsipregPath> list) {
			return copyOf(list);
		}

		@Override
		protected TelsipregPathList copyToListImpl(
				final ArrayList<TelsipregPath> list) {
			// Goes through TelsipregPathList.copyOf, so an empty builder builds the shared empty
			// instance.
			return TelsipregPathList.copyOf(list);
		}
	}
}
