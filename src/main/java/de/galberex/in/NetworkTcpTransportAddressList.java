/*
 * Holds an immutable, ordered list of TCP transport addresses backed by a Guava ImmutableList,
 * with a mutable Builder for edits and a PbStore array form for persistence. Instances come only
 * from copyOf, restore or Builder.build, and every path that ends with zero addresses returns the
 * one shared empty instance. A Builder copies its starting contents into its own ArrayList, and
 * build() copies them again into an ImmutableList, so later builder edits never reach a built
 * list. restore reads each array item through NetworkTcpTransportAddress.restore and drops items
 * that fail, so a restored list can be shorter than what was stored. Equality and hashing depend
 * only on the addresses and their order.
 */
package de.galberex.in;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.network.NetworkTcpTransportAddress;

/**
 * Immutable data structure that represents an ordered list of network TCP transport addresses.
 *
 */
public final class NetworkTcpTransportAddressList implements Iterable<NetworkTcpTransportAddress> {

	/**
	 * Shared instance that copyOf returns for every empty input, so empty results need no new
	 * object.
	 */
	private final static NetworkTcpTransportAddressList EMPTY_INSTANCE = new NetworkTcpTransportAddressList(ImmutableList.of());

	public static NetworkTcpTransportAddressList getEmptyInstance() {

		return EMPTY_INSTANCE;

	}

	/**
	 * Checks for null, then maps an empty input to the shared instance. Otherwise
	 * ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not show
	 * through, and a null element makes it throw NullPointerException.
	 */
	public static NetworkTcpTransportAddressList copyOf(final List<NetworkTcpTransportAddress> addresses) {

		PbArguments.checkNotNull(addresses, "addresses");

		if (addresses.isEmpty()) {

			return getEmptyInstance();

		}
		else {

			return new NetworkTcpTransportAddressList(ImmutableList.copyOf(addresses));

		}

	}

	/**
	 * Delegates to Builder.restore, so invalid items are skipped instead of failing the whole
	 * call; an array holding only bad items yields the empty instance.
	 */
	public static NetworkTcpTransportAddressList restore(final PbStore store) {

		return Builder.restore(store).build();

	}

	private final ImmutableList<NetworkTcpTransportAddress> addresses;
	/**
	 * Cached hash code where 0 means not yet computed, so a list whose real hash is 0 is
	 * recomputed on each call.
	 */
	private int hash;

	private NetworkTcpTransportAddressList(final ImmutableList<NetworkTcpTransportAddress> addresses) {

		PbArguments.checkNotNull(addresses, "addresses");

		this.addresses = addresses;

	}

	public boolean isEmpty() {

		return this.addresses.isEmpty();

	}

	public int size() {

		return this.addresses.size();

	}

	public List<NetworkTcpTransportAddress> asList() {

		// Returns the backing ImmutableList itself; its mutators throw
		// UnsupportedOperationException, so callers cannot change this list through it.
		return this.addresses;

	}

	public boolean contains(final NetworkTcpTransportAddress address) {

		return this.addresses.contains(address);

	}

	public boolean containsAll(final NetworkTcpTransportAddressList list) {

		PbArguments.checkNotNull(list, "list");

		// Ignores order and counts: a list [a] containsAll [a, a] is true.
		return this.addresses.containsAll(list.addresses);

	}

	/**
	 * Returns the first match when an address occurs more than once, and -1 when it is absent.
	 */
	public int indexOf(final NetworkTcpTransportAddress address) {

		PbArguments.checkNotNull(address, "address");

		return this.addresses.indexOf(address);

	}

	public int lastIndexOf(final NetworkTcpTransportAddress address) {

		PbArguments.checkNotNull(address, "address");

		return this.addresses.lastIndexOf(address);

	}

	public NetworkTcpTransportAddress get(final int index) {

		return this.addresses.get(index);

	}

	@Override
	public Iterator<NetworkTcpTransportAddress> iterator() {

		return this.addresses.iterator();

	}

	public ListIterator<NetworkTcpTransportAddress> listIterator() {

		return this.addresses.listIterator();

	}

	public ListIterator<NetworkTcpTransportAddress> listIterator(final int index) {

		return this.addresses.listIterator(index);

	}

	public NetworkTcpTransportAddressList reverse() {

		// Wraps the reversed order into a new list through copyOf, so reversing an empty list
		// returns the shared empty instance.
		return NetworkTcpTransportAddressList.copyOf(this.addresses.reverse());

	}

	/**
	 * Follows List.subList bounds, with fromIndex inclusive and toIndex exclusive; equal indices
	 * give the shared empty instance, and indices out of range throw IndexOutOfBoundsException.
	 */
	public NetworkTcpTransportAddressList subList(final int fromIndex, final int toIndex) {

		// Ok to use copyOf() because new list is immutable.
		return NetworkTcpTransportAddressList.copyOf(this.addresses.subList(fromIndex, toIndex));

	}

	public NetworkTcpTransportAddress[] toArray() {

		// Sizes the array exactly to size(), so toArray fills it without allocating another; each
		// call returns a fresh array the caller may change.
		return this.addresses.toArray(new NetworkTcpTransportAddress[this.size()]);

	}

	/**
	 * Writes each address as its own store into an array store; restore() reads the items back
	 * in the same order, so the order survives a round trip.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final NetworkTcpTransportAddress address : this.addresses) {

			storeBuilder.appendStore(address.store());

		}

		return storeBuilder.build();

	}

	public Builder newBuilder() {

		// The builder starts with a copy of these addresses, so edits to it leave this list
		// unchanged.
		return Builder.copyOf(this);

	}

	@Override
	public int hashCode() {

		// Computed lazily from ImmutableList.hashCode, which follows the List contract, so order
		// matters: [a, b] and [b, a] usually hash differently.
		int result = this.hash;

		if (result == 0) {

			result = this.addresses.hashCode();

			this.hash = result;

		}

		return result;

	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		}

		if (!(obj instanceof NetworkTcpTransportAddressList)) {

			return false;

		}

		final NetworkTcpTransportAddressList other = (NetworkTcpTransportAddressList) obj;

		// Shortcut: if both hashes are cached and differ, the lists cannot be equal. A 0 on either
		// side means not yet computed, so the check is skipped.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {

			return false;

		}

		// Compares element by element in order, so [a, b] and [b, a] are not equal.
		if (!this.addresses.equals(other.addresses)) {

			return false;

		}

		return true;

	}

	@Override
	public String toString() {

		// Renders through store(), so the text shows each address in its stored form.
		return this.store().toString();

	}

	/**
	 * Mutable counterpart backed by an ArrayList; the single-address add, set, contains, indexOf
	 * and remove methods reject a null address through PbArguments.checkNotNull.
	 */
	public static final class Builder implements Iterable<NetworkTcpTransportAddress> {

		public static Builder newInstance() {

			return new Builder();

		}

		public static Builder newInstance(final int initialCapacity) {

			return new Builder(initialCapacity);

		}

		public static Builder copyOf(final Collection<? extends NetworkTcpTransportAddress> addresses) {

			return new Builder(addresses);

		}

		public static Builder copyOf(final NetworkTcpTransportAddressList source) {

			return new Builder(source);

		}

		/**
		 * Presizes the list from store.length(), then restores each nested store in order. An item
		 * that throws PbRestorationException is dropped and the loop continues, so the remaining
		 * items keep their relative order.
		 */
		public static Builder restore(final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance(store.length());

			for (final PbStore address : store.stores()) {

				try {

					builder.add(NetworkTcpTransportAddress.restore(address));

				}
				catch (final PbRestorationException ignored) {

					// Ignore invalid store item.

				}

			}

			return builder;

		}

		/**
		 * Owned by this builder; iterators handed out come from this ArrayList, so removing
		 * through them changes the builder.
		 */
		private final List<NetworkTcpTransportAddress> addresses;

		private Builder() {

			this.addresses = new ArrayList<>();

		}

		private Builder(final int initialCapacity) {

			this.addresses = new ArrayList<>(initialCapacity);

		}

		private Builder(final Collection<? extends NetworkTcpTransportAddress> addresses) {

			PbArguments.checkNotNull(addresses, "addresses");

			this.addresses = new ArrayList<>(addresses);

		}

		private Builder(final NetworkTcpTransportAddressList source) {

			PbArguments.checkNotNull(source, "source");

			this.addresses = new ArrayList<>(source.addresses);

		}

		public int size() {

			return this.addresses.size();

		}

		public boolean isEmpty() {

			return this.addresses.isEmpty();

		}

		public boolean contains(final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.contains(address);

		}

		public boolean containsAll(final NetworkTcpTransportAddressList list) {

			PbArguments.checkNotNull(list, "list");

			return this.addresses.containsAll(list.addresses);

		}

		public boolean add(final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.add(address);

		}

		public void add(final int index, final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			this.addresses.add(index, address);

		}

		public boolean addAll(final NetworkTcpTransportAddressList list) {

			PbArguments.checkNotNull(list, "list");

			return this.addresses.addAll(list.addresses);

		}

		public boolean addAll(final Builder builder) {

			PbArguments.checkNotNull(builder, "builder");

			return this.addresses.addAll(builder.addresses);

		}

		public boolean addAll(final Collection<NetworkTcpTransportAddress> addresses) {

			PbArguments.checkNotNull(addresses, "addresses");

			return this.addresses.addAll(addresses);

		}

		public boolean addAll(final int index, final NetworkTcpTransportAddressList list) {

			PbArguments.checkNotNull(list, "list");

			return this.addresses.addAll(index, list.addresses);

		}

		public boolean addAll(final int index, final Builder builder) {

			PbArguments.checkNotNull(builder, "builder");

			return this.addresses.addAll(index, builder.addresses);

		}

		public boolean addAll(final int index, final Collection<NetworkTcpTransportAddress> addresses) {

			PbArguments.checkNotNull(addresses, "addresses");

			return this.addresses.addAll(index, addresses);

		}

		public boolean remove(final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.remove(address);

		}

		/**
		 * An index outside 0 to size-1 throws IndexOutOfBoundsException from ArrayList instead of
		 * producing an empty optional.
		 */
		public PbOptional<NetworkTcpTransportAddress> remove(final int index) {

			return PbOptional.ofNullable(this.addresses.remove(index));

		}

		public boolean removeAll(final NetworkTcpTransportAddressList list) {

			PbArguments.checkNotNull(list, "list");

			// Removes every occurrence of each listed address: a builder [a, a, b] after removeAll
			// [a] holds [b].
			return this.addresses.removeAll(list.addresses);

		}

		public boolean removeAll(final Builder builder) {

			PbArguments.checkNotNull(builder, "builder");

			return this.addresses.removeAll(builder.addresses);

		}

		public boolean removeAll(final Collection<NetworkTcpTransportAddress> addresses) {

			PbArguments.checkNotNull(addresses, "addresses");

			return this.addresses.removeAll(addresses);

		}

		public boolean retainAll(final NetworkTcpTransportAddressList list) {

			PbArguments.checkNotNull(list, "list");

			// Keeps only elements present in the argument, preserving this builder's order and
			// duplicates: [a, b, a] retainAll [a] gives [a, a].
			return this.addresses.retainAll(list.addresses);

		}

		public boolean retainAll(final Builder builder) {

			PbArguments.checkNotNull(builder, "builder");

			return this.addresses.retainAll(builder.addresses);

		}

		public boolean retainAll(final Collection<NetworkTcpTransportAddress> addresses) {

			PbArguments.checkNotNull(addresses, "addresses");

			return this.addresses.retainAll(addresses);

		}

		public void clear() {

			this.addresses.clear();

		}

		public NetworkTcpTransportAddress get(final int index) {

			return this.addresses.get(index);

		}

		public NetworkTcpTransportAddress set(final int index, final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.set(index, address);

		}

		public int indexOf(final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.indexOf(address);

		}

		public int lastIndexOf(final NetworkTcpTransportAddress address) {

			PbArguments.checkNotNull(address, "address");

			return this.addresses.lastIndexOf(address);

		}

		@Override
		public Iterator<NetworkTcpTransportAddress> iterator() {

			return this.addresses.iterator();

		}

		public ListIterator<NetworkTcpTransportAddress> listIterator() {

			return this.addresses.listIterator();

		}

		public ListIterator<NetworkTcpTransportAddress> listIterator(final int index) {

			return this.addresses.listIterator(index);

		}

		public Builder subList(final int fromIndex, final int toIndex) {

			// ArrayList.subList is a view, but the Builder constructor copies it, so the new
			// builder is independent of this one.
			return new Builder(this.addresses.subList(fromIndex, toIndex));

		}

		public NetworkTcpTransportAddress[] toArray() {

			return this.addresses.toArray(new NetworkTcpTransportAddress[this.size()]);

		}

		public NetworkTcpTransportAddressList build() {

			// Takes a snapshot through copyOf; the builder stays usable, and later edits do not
			// change the returned list.
			return NetworkTcpTransportAddressList.copyOf(this.addresses);

		}

		public PbStore store() {

			return this.build().store();

		}

		@Override
		public int hashCode() {

			// Builds a list on each call so the hash agrees with equals; the cost is a full copy,
			// and the value changes whenever the contents change.
			return this.build().hashCode();

		}

		@Override
		public boolean equals(final Object obj) {

			if (this == obj) {

				return true;

			}

			if (!(obj instanceof Builder)) {

				return false;

			}

			final Builder other = (Builder) obj;

			// Compares built snapshots, so two builders holding the same addresses in the same
			// order are equal; a builder never equals a NetworkTcpTransportAddressList, since the
			// type check fails.
			return this.build().equals(other.build());

		}

		@Override
		public String toString() {

			return this.build().toString();

		}

	}

}
