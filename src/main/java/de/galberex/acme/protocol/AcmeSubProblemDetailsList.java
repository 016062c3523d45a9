/*
 * Immutable, ordered list of sub-problem details with conversions to and from the store and JSON
 * forms. The static factories return a single shared empty instance for empty input and otherwise
 * copy into an ImmutableList. Its Builder collects elements and turns into a list through
 * copyToListImpl, and the base class calls back through copyOfImpl and copyToBuilderImpl. Store
 * restoration skips elements that fail, while JSON conversion aborts on the first failure.
 */
package de.galberex.acme.protocol;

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

public final class AcmeSubProblemDetailsList extends PbBaseArrayList<AcmeSubProblemDetails, AcmeSubProblemDetailsList.Builder, AcmeSubProblemDetailsList> {

	public static AcmeSubProblemDetailsList getEmptyInstance() {

		return EMPTY_INSTANCE;
	}

	/**
	 * An empty array yields the shared empty instance. Otherwise the elements are copied, so later
	 * changes to the array do not affect the list, and Guava rejects null elements.
	 */
	public static AcmeSubProblemDetailsList of(AcmeSubProblemDetails... elements) {

		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		return new AcmeSubProblemDetailsList(ImmutableList.<AcmeSubProblemDetails>copyOf(elements));
	}

	/**
	 * As in of(), empty input returns the shared instance and non-empty input is copied into an
	 * ImmutableList.
	 */
	public static AcmeSubProblemDetailsList copyOf(Collection<AcmeSubProblemDetails> collection) {

		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new AcmeSubProblemDetailsList(ImmutableList.<AcmeSubProblemDetails>copyOf(collection));
	}

	public static AcmeSubProblemDetailsList restore(PbStore store) {

		return Builder.restore(store).build();
	}

	public static AcmeSubProblemDetailsList fromJson(JsonArray jsonArray) throws PbConversionException {

		return Builder.fromJson(jsonArray).build();
	}

	/**
	 * Shared by every empty result of the factories and of the Builder's copyToListImpl.
	 */
	private static final AcmeSubProblemDetailsList EMPTY_INSTANCE = new AcmeSubProblemDetailsList(ImmutableList.of());

	private AcmeSubProblemDetailsList(ImmutableList<AcmeSubProblemDetails> list) {
		super(list);
	}

	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (AcmeSubProblemDetails element : this.list) {
			// Elements are written in list order, each under an address derived from its position
			// and the list size, for example indexes 0, 1 and 2 for a list of three.
			// includeDefaults is passed on to each element.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
			                      element.store(includeDefaults));
		}
		return storeBuilder.build();
	}

	public JsonArray toJson(boolean includeDefaults) {

		// The builder is presized to the element count, and the order of the array follows the
		// order of the list.
		JsonArray.Builder builder = JsonArray.Builder.newInstance(this.list.size());
		for (AcmeSubProblemDetails element : this.list) {
			builder.add(element.toJson(includeDefaults));
		}
		return builder.build();
	}

	@Override
	public AcmeSubProblemDetails[] toArray() {
		return this.list.toArray(new AcmeSubProblemDetails[size()]);
	}

	@Override
	public String toString() {

		return store(false).toString();
	}

	@Override
	protected AcmeSubProblemDetailsList copyOfImpl(List<AcmeSubProblemDetails> list) {

		// Hook the base class uses to make a new list from a plain List; unlike copyOf, it does
		// not substitute the shared empty instance.
		return new AcmeSubProblemDetailsList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AcmeSubProblemDetails> list) {

		// Hook the base class uses to open a builder that starts from this list's contents.
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AcmeSubProblemDetails, AcmeSubProblemDetailsList, Builder> {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {

			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AcmeSubProblemDetails> collection) {

			return new Builder(collection);
		}

		public static Builder copyOf(AcmeSubProblemDetailsList source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// The capacity only sizes the builder; the elements come from iterating the
			// sub-stores.
			Builder builder = newInstance(store.values().size());
			for (PbStore subStore : store.stores()) {
				try {
					// Because failing entries are dropped, the restored list can be shorter than
					// the store, and this method declares no restoration exception.
					builder.add(AcmeSubProblemDetails.restore(subStore));
				} catch (PbRestorationException e) {
					// entries that cannot be restored are skipped
				}
			}
			return builder;
		}

		public static Builder fromJson(JsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			Builder builder = newInstance(jsonArray.size());
			for (int i = 0; i < jsonArray.size(); i++) {
				// Unlike restore, a single element that fails to convert aborts the whole array
				// with PbConversionException.
				builder.add(AcmeSubProblemDetails.fromJson(jsonArray.getObject2(i)));
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AcmeSubProblemDetails> collection) {
			super(collection);
		}

		private Builder(AcmeSubProblemDetailsList source) {
			super(source);
		}

		@Override
		public AcmeSubProblemDetails[] toArray() {
			return this.list.toArray(new AcmeSubProblemDetails[size()]);
		}

		public PbStore store(boolean includeDefaults) {

			// Builds an intermediate list on each call so that the store layout matches the list's
			// own store().
			return build().store(includeDefaults);
		}

		@Override
		protected Builder copyOfImpl(List<AcmeSubProblemDetails> list) {

			return copyOf(list);
		}

		@Override
		protected AcmeSubProblemDetailsList copyToListImpl(ArrayList<AcmeSubProblemDetails> list) {

			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return AcmeSubProblemDetailsList.copyOf(list);
		}
	}
}
