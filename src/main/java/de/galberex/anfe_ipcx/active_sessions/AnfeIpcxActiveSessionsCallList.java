/*
 * Holds an immutable, ordered list of active-session calls and converts it to and from a PbStore
 * array, with a nested Builder for step-by-step construction. The list's static factories and the
 * Builder's copyToListImpl return one shared empty instance for empty input; the list's own
 * copyOfImpl always allocates a new one. restore sizes a builder from the store, restores every
 * element in order, and builds. Unlike the systems table, a single element that fails to restore
 * makes the whole list fail.
 */
package de.galberex.anfe_ipcx.active_sessions;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxActiveSessionsCallList extends PbBaseArrayList<AnfeIpcxActiveSessionsCall, AnfeIpcxActiveSessionsCallList.Builder, AnfeIpcxActiveSessionsCallList> {
	// ===== static fields =====
	private static final AnfeIpcxActiveSessionsCallList EMPTY_INSTANCE = new AnfeIpcxActiveSessionsCallList(ImmutableList.of());
	
	// ===== static constructors =====
	public static AnfeIpcxActiveSessionsCallList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxActiveSessionsCallList of(final AnfeIpcxActiveSessionsCall... elements) {
		// A null array is rejected. Zero elements give the shared empty list, and of(a, b) gives a
		// new two-element list in argument order.
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		return new AnfeIpcxActiveSessionsCallList(ImmutableList.copyOf(elements));
	}
	
	public static AnfeIpcxActiveSessionsCallList copyOf(final Collection<AnfeIpcxActiveSessionsCall> collection) {
		// A null collection is rejected, and an empty one maps to the shared instance.
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new AnfeIpcxActiveSessionsCallList(ImmutableList.copyOf(collection));
	}
	
	public static AnfeIpcxActiveSessionsCallList restore(final PbStore store) {
		return AnfeIpcxActiveSessionsCallList.Builder.restore(store).build();
	}
	
	// ===== constructors =====
	private AnfeIpcxActiveSessionsCallList(final ImmutableList<AnfeIpcxActiveSessionsCall> list) {
		super(list);
	}
	
	// ===== public methods =====
	public PbStore store(final PbStoreOptions options) {
		// Each call becomes one array element in list order, which is the layout Builder.restore
		// reads back.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxActiveSessionsCall value : this.list) {
			storeBuilder.appendStore(value.store(options));
		}
		return storeBuilder.build();
	}
	
	// ===== overridden methods =====
	@Override
	public AnfeIpcxActiveSessionsCall[] toArray() {
		// The typed array is sized to size(), so toArray fills it directly without allocating
		// another.
		return this.list.toArray(new AnfeIpcxActiveSessionsCall[size()]);
	}
	
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	// ===== overridden implementations =====
	@SuppressWarnings("synthetic-access")
	@Override
	protected AnfeIpcxActiveSessionsCallList copyOfImpl(final List<AnfeIpcxActiveSessionsCall> list) {
		// Unlike copyOf, this does not check for emptiness, so an empty list gives a new instance
		// rather than EMPTY_INSTANCE.
		return new AnfeIpcxActiveSessionsCallList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected AnfeIpcxActiveSessionsCallList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxActiveSessionsCall> list) {
		return new AnfeIpcxActiveSessionsCallList.Builder(list);
	}
	
	// ===== nested classes =====
	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxActiveSessionsCall, AnfeIpcxActiveSessionsCallList, AnfeIpcxActiveSessionsCallList.Builder> {
		// ===== static constructors =====
		public static AnfeIpcxActiveSessionsCallList.Builder newInstance() {
			return new AnfeIpcxActiveSessionsCallList.Builder();
		}
		
		public static AnfeIpcxActiveSessionsCallList.Builder newInstance(final int initialCapacity) {
			return new AnfeIpcxActiveSessionsCallList.Builder(initialCapacity);
		}
		
		public static AnfeIpcxActiveSessionsCallList.Builder copyOf(final Collection<AnfeIpcxActiveSessionsCall> collection) {
			return new AnfeIpcxActiveSessionsCallList.Builder(collection);
		}
		
		public static AnfeIpcxActiveSessionsCallList.Builder copyOf(final AnfeIpcxActiveSessionsCallList source) {
			return new AnfeIpcxActiveSessionsCallList.Builder(source);
		}
		
		public static AnfeIpcxActiveSessionsCallList.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// The builder is presized with store.length(). No exception is caught in the loop, so
			// any failure from AnfeIpcxActiveSessionsCall.restore aborts the whole restore.
			final AnfeIpcxActiveSessionsCallList.Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxActiveSessionsCall.restore(subStore));
			}
			return builder;
		}
		
		// ===== constructors =====
		private Builder() {
		}
		
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(final Collection<AnfeIpcxActiveSessionsCall> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxActiveSessionsCallList source) {
			super(source);
		}
		
		// ===== public methods =====
		@Override
		public AnfeIpcxActiveSessionsCall[] toArray() {
			return this.list.toArray(new AnfeIpcxActiveSessionsCall[size()]);
		}
		
		public PbStore store(final PbStoreOptions options) {
			// The builder is first turned into an immutable list, so the store shows its contents
			// at the moment of the call.
			return build().store(options);
		}
		
		// ===== overridden standard implementations =====
		@SuppressWarnings("synthetic-access")
		@Override
		protected AnfeIpcxActiveSessionsCallList.Builder copyOfImpl(final List<AnfeIpcxActiveSessionsCall> list) {
			// Delegates to the static copyOf(Collection), which wraps the list in a new builder.
			return copyOf(list);
		}
		
		@Override
		protected AnfeIpcxActiveSessionsCallList copyToListImpl(final ArrayList<AnfeIpcxActiveSessionsCall> list) {
			// Routing through the list's copyOf makes an empty builder yield the shared empty
			// list, while a non-empty one is copied into an ImmutableList.
			return AnfeIpcxActiveSessionsCallList.copyOf(list);
		}
	}
}
