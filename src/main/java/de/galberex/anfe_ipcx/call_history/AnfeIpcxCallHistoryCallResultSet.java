/*
 * Holds an unmodifiable set of AnfeIpcxCallHistoryCallResult constants. It can be made from
 * explicit values, a collection, a comma-separated string or a PbStore array, and it can be
 * written back to a store or converted to the AnmMonitor result set. The nested Builder collects
 * values in an EnumSet, and its copyOfImpl passes them through the outer copyOf, which hands out
 * shared instances for the empty and full cases. Unknown names are dropped silently when parsing
 * or restoring, so bad input shrinks the set rather than raising an error.
 */
package de.galberex.anfe_ipcx.call_history;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.sets.PbBaseEnumSet;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResultSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * unmodifiable - Result property value set. Calls only.
 *
 */
public final class AnfeIpcxCallHistoryCallResultSet
	extends PbBaseEnumSet<
	AnfeIpcxCallHistoryCallResult,
	de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryCallResultSet.Builder,
	de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryCallResultSet> 
{
	/**
	 * Shared empty set returned by getEmptyInstance and by copyOf for an empty collection, so
	 * empty results never allocate a new object.
	 */
	private static final AnfeIpcxCallHistoryCallResultSet EMPTY_INSTANCE = new AnfeIpcxCallHistoryCallResultSet(Sets.immutableEnumSet(EnumSet.noneOf(AnfeIpcxCallHistoryCallResult.class)));
	/**
	 * Shared set holding every constant of AnfeIpcxCallHistoryCallResult; copyOf returns it
	 * whenever a collection's distinct element count matches the enum's constant count.
	 */
	private static final AnfeIpcxCallHistoryCallResultSet FULL_INSTANCE = new AnfeIpcxCallHistoryCallResultSet(Sets.immutableEnumSet(EnumSet.allOf(AnfeIpcxCallHistoryCallResult.class)));

	public static AnfeIpcxCallHistoryCallResultSet getEmptyInstance() { 
		return EMPTY_INSTANCE; 
	}

	public static AnfeIpcxCallHistoryCallResultSet getFullInstance() { 
		return FULL_INSTANCE; 
	}

	/**
	 * The separate value0 parameter makes at least one element mandatory at compile time;
	 * duplicates and ordering are resolved by the builder's enum set.
	 */
	public static AnfeIpcxCallHistoryCallResultSet of(
		final AnfeIpcxCallHistoryCallResult value0,
		final AnfeIpcxCallHistoryCallResult... other
	) 
	{
		return Builder.of(value0, other).build();
	}

	/**
	 * A store entry whose text names no known constant is skipped, so a store with unknown names
	 * restores to the subset that is known.
	 */
	public static AnfeIpcxCallHistoryCallResultSet restore(final PbStore store) 
	{
		return Builder.restore(store).build();
	}

	/**
	 * Creates an unmodifiable copy.
	 * 
	 * <p/>If the distinct count == {@link #getFullInstance()}.count then result is always full.
	 * <p/>If count == 0 then result is always empty.
	 * 
	 */
	public static AnfeIpcxCallHistoryCallResultSet copyOf(final Collection<AnfeIpcxCallHistoryCallResult> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) return getEmptyInstance();
		// A collection of enum constants with no duplicates that has as many elements as the enum
		// has constants must contain all of them, so the shared full instance can stand in for a
		// copy. A collection with duplicates could reach this size without being full, so the
		// size is taken after duplicates are removed.
		// Sets.immutableEnumSet keeps the enum's declaration order, not the order of the
		// collection, so store and toString output follows declaration order.
		final ImmutableSet<AnfeIpcxCallHistoryCallResult> copy = Sets.immutableEnumSet(collection);
		if (copy.size() == FULL_INSTANCE.size()) return getFullInstance();
		return new AnfeIpcxCallHistoryCallResultSet(copy);
	}

	public static PbOptional<AnfeIpcxCallHistoryCallResultSet> fromString(
		final PbOptional<String> string
	) {
		PbArguments.checkNotNull(string, "string");
		// An absent input gives an absent result rather than an empty set, so callers can tell a
		// missing value apart from an empty list.
		if (string.isPresent()) return PbOptional.of(AnfeIpcxCallHistoryCallResultSet.fromString(string.get()));
		return PbOptional.empty();
	}

	/**
	 * @param string Comma separated list.
	 * 
	 */
	public static AnfeIpcxCallHistoryCallResultSet fromString(final String string) {
		return Builder.fromString(string).build();
	}

	private AnfeIpcxCallHistoryCallResultSet(final ImmutableSet<AnfeIpcxCallHistoryCallResult> set) {
		super(set);
	}

	/**
	 * Writes an array store with one string per element in the set's iteration order;
	 * Builder.restore reads these strings back through the enum's fromString.
	 */
	public PbStore store() 
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxCallHistoryCallResult item : this) {
			storeBuilder.appendValue(item.toString());
		}
		return storeBuilder.build();
	}

	/**
	 * Each element is mapped by its own toXzwo and added to a fresh AnmMonitor builder, so the
	 * result does not share storage with this set.
	 */
	public AnmMonitorCallHistoryCallResultSet toXzwo()
	{
		final AnmMonitorCallHistoryCallResultSet.Builder builder = AnmMonitorCallHistoryCallResultSet.Builder.newInstance();
		for (final AnfeIpcxCallHistoryCallResult item : this) {
			builder.add(item.toXzwo());
		}
		return builder.build();
	}

	@Override
	public AnfeIpcxCallHistoryCallResult[] toArray()
	{
		// The array is sized to the set so that toArray fills it in place and returns exactly that
		// typed array.
		return this.set.toArray(new AnfeIpcxCallHistoryCallResult[size()]);
	}

	@Override
	public String toString() {
		// Joins elements with a bare comma and no spaces, which is the format fromString parses;
		// for example, a set of two elements gives "first,second".
		final Iterator<AnfeIpcxCallHistoryCallResult> it = set.iterator();
		if (!it.hasNext()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(it.next());
		while (it.hasNext()) {
			sb.append(',');
			sb.append(it.next());
		}
		return sb.toString();
	}

	/**
	 * Wraps the given set directly, without the empty or full substitution that copyOf applies.
	 */
	@Override
	protected AnfeIpcxCallHistoryCallResultSet copyOfImpl(final ImmutableSet<AnfeIpcxCallHistoryCallResult> set)
	{
		return new AnfeIpcxCallHistoryCallResultSet(set);
	}

	/**
	 * Lets the base class start a mutable builder that is seeded with this set's contents.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSet<AnfeIpcxCallHistoryCallResult> set)
	{
		return new Builder(set);
	}

	/**
	 * Mutable counterpart whose elements live in an EnumSet held by the base class; build produces
	 * an unmodifiable set.
	 */
	public static final class Builder
		extends PbBaseEnumSet.Builder<
		AnfeIpcxCallHistoryCallResult,
		AnfeIpcxCallHistoryCallResultSet,
		Builder>
	{
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<AnfeIpcxCallHistoryCallResult> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxCallHistoryCallResultSet source) {
			return new Builder(source);
		}

		public static Builder of(
			final AnfeIpcxCallHistoryCallResult value0,
			final AnfeIpcxCallHistoryCallResult... other
		) {
			return new Builder(value0, other);
		}

		public static Builder restore(final PbStore store) 
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Only each value's string is read; nesting inside the store is not inspected.
			for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
				final PbOptional<AnfeIpcxCallHistoryCallResult> result = AnfeIpcxCallHistoryCallResult.fromString(value.getValue());
				if (result.isPresent()) builder.add(result.get());
			}
			return builder;
		}

		public static PbOptional<Builder> fromString(
			final PbOptional<String> string
		) {
			PbArguments.checkNotNull(string, "string");
			if (string.isPresent()) return PbOptional.of(Builder.fromString(string.get()));
			return PbOptional.empty();
		}

		/**
		 * @param string Comma separated list.
		 * 
		 */
		public static Builder fromString(
			final String string
		) {
			final Builder builder = Builder.newInstance();
			// The whole string is trimmed before splitting and each piece is trimmed after, so
			// spaces around commas or at either end do not stop a name from matching.
			final String [] results = string.trim().split(",");
			for (final String result : results) {
				// The piece is wrapped in PbOptional to reach the optional-taking overload; a
				// piece that names no constant comes back absent and is left out.
				final PbOptional<AnfeIpcxCallHistoryCallResult> resultAsEnum = AnfeIpcxCallHistoryCallResult.fromString(PbOptional.of(result.trim())); 
				if (resultAsEnum.isPresent()) {
					builder.add(resultAsEnum.get());
				}
			}
			return builder;
		}

		private Builder() {
			super(AnfeIpcxCallHistoryCallResult.class);
		}

		private Builder(final Collection<AnfeIpcxCallHistoryCallResult> collection) {
			super(collection, AnfeIpcxCallHistoryCallResult.class);
		}

		private Builder(final AnfeIpcxCallHistoryCallResultSet source) {
			super(source, AnfeIpcxCallHistoryCallResult.class);
		}

		private Builder(
			final AnfeIpcxCallHistoryCallResult value0,
			final AnfeIpcxCallHistoryCallResult... other
		) {
			super(value0, other);
		}

		@Override
		public AnfeIpcxCallHistoryCallResult[] toArray()
		{
			return this.set.toArray(new AnfeIpcxCallHistoryCallResult[size()]);
		}

		@Override
		protected AnfeIpcxCallHistoryCallResultSet copyOfImpl(final EnumSet<AnfeIpcxCallHistoryCallResult> set) {
			return AnfeIpcxCallHistoryCallResultSet.copyOf(set);
		}
	}
}
