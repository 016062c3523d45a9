/*
 * Immutable list of unrestricted directory components, with a mutable Builder that collects
 * components and turns them back into a list. The list hands its contents to a Builder through
 * copyToBuilderImpl, and the Builder turns back into a list through copyOf, so every empty result
 * on those paths is the one shared empty instance. Persistence runs through PbStore: restore reads
 * each stored string back into a component, while toString and Builder.store reuse the inherited
 * store().
 */
package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BuildDirectoryComponentUnrestrictedList extends
		BuildDirectoryComponentList<BuildDirectoryComponentUnrestricted, BuildDirectoryComponentUnrestrictedList.Builder, BuildDirectoryComponentUnrestrictedList> {

	/**
	 * Returned by getEmptyInstance, by copyOf for an empty collection and so by the Builder's
	 * copyToListImpl whenever it holds nothing.
	 */
	private static final BuildDirectoryComponentUnrestrictedList EMPTY_INSTANCE = new BuildDirectoryComponentUnrestrictedList(ImmutableList.<BuildDirectoryComponentUnrestricted> of());

	public static BuildDirectoryComponentUnrestrictedList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Empty input returns the shared instance instead of a new object; otherwise
	 * ImmutableList.copyOf takes a snapshot, so later changes to the collection do not show
	 * through, and a null element makes it throw.
	 */
	public static BuildDirectoryComponentUnrestrictedList copyOf(Collection<BuildDirectoryComponentUnrestricted> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildDirectoryComponentUnrestrictedList(ImmutableList.copyOf(collection));
	}

	/**
	 * Same as Builder.restore followed by build; stored entries that do not parse as components
	 * are dropped, not reported.
	 */
	public static BuildDirectoryComponentUnrestrictedList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private BuildDirectoryComponentUnrestrictedList(ImmutableList<BuildDirectoryComponentUnrestricted> list) {
		super(list);
	}

	@Override
	public BuildDirectoryComponentUnrestricted[] toArray() {
		return list.toArray(new BuildDirectoryComponentUnrestricted[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Unlike copyOf this always allocates, even for an empty list, so the result need not be the
	 * shared empty instance.
	 */
	@Override
	protected BuildDirectoryComponentUnrestrictedList copyOfImpl(List<BuildDirectoryComponentUnrestricted> list) {
		return new BuildDirectoryComponentUnrestrictedList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<BuildDirectoryComponentUnrestricted> list) {
		return new Builder(list);
	}

	public static final class Builder extends BuildDirectoryComponentList.Builder<BuildDirectoryComponentUnrestricted, BuildDirectoryComponentUnrestrictedList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<BuildDirectoryComponentUnrestricted> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(BuildDirectoryComponentUnrestrictedList source) {
			return new Builder(source);
		}

		/**
		 * Sizes the builder to store.length() and converts each value string with
		 * BuildDirectoryComponentUnrestricted.fromString; a string for which that gives an empty
		 * PbOptional is skipped. For example a store of three strings, one of them rejected, gives
		 * a builder of two components in the stored order.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance(store.length());
			for (String componentStr : store.valueStrings()) {
				PbOptional<BuildDirectoryComponentUnrestricted> component = BuildDirectoryComponentUnrestricted.fromString(componentStr);
				if (component.isPresent()) {
					builder.add(component.get());
				}
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<BuildDirectoryComponentUnrestricted> collection) {
			super(collection);
		}

		private Builder(BuildDirectoryComponentUnrestrictedList source) {
			super(source);
		}

		@Override
		public BuildDirectoryComponentUnrestricted[] toArray() {
			return list.toArray(new BuildDirectoryComponentUnrestricted[size()]);
		}

		/**
		 * Builds a new list on each call, so the returned store is a snapshot of the builder at
		 * that moment.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<BuildDirectoryComponentUnrestricted> list) {
			return copyOf(list);
		}

		/**
		 * Going through the list's copyOf lets an empty builder produce the shared empty instance.
		 */
		@Override
		protected BuildDirectoryComponentUnrestrictedList copyToListImpl(ArrayList<BuildDirectoryComponentUnrestricted> list) {
			return BuildDirectoryComponentUnrestrictedList.copyOf(list);
		}
	}
}
