/*
 * Holds an immutable sorted set of LDAP login identifiers, ordered by the case-sensitive string
 * comparison in AuthenticationLoginId, with a mutable Builder for assembling one. Every factory
 * method returns the shared empty instance for empty input and otherwise wraps a Guava
 * ImmutableSortedSet. A set can be written to a PbStore as indexed values and read back through
 * Builder.restore, which rebuilds the identifiers from the stored strings. Both classes also offer
 * case-insensitive membership checks, which the sorted, case-sensitive lookup cannot answer.
 */
package de.galberex.anfe.user_management.ldap;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
* Collection of authentication login identifiers.
*/
public final class AuthenticationLoginIdSet
	extends PbBaseTreeSet<AuthenticationLoginId, AuthenticationLoginIdSet.Builder, AuthenticationLoginIdSet> {
	public static final class Builder
		extends PbBaseTreeSet.Builder<AuthenticationLoginId, AuthenticationLoginIdSet, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<AuthenticationLoginId> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final SortedSet<AuthenticationLoginId> source) {
			return new Builder(source);
		}

		public static Builder copyOf(final AuthenticationLoginIdSet source) {
			return new Builder(source);
		}

		/**
		* Restores a {@code Builder} from the {@code Store} (the opposite function to {@code AuthenticationLoginIdSet.store()}).
		* Values that are no valid login identifiers are skipped.
		*
		* @param store the store
		* @return the restored {@code Builder}
		*/
		public static AuthenticationLoginIdSet.Builder restore(final PbStore store) {
			// Each stored string goes through AuthenticationLoginId.fromString, so invalid strings
			// are dropped without error and duplicates collapse. For example, the values "alice",
			// "bad id" and "alice" yield one element, because the space fails isOk.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();

			for (final String loginIdStr : store.values()) {
				final PbOptional<AuthenticationLoginId> loginId = AuthenticationLoginId.fromString(loginIdStr);
				if (loginId.isPresent()) {
					builder.add(loginId.get());
				}
			}
			return builder;
		}

		private Builder() {}

		private Builder(final Collection<AuthenticationLoginId> collection) {
			super(collection);
		}

		private Builder(final SortedSet<AuthenticationLoginId> source) {
			super(source);
		}

		private Builder(final AuthenticationLoginIdSet source) {
			super(source);
		}

		/**
		 * Scans every element because the set's order is case-sensitive, so a sorted lookup for
		 * "alice" would miss "Alice"; the cost grows linearly with size.
		 */
		public boolean containsIgnoreCase(final AuthenticationLoginId loginId) {
			PbArguments.checkNotNull(loginId, "loginId");
			for (final AuthenticationLoginId element : this.set) {
				if (element.toString().equalsIgnoreCase(loginId.toString())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns true for an empty argument and stops at the first identifier that has no
		 * case-insensitive match.
		 */
		public boolean containsAllIgnoreCase(final AuthenticationLoginIdSet set) {
			PbArguments.checkNotNull(set, "set");
			for (final AuthenticationLoginId loginId : set) {
				if (!containsIgnoreCase(loginId)) {
					return false;
				}
			}
			return true;
		}

		/**
		* Creates a store from the {@code Builder}.
		*
		* @return the {@code Store}
		*/
		public PbStore store() {
			// Builds an immutable snapshot first, so the builder's store has the same sorted
			// layout as a built set's store.
			return build().store();
		}

		@Override
		public AuthenticationLoginId[] toArray() {
			return set.toArray(new AuthenticationLoginId[size()]);
		}

		@Override
		protected AuthenticationLoginIdSet copyOfImpl(final TreeSet<AuthenticationLoginId> set) {
			return AuthenticationLoginIdSet.copyOf(set);
		}
	}

	/**
	 * Shared by all factories for empty input, so two empty sets may be the same object.
	 */
	private static final AuthenticationLoginIdSet EMPTY_INSTANCE = new AuthenticationLoginIdSet(ImmutableSortedSet.of());

	public static AuthenticationLoginIdSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Duplicate values collapse into one element, and an empty array returns the shared empty
	 * instance.
	 */
	public static AuthenticationLoginIdSet newInstance(final AuthenticationLoginId... values) {
		PbArguments.checkNotNull(values, "values");
		if (values.length == 0) {
			return getEmptyInstance();
		}
		return new AuthenticationLoginIdSet(ImmutableSortedSet.copyOf(values));
	}

	public static AuthenticationLoginIdSet copyOf(final Collection<AuthenticationLoginId> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new AuthenticationLoginIdSet(ImmutableSortedSet.copyOf(collection));
	}

	public static AuthenticationLoginIdSet copyOf(final SortedSet<AuthenticationLoginId> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// Guava's copyOfSorted keeps the source set's comparator, so the result follows that
		// ordering rather than necessarily the natural one.
		return new AuthenticationLoginIdSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	/**
	* Restores a {@code AuthenticationLoginIdSet} from the {@code Store} (the opposite function to {@code AuthenticationLoginIdSet.store()}).
	*
	* @param store the store
	* @return the restored {@code AuthenticationLoginIdSet}
	*/
	public static AuthenticationLoginIdSet restore(final PbStore store) {
		// Delegates to the builder, so invalid stored values are skipped here too.
		return Builder.restore(store).build();
	}

	private AuthenticationLoginIdSet(final ImmutableSortedSet<AuthenticationLoginId> set) {
		super(set);
	}

	public boolean containsIgnoreCase(final AuthenticationLoginId loginId) {
		PbArguments.checkNotNull(loginId, "loginId");
		for (final AuthenticationLoginId element : this.set) {
			if (element.toString().equalsIgnoreCase(loginId.toString())) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAllIgnoreCase(final AuthenticationLoginIdSet set) {
		PbArguments.checkNotNull(set, "set");
		for (final AuthenticationLoginId loginId : set) {
			if (!containsIgnoreCase(loginId)) {
				return false;
			}
		}
		return true;
	}

	/**
	* Creates a store from the {@code AuthenticationLoginIdSet}.
	*
	* @return the {@code Store}
	*/
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final AuthenticationLoginId loginId : this.set) {
			// Writes the identifiers in ascending order at indices 0 to size minus one and passes
			// the total count with each index. Three identifiers, for example, go to indices 0, 1
			// and 2, each with size 3.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), loginId);
		}
		return storeBuilder.build();
	}

	@Override
	public AuthenticationLoginId[] toArray() {
		return set.toArray(new AuthenticationLoginId[set.size()]);
	}

	@Override
	public String toString() {
		// Builds a complete store on every call.
		return store().toString();
	}

	@Override
	protected AuthenticationLoginIdSet copyOfImpl(final ImmutableSortedSet<AuthenticationLoginId> set) {
		return new AuthenticationLoginIdSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<AuthenticationLoginId> set) {
		return new Builder(set);
	}
}
