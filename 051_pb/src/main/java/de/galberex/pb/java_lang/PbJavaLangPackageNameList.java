/*
 * Immutable list of package names, backed by a Guava ImmutableList, with a mutable Builder for
 * putting one together. Lists come from copyOf, or from restoring a PbStore or parsing a JSON
 * array; the last two go through the Builder and then build(). Output goes the other way: store()
 * puts each name under an index address, toJson() writes each name's dotted text, and toString()
 * renders the store form. The Builder's own store() and toJson() build a fresh list first and
 * delegate to it.
 */
package de.galberex.pb.java_lang;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbJavaLangPackageNameList
		extends
		PbBaseArrayList<PbJavaLangPackageName, PbJavaLangPackageNameList.Builder, PbJavaLangPackageNameList>
		implements
		PbToStoreConvertible {
	/**
	 * One shared empty list is returned by getEmptyInstance, and by copyOf for empty input, so
	 * empty lists are not allocated again.
	 */
	private static final PbJavaLangPackageNameList EMPTY_INSTANCE = new PbJavaLangPackageNameList(ImmutableList.of());

	public static PbJavaLangPackageNameList getEmptyInstance() {
		return PbJavaLangPackageNameList.EMPTY_INSTANCE;
	}

	/**
	 * Empty input returns the shared instance. Otherwise ImmutableList.copyOf takes a snapshot,
	 * and that call throws NullPointerException on any null element.
	 */
	public static PbJavaLangPackageNameList copyOf(Collection<PbJavaLangPackageName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return PbJavaLangPackageNameList.getEmptyInstance();
		}
		return new PbJavaLangPackageNameList(ImmutableList.copyOf(collection));
	}

	public static PbJavaLangPackageNameList restore(PbStore store, PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	public static PbJavaLangPackageNameList fromJson(PbJsonArray jsonArray) throws PbConversionException {
		return Builder.fromJson(jsonArray).build();
	}

	private PbJavaLangPackageNameList(ImmutableList<PbJavaLangPackageName> list) {
		super(list);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (PbJavaLangPackageName value : list) {
			// Each name is stored at an address built from its position and the total size. index
			// is post-incremented, so the first element gets 0.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), value);
		}
		return storeBuilder.build();
	}

	public PbJsonArray toJson() {
		PbJsonArray.Builder b = PbJsonArray.Builder.newInstance();
		for (PbJavaLangPackageName value : list) {
			b.add(value.toString());
		}
		return b.build();
	}

	@Override
	public PbJavaLangPackageName[] toArray() {
		return this.list.toArray(new PbJavaLangPackageName[this.size()]);
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected PbJavaLangPackageNameList copyOfImpl(List<PbJavaLangPackageName> values) {
		return new PbJavaLangPackageNameList(ImmutableList.copyOf(values));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<PbJavaLangPackageName> list) {
		return new Builder(list);
	}

	public static final class Builder
			extends
			PbBaseArrayList.Builder<PbJavaLangPackageName, PbJavaLangPackageNameList, PbJavaLangPackageNameList.Builder>
			implements
			PbToStoreConvertible {
		public static PbJavaLangPackageNameList.Builder newInstance() {
			return new PbJavaLangPackageNameList.Builder();
		}

		public static PbJavaLangPackageNameList.Builder newInstance(int initialCapacity) {
			return new PbJavaLangPackageNameList.Builder(initialCapacity);
		}

		public static PbJavaLangPackageNameList.Builder copyOf(Collection<PbJavaLangPackageName> collection) {
			return new PbJavaLangPackageNameList.Builder(collection);
		}

		public static PbJavaLangPackageNameList.Builder copyOf(PbJavaLangPackageNameList source) {
			return new PbJavaLangPackageNameList.Builder(source);
		}

		public static PbJavaLangPackageNameList.Builder restore(PbStore store, PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			// Capacity comes from the count of nested stores, while the loop reads the store's
			// values. Strings that do not parse as a package name are dropped, so the result may
			// hold fewer entries than the store.
			Builder builder = PbJavaLangPackageNameList.Builder.newInstance(store.stores().size());
			for (String value : store.values()) {
				PbOptional<PbJavaLangPackageName> valueTyped = PbJavaLangPackageName.fromString(value);
				if (valueTyped.isPresent()) {
					builder.add(valueTyped.get());
				}
			}
			return builder;
		}

		public static PbJavaLangPackageNameList.Builder fromJson(PbJsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			Builder builder = PbJavaLangPackageNameList.Builder.newInstance(jsonArray.size());
			for (int i = 0; i < jsonArray.size(); ++i) {
				PbOptional<PbJavaLangPackageName> value;
				// Entries whose string read throws PbConversionException are skipped, and invalid
				// names are skipped below. For example, an array of three entries with one bad
				// name yields a two-element builder.
				try {
					value = PbJavaLangPackageName.fromString(jsonArray.getString2(i));
				} catch (PbConversionException e) {
					continue;
				}
				if (value.isPresent()) {
					builder.add(value.get());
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

		private Builder(Collection<PbJavaLangPackageName> collection) {
			super(collection);
		}

		private Builder(PbJavaLangPackageNameList source) {
			super(source);
		}

		@Override
		public PbJavaLangPackageName[] toArray() {
			return this.list.toArray(new PbJavaLangPackageName[this.size()]);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds a new immutable list on every call, so repeated calls copy the current
			// contents each time.
			return this.build().store(options);
		}

		public PbJsonArray toJson() {
			return this.build().toJson();
		}

		@Override
		protected PbJavaLangPackageNameList.Builder copyOfImpl(List<PbJavaLangPackageName> values) {
			return PbJavaLangPackageNameList.Builder.copyOf(values);
		}

		@Override
		protected PbJavaLangPackageNameList copyToListImpl(ArrayList<PbJavaLangPackageName> list) {
			// Going through the static copyOf means an empty builder yields the shared empty
			// instance.
			return PbJavaLangPackageNameList.copyOf(list);
		}
	}

}
