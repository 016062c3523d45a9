/*
 * Holds an immutable ordered list of AnfeIpcxTelpolSippgSipbnPrivacy values and converts it to and
 * from an array-shaped PbStore of strings. Most list behaviour comes from PbBaseArrayList, and
 * this class supplies the element type, the store format and the copy hooks the base class
 * declares. The Builder collects elements before they are frozen into an instance. Empty input to
 * of and copyOf reuses one shared empty instance.
 */
package de.galberex.anfe_ipcx.directories;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelpolSippgSipbnPrivacySet
		extends
			PbBaseArrayList<AnfeIpcxTelpolSippgSipbnPrivacy, AnfeIpcxTelpolSippgSipbnPrivacySet.Builder, AnfeIpcxTelpolSippgSipbnPrivacySet> {

	/**
	 * Single empty instance, returned by of and copyOf for empty input so that empty sets share
	 * one object.
	 */
	private static final AnfeIpcxTelpolSippgSipbnPrivacySet EMPTY_INSTANCE = new AnfeIpcxTelpolSippgSipbnPrivacySet(
			ImmutableList.of());

	public static AnfeIpcxTelpolSippgSipbnPrivacySet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * The array is copied into an ImmutableList, so later changes to the array do not affect the
	 * set. Guava rejects a null element with a NullPointerException.
	 */
	public static AnfeIpcxTelpolSippgSipbnPrivacySet of(AnfeIpcxTelpolSippgSipbnPrivacy... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0)
			return getEmptyInstance();
		return new AnfeIpcxTelpolSippgSipbnPrivacySet(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxTelpolSippgSipbnPrivacySet copyOf(
			Collection<AnfeIpcxTelpolSippgSipbnPrivacy> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
			return getEmptyInstance();
		return new AnfeIpcxTelpolSippgSipbnPrivacySet(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxTelpolSippgSipbnPrivacySet restore(PbStore store) {
		return AnfeIpcxTelpolSippgSipbnPrivacySet.Builder.restore(store).build();
	}

	private AnfeIpcxTelpolSippgSipbnPrivacySet(ImmutableList<AnfeIpcxTelpolSippgSipbnPrivacy> list) {
		super(list);
	}

	/**
	 * Writes each element's toString text as one array entry, in list order. Builder.restore reads
	 * these entries back with fromString.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxTelpolSippgSipbnPrivacy element : list) {
			storeBuilder.appendValue(element.toString());
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a new array of exactly size() elements, typed to the element class instead of
	 * Object.
	 */
	@Override
	public AnfeIpcxTelpolSippgSipbnPrivacy[] toArray() {
		return this.list.toArray(new AnfeIpcxTelpolSippgSipbnPrivacy[this.size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Base-class hook that wraps a list as a new instance. Unlike copyOf, it does not substitute
	 * the shared empty instance for an empty list.
	 */
	@Override
	protected AnfeIpcxTelpolSippgSipbnPrivacySet copyOfImpl(List<AnfeIpcxTelpolSippgSipbnPrivacy> list) {
		return new AnfeIpcxTelpolSippgSipbnPrivacySet(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelpolSippgSipbnPrivacy> list) {
		return new Builder(list);
	}

	public static final class Builder
			extends
				PbBaseArrayList.Builder<AnfeIpcxTelpolSippgSipbnPrivacy, AnfeIpcxTelpolSippgSipbnPrivacySet, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxTelpolSippgSipbnPrivacy> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxTelpolSippgSipbnPrivacySet source) {
			return new Builder(source);
		}

		/**
		 * Sizes the builder by the store length, then parses each stored string. An entry that
		 * fromString yields no value for is skipped, so the result can be shorter than the store.
		 * Example: three entries of which one gives no value produce two elements.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.length());
			for (PbStoreValue value : store.asManagedOrUnmanaged().values()) {
				final PbOptional<AnfeIpcxTelpolSippgSipbnPrivacy> flag = AnfeIpcxTelpolSippgSipbnPrivacy
						.fromString(value.getValue());
				if (flag.isPresent()) {
					builder.add(flag.get());
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxTelpolSippgSipbnPrivacy> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxTelpolSippgSipbnPrivacySet source) {
			super(source);
		}

		@Override
		public AnfeIpcxTelpolSippgSipbnPrivacy[] toArray() {
			return this.list.toArray(new AnfeIpcxTelpolSippgSipbnPrivacy[this.size()]);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxTelpolSippgSipbnPrivacy> list) {
			return Builder.copyOf(list);
		}

		/**
		 * Goes through copyOf, so an empty builder yields the shared empty instance.
		 */
		@Override
		protected AnfeIpcxTelpolSippgSipbnPrivacySet copyToListImpl(
				ArrayList<AnfeIpcxTelpolSippgSipbnPrivacy> list) {
			return AnfeIpcxTelpolSippgSipbnPrivacySet.copyOf(list);
		}
	}
}
