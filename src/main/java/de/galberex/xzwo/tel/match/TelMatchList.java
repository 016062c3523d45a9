/*
 * Holds an immutable ordered list of TelMatch values and converts it to and from PbStore and JSON
 * form. Restoring and parsing are done by the mutable Builder. Each match is stored or written
 * under its list index. restore and fromJson fill a Builder presized to the source's element
 * count, then build it. Empty results made through copyOf or the Builder share one empty instance.
 */
package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelMatchList extends PbBaseArrayList<TelMatch, TelMatchList.Builder, TelMatchList> {

	private final static TelMatchList EMPTY_INSTANCE = new TelMatchList(ImmutableList.of());

	public static TelMatchList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies the collection into an ImmutableList. An empty collection returns the shared empty
	 * instance instead of a new object.
	 */
	public static TelMatchList copyOf(Collection<TelMatch> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new TelMatchList(ImmutableList.copyOf(collection));
	}

	public static TelMatchList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static TelMatchList fromJson(JsonArray jsonArray) {
		return Builder.fromJson(jsonArray).build();
	}

	private TelMatchList(final ImmutableList<TelMatch> list) {
		super(list);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The index is paired with the list size to form each entry's address, so entry 0 of a
		// three-element list is addressed by fromIndex(0, 3).
		int index = 0;
		for (final TelMatch match : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), match.store());
		}
		return storeBuilder.build();
	}

	public JsonArray toJson() {
		JsonArray.Builder builder = JsonArray.Builder.newInstance();

		int index = 0;
		for (final TelMatch address : list) {
			// Each match is converted through its store form, so the JSON output carries the same
			// fields as store().
			builder.setObject(index++, address.store().toJsonObject());
		}
		return builder.build();
	}

	@Override
	public TelMatch[] toArray() {
		return list.toArray(new TelMatch[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected TelMatchList copyOfImpl(List<TelMatch> list) {
		return new TelMatchList(ImmutableList.copyOf(list));
	}

	protected TelMatchList.Builder copyToBuilderImpl(final ImmutableList<TelMatch> list) {
		return new Builder(list);
	}

	public final static class Builder extends PbBaseArrayList.Builder<TelMatch, TelMatchList, TelMatchList.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<TelMatch> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final TelMatchList source) {
			return new Builder(source);
		}

		public static TelMatchList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.stores().size());
			// Matches are restored in the order store.stores() yields them.
			for (final PbStore matchStore : store.stores()) {
				builder.add(TelMatch.restore(matchStore));
			}
			return builder;
		}

		public static TelMatchList.Builder fromJson(JsonArray jsonArray) {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			final Builder builder = newInstance(jsonArray.size());
			for (int i = 0; i < jsonArray.size(); ++i) {
				PbOptional<JsonObject> jsonObject = jsonArray.getObject(i);
				// Entries that are not JSON objects are skipped, so later matches move up. A
				// three-entry array whose middle entry is not an object yields a two-element list.
				if (jsonObject.isPresent()) {
					builder.add(TelMatch.restore(jsonObject.get().toStoreDeprecated()));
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

		private Builder(final Collection<TelMatch> collection) {
			super(collection);
		}

		private Builder(final TelMatchList source) {
			super(source);
		}

		@Override
		public TelMatch[] toArray() {
			return list.toArray(new TelMatch[size()]);
		}

		public PbStore store() {
			// Builds a fresh list on every call, then stores that list.
			return build().store();
		}

		@Override
		protected TelMatchList.Builder copyOfImpl(List<TelMatch> list) {
			return copyOf(list);
		}

		@Override
		protected TelMatchList copyToListImpl(ArrayList<TelMatch> list) {
			return TelMatchList.copyOf(list);
		}

	}

}
