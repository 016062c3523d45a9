package de.galberex.cry.x509;

import com.google.common.collect.ImmutableList;

import de.galberex.cry.CryPem;
import de.galberex.cry.CryPemList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDecodingException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CryX509CertificateList
		extends PbBaseArrayList<CryX509Certificate, CryX509CertificateList.Builder, CryX509CertificateList>
		implements PbToStoreConvertible {

	/**
	 * Every empty result from the factories below returns this one shared instance.
	 */
	private static final CryX509CertificateList EMPTY_INSTANCE = new CryX509CertificateList(ImmutableList.of());

	/**
	 * Returns an empty instance of this list.
	 *
	 * @return An empty instance of this list.
	 */
	public static CryX509CertificateList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateList} containing all given elements.
	 */
	public static CryX509CertificateList of(CryX509Certificate... elements) {
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		} else {
			return new CryX509CertificateList(ImmutableList.copyOf(elements));
		}
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateList} containing the wrapped element if it is present.
	 */
	public static CryX509CertificateList of(PbOptional<CryX509Certificate> certificate) {
		PbArguments.checkNotNull(certificate, "certificate");

		if (!certificate.isPresent()) {
			return getEmptyInstance();
		} else {
			return new CryX509CertificateList(ImmutableList.of(certificate.get()));
		}
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateList} from the given {@link Collection}.
	 */
	public static CryX509CertificateList copyOf(Collection<CryX509Certificate> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new CryX509CertificateList(ImmutableList.copyOf(collection));
		}
	}

	/**
	 * Tries to decode the given {@link CryPemList} to a {@link CryX509CertificateList}.
	 *
	 * @return An empty {@link PbOptional} if a {@link CryPem} within the given {@link CryPemList} could not be decoded
	 * to {@link CryX509Certificate}s.
	 */
	public static PbOptional<CryX509CertificateList> fromPemList(CryPemList pemList) {
		try {
			return PbOptional.of(fromPemListOrFail(pemList));
		} catch (PbDecodingException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * Tries to decode the given {@link CryPemList} to a {@link CryX509CertificateList}.
	 *
	 * @throws PbDecodingException Thrown if a {@link CryPem} within the given {@link CryPemList} could not be decoded
	 * to {@link CryX509Certificate}s.
	 */
	public static CryX509CertificateList fromPemListOrFail(CryPemList pemList)
			throws PbDecodingException {
		PbArguments.checkNotNull(pemList, "pemList");

		// Capacity is sized to the PEM count because each PEM yields one certificate or the whole
		// call fails.
		final CryX509CertificateList.Builder result = CryX509CertificateList.Builder.newInstance(pemList.size());

		for (final CryPem pem : pemList) {
			// The first PEM with a wrong label aborts the call; no partial list is returned.
			result.add(CryX509Certificate.fromPemOrFail(pem));
		}

		return result.build();
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateList} from the given {@link PbStore}.
	 */
	public static CryX509CertificateList restore(PbStore store) {
		return CryX509CertificateList.Builder.restore(store)
				.build();
	}

	/**
	 * Constructor.
	 */
	private CryX509CertificateList(ImmutableList<CryX509Certificate> list) {
		super(list);
	}

	/**
	 * Returns the first element.
	 */
	public PbOptional<CryX509Certificate> getFirst() {
		// Empty for an empty list rather than throwing.
		if (size() > 0) {
			return PbOptional.of(get(0));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Returns the last element.
	 */
	public PbOptional<CryX509Certificate> getLast() {
		if (size() > 0) {
			return PbOptional.of(get(size() - 1));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Stores this list to a {@link PbStore}.
	 *
	 * @return The generated {@link PbStore}.
	 */
	public PbStore store() {
		return store(PbStoreOptions.SERIALIZATION_INSTANCE);
	}

	/**
	 * Stores this list to a {@link PbStore}.
	 *
	 * @return The generated {@link PbStore}.
	 */
	public PbStore store(PbStoreOptions options) {
		// Written as an array store in list order, so restore gets the elements back in the same
		// order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final CryX509Certificate element : list) {
			// Each certificate is stored the same way whatever options are given.
			storeBuilder.appendStore(element.store());
		}

		return storeBuilder.build();
	}

	@Override
	public CryX509Certificate[] toArray() {
		return list.toArray(new CryX509Certificate[size()]);
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected CryX509CertificateList copyOfImpl(List<CryX509Certificate> list) {
		return new CryX509CertificateList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<CryX509Certificate> list) {
		return new Builder(list);
	}

	/**
	 * Builder class for {@link CryX509CertificateList}.
	 */
	public static final class Builder
			extends PbBaseArrayList.Builder<CryX509Certificate, CryX509CertificateList, Builder> {

		/**
		 * Creates a new instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new instance and sets the internal capacity to the given default capacity.
		 */
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Creates a new instance and adds all elements from the given {@link Collection}.
		 */
		public static Builder copyOf(Collection<CryX509Certificate> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new instance and adds all elements from the given {@link CryX509CertificateList}.
		 */
		public static Builder copyOf(CryX509CertificateList source) {
			return new Builder(source);
		}

		/**
		 * Restores a {@link CryX509CertificateList} from the given {@link PbStore} as a new {@link Builder} instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Capacity is the stored length, an upper bound since bad entries are skipped.
			final CryX509CertificateList.Builder builder = newInstance(store.length());

			for (final PbStore subStore : store.stores()) {
				try {
					// A sub-store with a wrong label is dropped silently, so the result may be
					// shorter than the store, even empty.
					builder.add(CryX509Certificate.restore(subStore));
				} catch (PbRestorationException exception) {
					// do not abort the whole restoration if one item failed
				}
			}

			return builder;
		}

		/**
		 * Constructor.
		 */
		private Builder() {
			super();
		}

		/**
		 * Constructor.
		 * <p>
		 * Sets the initial internal capacity to the given initial capacity.
		 */
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		/**
		 * Constructor.
		 * <p>
		 * Adds all elements from the given {@link Collection} to this list.
		 */
		private Builder(Collection<CryX509Certificate> list) {
			super(list);
		}

		/**
		 * Constructor.
		 * <p>
		 * Adds all elements from the given {@link CryX509CertificateList} to this list.
		 */
		private Builder(CryX509CertificateList source) {
			super(source);
		}

		@Override
		public CryX509Certificate[] toArray() {
			return list.toArray(new CryX509Certificate[size()]);
		}

		/**
		 * Stores the {@link CryX509CertificateList} built from this builder to a {@link PbStore}.
		 */
		public PbStore store() {
			return build().store(PbStoreOptions.SERIALIZATION_INSTANCE);
		}

		/**
		 * Stores the {@link CryX509CertificateList} built from this builder to a {@link PbStore}.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		protected Builder copyOfImpl(List<CryX509Certificate> list) {
			return copyOf(list);
		}

		@Override
		protected CryX509CertificateList copyToListImpl(ArrayList<CryX509Certificate> list) {
			// Routing through copyOf lets an empty builder produce the shared empty instance.
			return CryX509CertificateList.copyOf(list);
		}
	}
}
