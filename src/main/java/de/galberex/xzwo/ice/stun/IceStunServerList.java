/*
 * Keeps an immutable, ordered list of STUN server hosts and converts it to and from a PbStore. A
 * nested mutable Builder is used by the PbBaseArrayList base to copy between the two forms. store
 * writes each host's text under an index address. Builder.restore reads the texts back in store
 * order, parses each one and drops any that do not parse, so restore(list.store()) keeps the
 * entries whose text form parses again.
 */
package de.galberex.xzwo.ice.stun;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The STUN servers an ICE stack asks for its server reflexive candidates, in order of preference.
 * Each server is kept as its host in text form.
 */
public final class IceStunServerList
	extends PbBaseArrayList<InAddressOrDomainNameHost, IceStunServerList.Builder, IceStunServerList> {

	public static IceStunServerList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static IceStunServerList copyOf(Collection<InAddressOrDomainNameHost> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection yields the one shared EMPTY_INSTANCE rather than a fresh list.
		// ImmutableList.copyOf snapshots any other collection, so later changes to the caller's
		// collection do not show through, and it throws on null elements.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new IceStunServerList(ImmutableList.copyOf(collection));
		}
	}

	public static IceStunServerList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Each entry is written as a value under its position, in its text form.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final InAddressOrDomainNameHost value : list) {
			// The running index and the total size are both passed to fromIndex; for example, the
			// second of three hosts uses fromIndex(1, 3).
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), value.toString());
		}

		return storeBuilder.build();
	}

	@Override
	public InAddressOrDomainNameHost[] toArray() {
		return list.toArray(new InAddressOrDomainNameHost[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<InAddressOrDomainNameHost, IceStunServerList, IceStunServerList.Builder> {

		public static IceStunServerList.Builder newInstance() {
			return new IceStunServerList.Builder();
		}

		public static IceStunServerList.Builder newInstance(int initialCapacity) {
			return new IceStunServerList.Builder(initialCapacity);
		}

		public static IceStunServerList.Builder copyOf(Collection<InAddressOrDomainNameHost> collection) {
			return new IceStunServerList.Builder(collection);
		}

		public static IceStunServerList.Builder copyOf(IceStunServerList source) {
			return new IceStunServerList.Builder(source);
		}

		/**
		 * Reads the values in their stored order; a value whose text is not accepted is skipped.
		 */
		public static IceStunServerList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final IceStunServerList.Builder result = newInstance();

			for (final String text : store.values()) {
				final PbOptional<InAddressOrDomainNameHost> value = InAddressOrDomainNameHost.fromString(text);
				if (value.isPresent()) {
					result.add(value.get());
				}
			}

			return result;
		}

		public PbStore store() {
			// Builds a fresh immutable list on each call, so the result reflects the builder's
			// contents at that moment.
			return build().store();
		}

		@Override
		public InAddressOrDomainNameHost[] toArray() {
			return list.toArray(new InAddressOrDomainNameHost[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<InAddressOrDomainNameHost> collection) {
			super(collection);
		}

		private Builder(IceStunServerList source) {
			super(source);
		}

		@Override
		protected IceStunServerList.Builder copyOfImpl(List<InAddressOrDomainNameHost> list) {
			return copyOf(list);
		}

		@Override
		protected IceStunServerList copyToListImpl(ArrayList<InAddressOrDomainNameHost> list) {
			// Going through the outer copyOf means a builder with no entries builds the shared
			// empty instance.
			return IceStunServerList.copyOf(list);
		}
	}

	/**
	 * Backs getEmptyInstance and the empty case of the static copyOf.
	 */
	private static final IceStunServerList EMPTY_INSTANCE = new IceStunServerList(ImmutableList.of());

	private IceStunServerList(ImmutableList<InAddressOrDomainNameHost> list) {
		super(list);
	}

	@Override
	protected IceStunServerList copyOfImpl(List<InAddressOrDomainNameHost> list) {
		// Unlike the static copyOf, this always creates a new list, even for an empty input.
		return new IceStunServerList(ImmutableList.copyOf(list));
	}

	@Override
	protected IceStunServerList.Builder copyToBuilderImpl(ImmutableList<InAddressOrDomainNameHost> list) {
		return new Builder(list);
	}
}
