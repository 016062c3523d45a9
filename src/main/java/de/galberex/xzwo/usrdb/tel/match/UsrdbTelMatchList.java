/*
 * Keeps an immutable, ordered list of UsrdbTelMatch on top of PbBaseArrayList, together with a
 * Builder that the base classes call back into. store() writes each element as an index-addressed
 * sub-store, and Builder.restore() reads the sub-stores back in the order store.stores() returns
 * them. JSON output uses each element's stored form, and JSON input skips entries that are not
 * objects. The factory copyOf() and copyToListImpl() both turn an empty input into the shared
 * empty instance.
 */
package de.galberex.xzwo.usrdb.tel.match;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsrdbTelMatchList extends PbBaseArrayList<UsrdbTelMatch, UsrdbTelMatchList.Builder, UsrdbTelMatchList> {

	public static UsrdbTelMatchList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static UsrdbTelMatchList copyOf(final Collection<UsrdbTelMatch> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// Empty input always returns the shared EMPTY_INSTANCE, so no empty lists are allocated.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new UsrdbTelMatchList(ImmutableList.copyOf(collection));
	}

	public static UsrdbTelMatchList restore(final PbStore store, final UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	public static UsrdbTelMatchList fromJson(final JsonArray jsonArray, final UsrdbMarker usrdbMarker) {
		return Builder.fromJson(jsonArray, usrdbMarker).build();
	}

	// API

	private UsrdbTelMatchList(final ImmutableList<UsrdbTelMatch> list) {
		super(list);
	}

	@SuppressWarnings("CheckReturnValue")
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final UsrdbTelMatch value : list) {
			// The address comes from both the position and the total size, so the third of five
			// elements is written at fromIndex(2, 5).
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}
		return storeBuilder.build();
	}

	public JsonArray toJson() {
		final JsonArray.Builder builder = JsonArray.Builder.newInstance();
		int index = 0;
		for (final UsrdbTelMatch value : list) {
			// Each element becomes a JSON object converted from its stored form, placed at its
			// list position.
			builder.setObject(index++, value.store().toJsonObject());
		}
		return builder.build();
	}

	@Override
	public UsrdbTelMatch[] toArray() {
		// The array is sized exactly to the list, so toArray fills it and returns it as is.
		return list.toArray(new UsrdbTelMatch[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected UsrdbTelMatchList copyOfImpl(final List<UsrdbTelMatch> list) {
		return new UsrdbTelMatchList(ImmutableList.copyOf(list));
	}

	@Override
	protected UsrdbTelMatchList.Builder copyToBuilderImpl(final ImmutableList<UsrdbTelMatch> list) {
		return new UsrdbTelMatchList.Builder(list);
	}

	// Builder

	public static final class Builder extends PbBaseArrayList.Builder<UsrdbTelMatch, UsrdbTelMatchList, UsrdbTelMatchList.Builder> {

		public static UsrdbTelMatchList.Builder newInstance() {
			return new UsrdbTelMatchList.Builder();
		}

		public static UsrdbTelMatchList.Builder newInstance(final int initialCapacity) {
			return new UsrdbTelMatchList.Builder(initialCapacity);
		}

		public static UsrdbTelMatchList.Builder copyOf(final Collection<UsrdbTelMatch> collection) {
			return new UsrdbTelMatchList.Builder(collection);
		}

		public static UsrdbTelMatchList.Builder copyOf(final UsrdbTelMatchList source) {
			return new UsrdbTelMatchList.Builder(source);
		}

		public static UsrdbTelMatchList.Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");
			// Capacity is preset to the number of sub-stores, and each sub-store becomes one
			// element in iteration order.
			final UsrdbTelMatchList.Builder builder = newInstance(store.stores().size());
			for (final PbStore value : store.stores()) {
				builder.add(UsrdbTelMatch.restore(value, usrdbMarker));
			}
			return builder;
		}

		public static UsrdbTelMatchList.Builder fromJson(final JsonArray jsonArray, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			final UsrdbTelMatchList.Builder builder = newInstance(jsonArray.size());
			for (int index = 0; index < jsonArray.size(); ++index) {
				// Positions that do not hold a JSON object are skipped, so an array of three
				// entries with one non-object restores to two matches.
				final PbOptional<JsonObject> value = jsonArray.getObject(index);
				if (value.isPresent()) {
					builder.add(UsrdbTelMatch.restore(value.get().toStoreDeprecated(), usrdbMarker));
				}
			}
			return builder;
		}

		// API

		private Builder() {
			// hide
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<UsrdbTelMatch> collection) {
			super(collection);
		}

		private Builder(final UsrdbTelMatchList source) {
			super(source);
		}

		@Override
		public UsrdbTelMatch[] toArray() {
			return list.toArray(new UsrdbTelMatch[size()]);
		}

		@SuppressWarnings("CheckReturnValue")
		public PbStore store() {
			return build().store();
		}

		@Override
		protected UsrdbTelMatchList.Builder copyOfImpl(final List<UsrdbTelMatch> list) {
			// Creates a new Builder over the list's contents for the base class.
			return copyOf(list);
		}

		@Override
		protected UsrdbTelMatchList copyToListImpl(final ArrayList<UsrdbTelMatch> list) {
			// Goes through the factory copyOf, so building from an empty Builder yields the shared
			// empty instance.
			return UsrdbTelMatchList.copyOf(list);
		}
	}

	// Implementation

	private static final UsrdbTelMatchList EMPTY_INSTANCE = new UsrdbTelMatchList(ImmutableList.of());
}
