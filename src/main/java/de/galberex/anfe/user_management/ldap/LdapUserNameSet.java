/*
 * An immutable, sorted set of LdapUserName values backed by a Guava ImmutableSortedSet, with a
 * TreeSet-backed Builder for edits. The factories return the shared empty instance for empty
 * input, and Builder.build goes through copyOf, so it does the same. store() writes the names in
 * sorted order under index addresses, and Builder.restore reads every value of a store back,
 * skipping strings that LdapUserName.fromString does not accept. Case-insensitive checks compare
 * toString forms by linear scan, while contains uses the names' natural ordering.
 */
package de.galberex.anfe.user_management.ldap;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class LdapUserNameSet implements Iterable<LdapUserName> {

	public static LdapUserNameSet getEmptyInstance() {

		return EMPTY_INSTANCE;

	}

	public static LdapUserNameSet newInstance(final LdapUserName... names) {

		PbArguments.checkNotNull(names, "names");

		if (names.length == 0) {

			return getEmptyInstance();

		}

		// Sorts by natural ordering and drops duplicates; Guava throws NullPointerException for a
		// null element.
		return new LdapUserNameSet(ImmutableSortedSet.copyOf(names));

	}

	public static LdapUserNameSet copyOf(final Iterable<LdapUserName> names) {

		PbArguments.checkNotNull(names, "names");

		final ImmutableSortedSet<LdapUserName> immutableSortedSet = ImmutableSortedSet.copyOf(names);

		if (immutableSortedSet.isEmpty()) {

			return getEmptyInstance();

		}

		return new LdapUserNameSet(immutableSortedSet);

	}

	/**
	 * Checks isEmpty before copying so the shared empty instance is reused; a Collection argument
	 * selects this overload over the Iterable one.
	 */
	public static LdapUserNameSet copyOf(final Collection<LdapUserName> names) {

		PbArguments.checkNotNull(names, "names");

		if (names.isEmpty()) {

			return getEmptyInstance();

		}

		return new LdapUserNameSet(ImmutableSortedSet.copyOf(names));

	}

	public static LdapUserNameSet restore(final PbStore store) {

		return Builder.restore(store).build();

	}

	private static final LdapUserNameSet EMPTY_INSTANCE = new LdapUserNameSet(ImmutableSortedSet.of());

	private final ImmutableSortedSet<LdapUserName> names;

	private LdapUserNameSet(final ImmutableSortedSet<LdapUserName> names) {

		PbArguments.checkNotNull(names, "names");

		this.names = names; // already immutable

	}

	public boolean isEmpty() {

		return names.isEmpty();

	}

	public int size() {

		return names.size();

	}

	public boolean contains(final LdapUserName name) {

		return names.contains(name);

	}

	/**
	 * Runs in linear time. A null name throws from toString only when the set is non-empty; on an
	 * empty set it returns false.
	 */
	public boolean containsIgnoreCase(final LdapUserName name) {

		for (final LdapUserName element : names) {

			if (element.toString().equalsIgnoreCase(name.toString())) {

				return true;

			}

		}

		return false;

	}

	public boolean containsAll(final LdapUserNameSet set) {

		PbArguments.checkNotNull(set, "set");

		return names.containsAll(set.names);

	}

	/**
	 * Scans this set once for each name in the argument. An empty argument returns true.
	 */
	public boolean containsAllIgnoreCase(final LdapUserNameSet set) {

		PbArguments.checkNotNull(set, "set");

		for (final LdapUserName name : set) {

			if (!containsIgnoreCase(name)) {

				return false;

			}

		}

		return true;

	}

	/**
	 * first and last follow the SortedSet contract and throw NoSuchElementException on an empty
	 * set.
	 */
	public LdapUserName first() {

		return names.first();

	}

	public LdapUserName last() {

		return names.last();

	}

	@Override
	public Iterator<LdapUserName> iterator() {

		return names.iterator();

	}

	/**
	 * The range includes fromElement and excludes toElement. Guava throws IllegalArgumentException
	 * when fromElement sorts after toElement.
	 */
	public LdapUserNameSet subSet(final LdapUserName fromElement, final LdapUserName toElement) {

		return copyOf(names.subSet(fromElement, toElement));

	}

	public LdapUserName[] toArray() {

		return names.toArray(new LdapUserName[size()]);

	}

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		for (final LdapUserName name : names) {

			// Addresses are derived from each name's position and the total size, so three names
			// get indices 0, 1 and 2 in sorted order.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);

		}

		return storeBuilder.build();

	}

	public Builder newBuilder() {

		return Builder.copyOf(this);

	}

	@Override
	public int hashCode() {

		return names.hashCode();

	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		}

		if (!(obj instanceof LdapUserNameSet)) {

			return false;

		}

		final LdapUserNameSet other = (LdapUserNameSet) obj;

		if (!names.equals(other.names)) {

			return false;

		}

		return true;

	}

	@Override
	public String toString() {

		return store().toString();

	}

	public static final class Builder {

		public static Builder newInstance() {

			return new Builder();

		}

		public static Builder copyOf(final Iterable<? extends LdapUserName> names) {

			return new Builder(names);

		}

		public static Builder copyOf(final Collection<? extends LdapUserName> names) {

			return new Builder(names);

		}

		public static Builder copyOf(final LdapUserNameSet source) {

			return new Builder(source);

		}

		/**
		 * Reads every value in the store regardless of its address; names that appear more than
		 * once collapse into one entry.
		 */
		public static Builder restore(final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final String name : store.values()) {

				final PbOptional<LdapUserName> userName = LdapUserName.fromString(name);

				if (userName.isPresent()) {

					builder.add(userName.get());

				}

			}

			return builder;

		}

		private final SortedSet<LdapUserName> names;

		private Builder() {

			names = new TreeSet<>();

		}

		/**
		 * Checks each element and names its position in the message, for example names[2]. The
		 * Collection overload skips these checks and relies on TreeSet, which throws
		 * NullPointerException on a null under natural ordering.
		 */
		private Builder(final Iterable<? extends LdapUserName> names) {

			PbArguments.checkNotNull(names, "names");

			this.names = new TreeSet<>();

			int i = 0;

			for (final LdapUserName name : names) {

				PbArguments.checkNotNull(name, "names[" + i + ']');

				this.names.add(name);

				i++;

			}

		}

		private Builder(final Collection<? extends LdapUserName> names) {

			PbArguments.checkNotNull(names, "names");

			this.names = new TreeSet<>(names);

		}

		private Builder(final LdapUserNameSet source) {

			PbArguments.checkNotNull(source, "source");

			// we need a mutable set and therefore copy into a TreeSet from ImmutableSortedSet
			names = new TreeSet<>(source.names);

		}

		public int size() {

			return names.size();

		}

		public boolean isEmpty() {

			return names.isEmpty();

		}

		public boolean contains(final LdapUserName name) {

			PbArguments.checkNotNull(name, "name");

			return names.contains(name);

		}

		/**
		 * The same linear, case-insensitive scan as the outer set, run over the builder's current
		 * contents.
		 */
		public boolean containsIgnoreCase(final LdapUserName name) {

			for (final LdapUserName element : names) {

				if (element.toString().equalsIgnoreCase(name.toString())) {

					return true;

				}

			}

			return false;

		}

		public boolean containsAll(final LdapUserNameSet set) {

			PbArguments.checkNotNull(set, "set");

			return names.containsAll(set.names);

		}

		public boolean containsAllIgnoreCase(final LdapUserNameSet set) {

			PbArguments.checkNotNull(set, "set");

			for (final LdapUserName name : set) {

				if (!containsIgnoreCase(name)) {

					return false;

				}

			}

			return true;

		}

		public boolean add(final LdapUserName name) {

			PbArguments.checkNotNull(name, "name");

			return names.add(name);

		}

		public boolean addAll(final LdapUserNameSet set) {

			PbArguments.checkNotNull(set, "set");

			return names.addAll(set.names);

		}

		public boolean remove(final LdapUserName name) {

			PbArguments.checkNotNull(name, "name");

			return names.remove(name);

		}

		public boolean removeAll(final LdapUserNameSet set) {

			PbArguments.checkNotNull(set, "set");

			return names.removeAll(set.names);

		}

		public boolean retainAll(final LdapUserNameSet set) {

			PbArguments.checkNotNull(set, "set");

			return names.retainAll(set.names);

		}

		public void clear() {

			names.clear();

		}

		public LdapUserName first() {

			return names.first();

		}

		public LdapUserName last() {

			return names.last();

		}

		public Iterator<LdapUserName> iterator() {

			return names.iterator();

		}

		public LdapUserName[] toArray() {

			return names.toArray(new LdapUserName[size()]);

		}

		public LdapUserNameSet build() {

			// Copies the names, so later edits to the builder do not reach the built set, and an
			// empty builder returns the shared empty instance.
			return LdapUserNameSet.copyOf(names);

		}

		@Override
		public String toString() {

			return build().toString();

		}

	}

}
