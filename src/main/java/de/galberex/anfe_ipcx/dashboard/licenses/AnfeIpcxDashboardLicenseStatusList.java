/*
 * Holds an immutable, ordered list of AnfeIpcxDashboardLicenseStatus values and converts it to and
 * from a PbStore array, with the nested Builder as its mutable counterpart. The factories of and
 * copyOf return one shared empty instance for empty input. Restore reads each sub-store through
 * the element's restore method and drops entries that throw. Serialization has two forms: one
 * passes only store options to each element, while the other also hands an AnfeIpcxDateTimeFormat
 * to each element's store call.
 */
package de.galberex.anfe_ipcx.dashboard.licenses;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardLicenseStatusList
		extends PbBaseArrayList<AnfeIpcxDashboardLicenseStatus, AnfeIpcxDashboardLicenseStatusList.Builder, AnfeIpcxDashboardLicenseStatusList>
		implements PbToStoreConvertible {

	/**
	 * Returned by getEmptyInstance and by the empty branches of of and copyOf, so empty results
	 * share one object.
	 */
	private static final AnfeIpcxDashboardLicenseStatusList EMPTY_INSTANCE = new AnfeIpcxDashboardLicenseStatusList(ImmutableList.of());

	public static AnfeIpcxDashboardLicenseStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxDashboardLicenseStatusList of(AnfeIpcxDashboardLicenseStatus... elements) {
		// A null array fails here. Guava's ImmutableList.copyOf also rejects null elements, so
		// each element must be non-null.
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new AnfeIpcxDashboardLicenseStatusList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxDashboardLicenseStatusList copyOf(Collection<AnfeIpcxDashboardLicenseStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnfeIpcxDashboardLicenseStatusList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxDashboardLicenseStatusList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private AnfeIpcxDashboardLicenseStatusList(ImmutableList<AnfeIpcxDashboardLicenseStatus> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// Produces one sub-store per element, in list order. An empty list yields an empty array
		// store.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxDashboardLicenseStatus element : list) {
			storeBuilder.appendStore(element.store(options));
		}

		return storeBuilder.build();
	}

	public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat timeFormat) {
		// Same array shape as the one-argument form, but each element receives timeFormat as well,
		// so the output can differ only in what the elements write with it.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxDashboardLicenseStatus element : list) {
			storeBuilder.appendStore(element.store(options, timeFormat));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxDashboardLicenseStatus[] toArray() {
		return list.toArray(new AnfeIpcxDashboardLicenseStatus[size()]);
	}

	@Override
	public String toString() {
		// Uses the one-argument store, so the string form never involves a time format.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxDashboardLicenseStatusList copyOfImpl(List<AnfeIpcxDashboardLicenseStatus> list) {
		return new AnfeIpcxDashboardLicenseStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardLicenseStatus> list) {
		return new Builder(list);
	}

	public static final class Builder
			extends PbBaseArrayList.Builder<AnfeIpcxDashboardLicenseStatus, AnfeIpcxDashboardLicenseStatusList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxDashboardLicenseStatus> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxDashboardLicenseStatusList source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The capacity comes from store.length(), yet a sub-store whose restore throws is
			// skipped. For example, four sub-stores with one bad entry give three elements in
			// their original order.
			Builder builder = newInstance(store.length());

			for (PbStore subStore : store.stores()) {
				try {
					builder.add(AnfeIpcxDashboardLicenseStatus.restore(subStore));
				} catch (Exception e) {
					// Bad entry. Skip it.
					continue;
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxDashboardLicenseStatus> collection) {
			super(collection);
		}

		private Builder(AnfeIpcxDashboardLicenseStatusList source) {
			super(source);
		}

		@Override
		public AnfeIpcxDashboardLicenseStatus[] toArray() {
			return list.toArray(new AnfeIpcxDashboardLicenseStatus[size()]);
		}

		public PbStore store(PbStoreOptions options) {
			// Builds a new list on every call before storing it. This form offers no time-format
			// variant.
			return build().store(options);
		}

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxDashboardLicenseStatus> list) {
			// The List argument selects copyOf(Collection), creating a new builder.
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxDashboardLicenseStatusList copyToListImpl(ArrayList<AnfeIpcxDashboardLicenseStatus> list) {
			// Routing through copyOf maps an empty builder list to the shared empty instance.
			return AnfeIpcxDashboardLicenseStatusList.copyOf(list);
		}

	}

}
