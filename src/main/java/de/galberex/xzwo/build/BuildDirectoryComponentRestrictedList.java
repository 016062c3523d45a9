package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of restricted directory components, with a builder for mutable use.
 */
@SuppressWarnings("serial")
public final class BuildDirectoryComponentRestrictedList //
		extends BuildDirectoryComponentList<BuildDirectoryComponentRestricted, //
				BuildDirectoryComponentRestrictedList.Builder, //
				BuildDirectoryComponentRestrictedList> {

	/**
	 * The basic builder for an immutable {@link BuildDirectoryComponentRestrictedList}.
	 */
	public static final class Builder //
			extends BuildDirectoryComponentList.Builder<BuildDirectoryComponentRestricted, //
					BuildDirectoryComponentRestrictedList, //
					BuildDirectoryComponentRestrictedList.Builder> {

		/**
		 * Creates a new mutable build directory component restricted list builder instance.
		 * 
		 * @return the mutable builder.
		 */
		public static BuildDirectoryComponentRestrictedList.Builder newInstance() {
			return new BuildDirectoryComponentRestrictedList.Builder();
		}

		/**
		 * Creates a new mutable build directory component restricted list builder instance.
		 * 
		 * @param initialCapacity
		 *            The initial capacity of the build directory component restricted list.
		 * @return the mutable builder.
		 */
		public static BuildDirectoryComponentRestrictedList.Builder newInstance(int initialCapacity) {
			return new BuildDirectoryComponentRestrictedList.Builder(initialCapacity);
		}

		/**
		 * Creates an mutable builder with the given collection copied to the initial holding list.
		 * 
		 * @param collection
		 *            The collection to copy to the initial holding list.
		 * @return the mutable builder.
		 */
		public static BuildDirectoryComponentRestrictedList.Builder copyOf(Collection<BuildDirectoryComponentRestricted> collection) {
			return new BuildDirectoryComponentRestrictedList.Builder(collection);
		}

		/**
		 * Creates an mutable builder with the given source list instance.
		 * 
		 * @param source
		 *            The source instance.
		 * @return the mutable builder.
		 */
		public static BuildDirectoryComponentRestrictedList.Builder copyOf(//
				BuildDirectoryComponentRestrictedList source) {
			return new BuildDirectoryComponentRestrictedList.Builder(source);
		}

		/**
		 * Restores a mutable build directory component restricted list builder from the given store. Invalid
		 * components are skipped.
		 * 
		 * @param store
		 *            The store.
		 * @return the mutable build directory component restricted list builder.
		 */
		public static BuildDirectoryComponentRestrictedList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The store length is used only as the initial capacity; skipped invalid entries leave
			// the list shorter.
			BuildDirectoryComponentRestrictedList.Builder builder = Builder.newInstance(store.length());

			for (String componentStr : store.valueStrings()) {
				PbOptional<BuildDirectoryComponentRestricted> component = BuildDirectoryComponentRestricted
						.fromString(componentStr);
				// Invalid components are dropped silently, so restoring never fails because of a
				// bad entry.
				if (component.isPresent())
					builder.add(component.get());
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<BuildDirectoryComponentRestricted> collection) {
			super(collection);
		}

		private Builder(BuildDirectoryComponentRestrictedList source) {
			super(source);
		}

		@Override
		public BuildDirectoryComponentRestricted[] toArray() {
			// The cast relies on the builder constructors always creating an ArrayList as the
			// holding list.
			return ((ArrayList<BuildDirectoryComponentRestricted>)list)
					.toArray(new BuildDirectoryComponentRestricted[size()]);
		}

		public PbStore store() {
			// Builds an immutable copy on every call before storing it.
			return build().store();
		}

		@Override
		protected BuildDirectoryComponentRestrictedList.Builder copyOfImpl(List<BuildDirectoryComponentRestricted> list) {
			return copyOf(list);
		}

		@Override
		protected BuildDirectoryComponentRestrictedList copyToListImpl(//
						ArrayList<BuildDirectoryComponentRestricted> list) {
			// An empty holding list yields the shared empty instance through copyOf.
			return BuildDirectoryComponentRestrictedList.copyOf(list);
		}
	}

	/**
	 * Shared empty list, returned for every empty collection passed to copyOf.
	 */
	private final static BuildDirectoryComponentRestrictedList EMPTY_INSTANCE = new BuildDirectoryComponentRestrictedList(
			ImmutableList.<BuildDirectoryComponentRestricted> of());

	/**
	 * Returns a restricted list without any build directory components.
	 * 
	 * @return the empty restricted list instance.
	 */
	public static BuildDirectoryComponentRestrictedList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns an restricted list containing all of elements of the given collection.
	 * 
	 * @param collection
	 *            The collection whose elements to be placed in the list.
	 * @return the new restricted list instance.
	 */
	public static BuildDirectoryComponentRestrictedList copyOf(Collection<BuildDirectoryComponentRestricted> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Empty input always returns the same shared instance, which parse also uses for "/".
		if (collection.isEmpty())
			return getEmptyInstance();
		return new BuildDirectoryComponentRestrictedList(ImmutableList.copyOf(collection));
	}

	public static BuildDirectoryComponentRestrictedList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private BuildDirectoryComponentRestrictedList(ImmutableList<BuildDirectoryComponentRestricted> list) {
		super(list);
	}

	@Override
	public BuildDirectoryComponentRestricted[] toArray() {
		return list.toArray(new BuildDirectoryComponentRestricted[size()]);
	}

	@Override
	public String toString() {
		// Prints the stored array form instead of a path with '/' separators.
		return store().toString();
	}

	@Override
	protected BuildDirectoryComponentRestrictedList copyOfImpl(List<BuildDirectoryComponentRestricted> list) {
		// Unlike copyOf, this always creates a new list, even when the given list is empty.
		return new BuildDirectoryComponentRestrictedList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<BuildDirectoryComponentRestricted> list) {
		return new Builder(list);
	}
}
