/*
 * Holds an immutable, ordered list of certificate removal infos and converts it to and from an
 * array store and a community JSON array. The of and copyOf factories return one shared empty
 * instance for empty input; otherwise they copy the input into an ImmutableList. store writes each
 * element in list order, and Builder.restore reads that layout back, skipping elements that fail
 * to restore. Builder.fromCommunityJson fails on the first bad element. The protected overrides
 * create lists and builders of this concrete type.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of removal infos, backed by an ImmutableList.
 */
public final class ObjectInformationRemoveCryX509CertificateInfoList extends PbBaseArrayList<ObjectInformationRemoveCryX509CertificateInfo,
ObjectInformationRemoveCryX509CertificateInfoList.Builder,
ObjectInformationRemoveCryX509CertificateInfoList> {

	/**
	 * Shared instance returned for every empty input, so empty lists are not allocated repeatedly.
	 */
	private static final ObjectInformationRemoveCryX509CertificateInfoList EMPTY_INSTANCE =
			new ObjectInformationRemoveCryX509CertificateInfoList(ImmutableList.<ObjectInformationRemoveCryX509CertificateInfo>of());

	public static ObjectInformationRemoveCryX509CertificateInfoList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Guava's ImmutableList.copyOf copies the array, so later changes to the caller's array do not
	 * reach the list, and it rejects null elements with a NullPointerException.
	 */
	public static ObjectInformationRemoveCryX509CertificateInfoList of(final ObjectInformationRemoveCryX509CertificateInfo... elements) {
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new ObjectInformationRemoveCryX509CertificateInfoList(ImmutableList.copyOf(elements));
	}

	public static ObjectInformationRemoveCryX509CertificateInfoList copyOf(final Collection<ObjectInformationRemoveCryX509CertificateInfo> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Every empty collection yields the same object, so two empty lists from different sources
		// are identical references.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new ObjectInformationRemoveCryX509CertificateInfoList(ImmutableList.copyOf(collection));
	}

	public static ObjectInformationRemoveCryX509CertificateInfoList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	@GwtIncompatible
	public static ObjectInformationRemoveCryX509CertificateInfoList fromCommunityJson(final JsonArray jsonArray) throws PbConversionException {
		return Builder.fromCommunityJson(jsonArray).build();
	}

	private ObjectInformationRemoveCryX509CertificateInfoList(final ImmutableList<ObjectInformationRemoveCryX509CertificateInfo> list) {
		super(list);
	}

	/**
	 * Stored as an array of element stores in list order. Builder.restore reads that same layout.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Iterates the inherited list in order, so element i of the list becomes entry i of the
		// array store.
		for (final ObjectInformationRemoveCryX509CertificateInfo element : list) {
			storeBuilder.appendStore(element.store());
		}

		return storeBuilder.build();
	}

	@Override
	public ObjectInformationRemoveCryX509CertificateInfo[] toArray() {
		// Presizing the array to size() lets toArray fill it directly and return an array of the
		// element type instead of Object[].
		return list.toArray(new ObjectInformationRemoveCryX509CertificateInfo[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Matches on the certificate alone and ignores reason, description and certificate data, so an
	 * entry counts even if its other fields differ.
	 */
	public boolean containsCryX509Certificate(final CryX509Certificate certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		// Scans linearly and returns at the first match, so a list of n entries needs up to n
		// certificate comparisons.
		for (final ObjectInformationRemoveCryX509CertificateInfo element : list) {
			if (element.getCertificate().equals(certificate)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected ObjectInformationRemoveCryX509CertificateInfoList copyOfImpl(final List<ObjectInformationRemoveCryX509CertificateInfo> list) {
		// Unlike copyOf, this always allocates a new list, even for empty input, so the result is
		// not the shared empty instance.
		return new ObjectInformationRemoveCryX509CertificateInfoList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<ObjectInformationRemoveCryX509CertificateInfo> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<ObjectInformationRemoveCryX509CertificateInfo,
	ObjectInformationRemoveCryX509CertificateInfoList,
	ObjectInformationRemoveCryX509CertificateInfoList.Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<ObjectInformationRemoveCryX509CertificateInfo> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final ObjectInformationRemoveCryX509CertificateInfoList source) {
			return new Builder(source);
		}

		/**
		 * Elements that fail to restore are silently dropped. The result can therefore be shorter
		 * than store.length(), and no exception escapes.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Sizes the builder for every stored entry, although dropped entries can leave it
			// smaller. For example, a store of three entries whose second lacks its certificate
			// store yields a builder with two elements, the first and third, in their stored
			// order.
			final Builder builder = newInstance(store.length());

			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(ObjectInformationRemoveCryX509CertificateInfo.restore(subStore));
				}
				catch (final PbConversionException e) {
					// Ignore
				}
			}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromCommunityJson(final JsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");

			final Builder builder = newInstance(jsonArray.size());

			// One element without a usable pem key throws and abandons the whole array, whereas
			// restore would skip it. Each element also derives its certificate data from its
			// certificate.
			for (int i = 0; i < jsonArray.size(); i++) {
				builder.add(ObjectInformationRemoveCryX509CertificateInfo.fromCommunityJson(jsonArray.getObject2(i)));
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<ObjectInformationRemoveCryX509CertificateInfo> collection) {
			super(collection);
		}

		private Builder(final ObjectInformationRemoveCryX509CertificateInfoList source) {
			super(source);
		}

		@Override
		public ObjectInformationRemoveCryX509CertificateInfo[] toArray() {
			// Same presizing as the list's toArray, applied to the builder's current contents.
			return list.toArray(new ObjectInformationRemoveCryX509CertificateInfo[size()]);
		}

		public PbStore store() {
			// Builds a snapshot first; an empty builder becomes the shared empty instance, which
			// stores as an array with no entries.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<ObjectInformationRemoveCryX509CertificateInfo> list) {
			// Goes through copyOf, so the builder gets its own copy of the given list.
			return copyOf(list);
		}

		@Override
		protected ObjectInformationRemoveCryX509CertificateInfoList copyToListImpl(final ArrayList<ObjectInformationRemoveCryX509CertificateInfo> list) {
			// Routed through the list's copyOf, so an empty builder yields the shared empty
			// instance.
			return ObjectInformationRemoveCryX509CertificateInfoList.copyOf(list);
		}
	}
}
