package de.galberex.xzwo.cry.x509;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sorted by CryX509Certificate.compareTo, that is by PEM, and equal PEMs collapse to one entry.
 */
public final class CryX509CertificateSet
		extends PbBaseTreeSet<CryX509Certificate, CryX509CertificateSet.Builder, CryX509CertificateSet> {

	private static final CryX509CertificateSet EMPTY_INSTANCE =
			new CryX509CertificateSet(ImmutableSortedSet.of());

	/**
	 * Returns an empty instance of this set.
	 */
	public static CryX509CertificateSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateSet} from the given {@link Collection}.
	 */
	public static CryX509CertificateSet copyOf(Collection<CryX509Certificate> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			// ImmutableSortedSet sorts and removes duplicates, so three inputs with two equal PEMs
			// give a set of size 2.
			return new CryX509CertificateSet(ImmutableSortedSet.copyOf(collection));
		}
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateSet} from the given {@link SortedSet}.
	 * <p>
	 * The input is <i>not</i> checked for being sorted.
	 */
	public static CryX509CertificateSet copyOf(SortedSet<CryX509Certificate> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			// copyOfSorted keeps the source's order; an unsorted source gives an unsorted set.
			return new CryX509CertificateSet(ImmutableSortedSet.copyOfSorted(collection));
		}
	}

	/**
	 * Creates a new instance of {@link CryX509CertificateSet} from the given {@link PbStore}.
	 */
	public static CryX509CertificateSet restore(PbStore store) {
		return CryX509CertificateSet.Builder.restore(store)
				.build();
	}

	/**
	 * Constructor.
	 */
	private CryX509CertificateSet(ImmutableSortedSet<CryX509Certificate> list) {
		super(list);
	}

	/**
	 * Stores this set to a {@link PbStore}.
	 *
	 * @return The generated {@link PbStore}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Stored in sorted order, so equal sets produce identical stores whatever order they were
		// built in.
		for (final CryX509Certificate certificate : set) {
			storeBuilder.appendStore(certificate.store());
		}

		return storeBuilder.build();
	}

	@Override
	public CryX509Certificate[] toArray() {
		return set.toArray(new CryX509Certificate[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected CryX509CertificateSet copyOfImpl(ImmutableSortedSet<CryX509Certificate> list) {
		return new CryX509CertificateSet(list);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<CryX509Certificate> list) {
		return new Builder(list);
	}

	/**
	 * Builder class for {@link CryX509CertificateSet}.
	 */
	public static final class Builder
			extends PbBaseTreeSet.Builder<CryX509Certificate, CryX509CertificateSet, Builder> {

		/**
		 * Creates a new instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new instance and adds all elements from the given {@link Collection}.
		 */
		public static Builder copyOf(Collection<CryX509Certificate> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new instance and adds all elements from the given {@link SortedSet}.
		 */
		public static Builder copyOf(SortedSet<CryX509Certificate> source) {
			return new Builder(source);
		}

		/**
		 * Creates a new instance and adds all elements from the given {@link CryX509CertificateSet}.
		 */
		public static Builder copyOf(CryX509CertificateSet source) {
			return new Builder(source);
		}

		/**
		 * Restores a {@link CryX509CertificateSet} from the given {@link PbStore} as a new {@link Builder} instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final CryX509CertificateSet.Builder builder = newInstance();

			for (final PbStore subStore : store.stores()) {
				try {
					// A sub-store with a wrong label is skipped, and duplicates collapse, so the
					// restored set may be smaller than the stored array.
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
		 * Adds all elements from the given {@link Collection} to this set.
		 */
		private Builder(Collection<CryX509Certificate> list) {
			super(list);
		}

		/**
		 * Constructor.
		 * <p>
		 * Adds all elements from the given {@link SortedSet} to this set.
		 * <p>
		 * The input is <i>not</i> checked for being sorted.
		 */
		private Builder(SortedSet<CryX509Certificate> source) {
			super(source);
		}

		/**
		 * Constructor.
		 * <p>
		 * Adds all elements from the given {@link CryX509CertificateSet} to this set.
		 */
		private Builder(CryX509CertificateSet source) {
			super(source);
		}

		/**
		 * Stores the {@link CryX509CertificateSet} built from this builder to a {@link PbStore}.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public CryX509Certificate[] toArray() {
			return set.toArray(new CryX509Certificate[size()]);
		}

		@Override
		protected CryX509CertificateSet copyOfImpl(TreeSet<CryX509Certificate> set) {
			// Routing through copyOf lets an empty builder produce the shared empty instance.
			return CryX509CertificateSet.copyOf(set);
		}
	}
}
