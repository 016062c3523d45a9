/*
 * An immutable, ordered list of tag rewrite operations built on PbBaseArrayList, with a matching
 * Builder. The list is saved as a PbStore with one sub-store per operation, keyed by its position,
 * and restored with a UsrdbMarker, and entries that fail to restore are skipped. Lookups by tag
 * return the first matching operation. Equality ignores order: two lists are equal when they have
 * the same size and each operation finds an equal operation under the same tag in the other list.
 */
package de.galberex.xzwo.usrdb.pb.tag;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.pb.tag.PbTag;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsrdbPbTagRewriteOperationList
		extends
		PbBaseArrayList<UsrdbPbTagRewriteOperation, UsrdbPbTagRewriteOperationList.Builder, UsrdbPbTagRewriteOperationList> {

	public static UsrdbPbTagRewriteOperationList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty collection yields the shared empty instance, and anything else is copied into an
	 * ImmutableList, so later changes to the collection do not reach the list.
	 */
	public static UsrdbPbTagRewriteOperationList copyOf(
			final Collection<UsrdbPbTagRewriteOperation> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new UsrdbPbTagRewriteOperationList(ImmutableList.copyOf(collection));
	}

	public static UsrdbPbTagRewriteOperationList restore(final PbStore store,
			final UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	/**
	 * Shared by getEmptyInstance, copyOf and the builder's copyToListImpl for every empty result.
	 */
	private static final UsrdbPbTagRewriteOperationList EMPTY_INSTANCE = new UsrdbPbTagRewriteOperationList(
			ImmutableList.<UsrdbPbTagRewriteOperation> of());

	private UsrdbPbTagRewriteOperationList(final ImmutableList<UsrdbPbTagRewriteOperation> list) {
		super(list);
	}

	/**
	 * Each operation goes into its own sub-store whose address is derived from its position and
	 * the total size, so restore gets one sub-store per entry.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final UsrdbPbTagRewriteOperation operation : this.list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()),
					operation.store());
		}

		return storeBuilder.build();
	}

	/**
	 * JSON array positions follow list order, one object per operation.
	 */
	public JsonArray toJson() {
		final JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();

		int index = 0;
		for (final UsrdbPbTagRewriteOperation operation : this.list) {
			jsonBuilder.setObject(index++, operation.toJson());
		}

		return jsonBuilder.build();
	}

	/**
	 * Linear scan that returns the first operation with an equal tag; later duplicates of that tag
	 * are never returned.
	 */
	public PbOptional<UsrdbPbTagRewriteOperation> getByTag(final UsrdbPbTagOrColumn tag) {
		PbArguments.checkNotNull(tag, "tag");

		for (final UsrdbPbTagRewriteOperation op : this) {
			if (op.getTagOrColumn().equals(tag)) {
				return PbOptional.of(op);
			}
		}

		return PbOptional.<UsrdbPbTagRewriteOperation> empty();
	}

	public boolean containsTag(final PbTag tag) {
		return this.containsTag(UsrdbPbTagOrColumn.newInstance(tag));
	}

	public boolean containsTag(final UsrdbPbTagOrColumn tag) {
		PbArguments.checkNotNull(tag, "tag");

		for (final UsrdbPbTagRewriteOperation operation : this.list) {
			if (operation.getTagOrColumn().equals(tag)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the tag or column of every operation, in list order, into a UsrdbPbTagSet.
	 */
	public UsrdbPbTagSet getTeltTags() {
		final UsrdbPbTagSet.Builder setBuilder = UsrdbPbTagSet.Builder.newInstance();

		for (final UsrdbPbTagRewriteOperation operation : this.list) {
			setBuilder.add(operation.getTagOrColumn());
		}

		return setBuilder.build();
	}

	/**
	 * Order is ignored: for example [X:SET, Y:SET] equals [Y:SET, X:SET], because each operation
	 * is looked up in the other list by its tag through getByTag and compared in full, after a
	 * size check.
	 */
	@Override
	public boolean equals(final Object otherObj) {
		if (!(otherObj instanceof UsrdbPbTagRewriteOperationList)) {
			return false;
		}
		final UsrdbPbTagRewriteOperationList other = (UsrdbPbTagRewriteOperationList) otherObj;

		if (this.size() != other.size()) {
			return false;
		}

		for (final UsrdbPbTagRewriteOperation operation : this) {
			final PbOptional<UsrdbPbTagRewriteOperation> otherOperation = other.getByTag(operation
					.getTagOrColumn());

			if (!otherOperation.isPresent() || !otherOperation.get().equals(operation)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Defensive copy into an ImmutableList, because the base class may hand over a mutable list.
	 */
	@Override
	protected UsrdbPbTagRewriteOperationList copyOfImpl(
			final List<UsrdbPbTagRewriteOperation> list) {
		return new UsrdbPbTagRewriteOperationList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<UsrdbPbTagRewriteOperation> list) {
		return new Builder(list);
	}

	@Override
	public UsrdbPbTagRewriteOperation[] toArray() {
		return this.list.toArray(new UsrdbPbTagRewriteOperation[this.size()]);
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Mutable builder for the list; it adds tag removal and a restore that tolerates broken
	 * entries.
	 */
	public static final class Builder
			extends
			PbBaseArrayList.Builder<UsrdbPbTagRewriteOperation, UsrdbPbTagRewriteOperationList, UsrdbPbTagRewriteOperationList.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<UsrdbPbTagRewriteOperation> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final UsrdbPbTagRewriteOperationList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");

			// Sized for the number of sub-stores, even though skipped entries may leave the list
			// shorter.
			final Builder builder = newInstance(store.stores().size());

			for (final PbStore operationStore : store.stores()) {
				// Each sub-store is restored on its own, so one failing entry, such as one without
				// a tag, does not stop the rest.
				try {
					builder.add(UsrdbPbTagRewriteOperation.restore(operationStore, usrdbMarker));
				} catch (final PbRestorationException e) {
					// operations that cannot be restored are skipped
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<UsrdbPbTagRewriteOperation> collection) {
			super(collection);
		}

		private Builder(final UsrdbPbTagRewriteOperationList source) {
			super(source);
		}

		/**
		 * Looks up the first operation with the tag and removes that one only; when no operation
		 * matches, the builder is left unchanged.
		 */
		public void removeByTag(final UsrdbPbTagOrColumn tag) {
			PbArguments.checkNotNull(tag, "tag");

			PbOptional<UsrdbPbTagRewriteOperation> operationToRemove = PbOptional
					.<UsrdbPbTagRewriteOperation> empty();
			for (final UsrdbPbTagRewriteOperation operation : this.list) {
				if (operation.getTagOrColumn().equals(tag)) {
					operationToRemove = PbOptional.of(operation);
					break;
				}
			}

			if (operationToRemove.isPresent()) {
				this.remove(operationToRemove.get());
			}
		}

		@Override
		public UsrdbPbTagRewriteOperation[] toArray() {
			return this.list.toArray(new UsrdbPbTagRewriteOperation[this.size()]);
		}

		public PbStore store() {
			return this.build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<UsrdbPbTagRewriteOperation> list) {
			return Builder.copyOf(list);
		}

		/**
		 * Goes through copyOf, so an empty builder builds the shared empty instance.
		 */
		@Override
		protected UsrdbPbTagRewriteOperationList copyToListImpl(
				final ArrayList<UsrdbPbTagRewriteOperation> list) {
			return UsrdbPbTagRewriteOperationList.copyOf(list);
		}
	}
}
