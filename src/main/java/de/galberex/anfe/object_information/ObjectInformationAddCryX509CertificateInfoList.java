/*
 * Holds an immutable ordered list of certificate info values, with a Builder. It stores as an
 * array-shaped PbStore with one sub-store per element, in list order. restore drops elements that
 * fail to convert, while fromCommunityJson fails on the first bad element. The list and its
 * builder can also produce just the certificates as a CryX509CertificateList, and the list can
 * test whether it holds a given certificate.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ObjectInformationAddCryX509CertificateInfoList
		extends
		PbBaseArrayList<ObjectInformationAddCryX509CertificateInfo, ObjectInformationAddCryX509CertificateInfoList.Builder, ObjectInformationAddCryX509CertificateInfoList> {

	/**
	 * This instance is shared by getEmptyInstance, of with no arguments and copyOf on an empty
	 * collection.
	 */
	private static final ObjectInformationAddCryX509CertificateInfoList EMPTY_INSTANCE = new ObjectInformationAddCryX509CertificateInfoList(
			ImmutableList.of());

	public static ObjectInformationAddCryX509CertificateInfoList getEmptyInstance() {

		return EMPTY_INSTANCE;
	}

	/**
	 * A null array is rejected. ImmutableList.copyOf also rejects null elements and copies the
	 * array, so later changes to the array do not reach the list.
	 */
	public static ObjectInformationAddCryX509CertificateInfoList of(
			final ObjectInformationAddCryX509CertificateInfo... elements) {

		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0)
			return getEmptyInstance();

		return new ObjectInformationAddCryX509CertificateInfoList(ImmutableList.copyOf(elements));
	}

	public static ObjectInformationAddCryX509CertificateInfoList copyOf(
			final Collection<ObjectInformationAddCryX509CertificateInfo> collection) {

		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty())
			return getEmptyInstance();

		return new ObjectInformationAddCryX509CertificateInfoList(ImmutableList.copyOf(collection));
	}

	public static ObjectInformationAddCryX509CertificateInfoList restore(final PbStore store) {

		return Builder.restore(store).build();
	}

	@GwtIncompatible
	public static ObjectInformationAddCryX509CertificateInfoList fromCommunityJson(final JsonArray jsonArray)
			throws PbConversionException {

		return Builder.fromCommunityJson(jsonArray).build();
	}

	private ObjectInformationAddCryX509CertificateInfoList(final ImmutableList<ObjectInformationAddCryX509CertificateInfo> list) {

		super(list);
	}

	/**
	 * Elements are appended in list order, so restore rebuilds them in the same order.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final ObjectInformationAddCryX509CertificateInfo element : list)
			storeBuilder.appendStore(element.store());

		return storeBuilder.build();
	}

	@Override
	public ObjectInformationAddCryX509CertificateInfo[] toArray() {

		// The array is sized exactly, so the one passed in is filled and returned without a second
		// allocation.
		return list.toArray(new ObjectInformationAddCryX509CertificateInfo[this.size()]);
	}

	@Override
	public String toString() {

		return store().toString();
	}

	/**
	 * Order and duplicates are kept, and only the certificate is taken from each element.
	 */
	public CryX509CertificateList asCryX509CertificateList() {

		final CryX509CertificateList.Builder builder = CryX509CertificateList.Builder.newInstance(list.size());
		for (final ObjectInformationAddCryX509CertificateInfo element : list)
			builder.add(element.getCertificate());

		return builder.build();
	}

	/**
	 * Only certificates are compared, so an element with different certificate data or description
	 * still counts as a match. The search is a linear scan.
	 */
	public boolean containsCryX509Certificate(final CryX509Certificate certificate) {

		PbArguments.checkNotNull(certificate, "certificate");

		for (final ObjectInformationAddCryX509CertificateInfo element : list) {
			if (element.getCertificate().equals(certificate))
				return true;
		}

		return false;
	}

	/**
	 * Unlike copyOf, this always makes a new instance, even for an empty list.
	 */
	@Override
	protected ObjectInformationAddCryX509CertificateInfoList copyOfImpl(final List<ObjectInformationAddCryX509CertificateInfo> list) {

		return new ObjectInformationAddCryX509CertificateInfoList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<ObjectInformationAddCryX509CertificateInfo> list) {

		return new Builder(list);
	}

	public static final class Builder
			extends
			PbBaseArrayList.Builder<ObjectInformationAddCryX509CertificateInfo, ObjectInformationAddCryX509CertificateInfoList, Builder> {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {

			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<ObjectInformationAddCryX509CertificateInfo> collection) {

			return new Builder(collection);
		}

		public static Builder copyOf(final ObjectInformationAddCryX509CertificateInfoList source) {

			return new Builder(source);
		}

		/**
		 * The capacity is the store's length, which is an upper bound since failed elements are
		 * skipped. For example, if three sub-stores are present and the second lacks a
		 * certificate, the result holds the first and third.
		 */
		public static Builder restore(final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			// We simply ignore objects that cannot be restored.

			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores())
				try {
					builder.add(ObjectInformationAddCryX509CertificateInfo.restore(subStore));
				}
				catch (@SuppressWarnings("unused") final PbConversionException e) {
					// Ignored.
					// We simply ignore failed conversions.
				}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromCommunityJson(final JsonArray jsonArray)
				throws PbConversionException {

			PbArguments.checkNotNull(jsonArray, "jsonArray");

			final Builder builder = newInstance(jsonArray.size());
			// An exception from any element ends the loop, and the partly filled builder is
			// discarded.
			for (int i = 0; i < jsonArray.size(); i++)
				builder.add(ObjectInformationAddCryX509CertificateInfo.fromCommunityJson(jsonArray.getObject2(i)));

			return builder;
		}

		private Builder() {

			super();
		}

		private Builder(final int initialCapacity) {

			super(initialCapacity);
		}

		private Builder(final Collection<ObjectInformationAddCryX509CertificateInfo> collection) {

			super(collection);
		}

		private Builder(final ObjectInformationAddCryX509CertificateInfoList source) {

			super(source);
		}

		@Override
		public ObjectInformationAddCryX509CertificateInfo[] toArray() {

			return list.toArray(new ObjectInformationAddCryX509CertificateInfo[this.size()]);
		}

		public PbStore store() {

			return build().store();
		}

		public CryX509CertificateList asCryX509CertificateList() {

			// This works on the builder's current contents, in order, the same way as the list
			// version.
			final CryX509CertificateList.Builder builder = CryX509CertificateList.Builder.newInstance(list.size());
			for (final ObjectInformationAddCryX509CertificateInfo element : list)
				builder.add(element.getCertificate());

			return builder.build();
		}

		@Override
		protected Builder copyOfImpl(final List<ObjectInformationAddCryX509CertificateInfo> list) {

			return copyOf(list);
		}

		@Override
		protected ObjectInformationAddCryX509CertificateInfoList copyToListImpl(
				final ArrayList<ObjectInformationAddCryX509CertificateInfo> list) {

			// Going through copyOf means an empty builder builds the shared empty instance.
			return ObjectInformationAddCryX509CertificateInfoList.copyOf(list);
		}
	}
}
