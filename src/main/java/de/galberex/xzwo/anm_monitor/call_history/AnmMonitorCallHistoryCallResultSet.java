/*
 * Keeps a set of call results as an immutable enum set, built through a mutable Builder and
 * converted to and from a comma-separated text of the results' stored names. Creation paths that
 * go through copyOf hand back shared objects: the empty instance for an empty collection and the
 * full instance whenever every result is present. copyOfImpl and the private constructor always
 * make a new object, so identity with the shared instances holds only for sets made through
 * copyOf.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * Immutable set of call results, with shared instances for the empty and the full set.
 */
public final class AnmMonitorCallHistoryCallResultSet extends PbBaseEnumSet<AnmMonitorCallHistoryCallResult, AnmMonitorCallHistoryCallResultSet.Builder, AnmMonitorCallHistoryCallResultSet> {
	
	/**
	 * Both shared instances are created when the class loads, from an empty and from a complete
	 * EnumSet.
	 */
	private static final AnmMonitorCallHistoryCallResultSet EMPTY_INSTANCE = new AnmMonitorCallHistoryCallResultSet(Sets.immutableEnumSet(EnumSet.<AnmMonitorCallHistoryCallResult> noneOf(AnmMonitorCallHistoryCallResult.class)));
	private static final AnmMonitorCallHistoryCallResultSet FULL_INSTANCE = new AnmMonitorCallHistoryCallResultSet(Sets.immutableEnumSet(EnumSet.<AnmMonitorCallHistoryCallResult> allOf(AnmMonitorCallHistoryCallResult.class)));
	
	public static AnmMonitorCallHistoryCallResultSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnmMonitorCallHistoryCallResultSet getFullInstance() {
		return FULL_INSTANCE;
	}
	
	/**
	 * Goes through the builder, whose copyOfImpl hands the collected results to copyOf.
	 */
	public static AnmMonitorCallHistoryCallResultSet of(AnmMonitorCallHistoryCallResult value0, AnmMonitorCallHistoryCallResult... other) {
		return AnmMonitorCallHistoryCallResultSet.Builder.of(value0, other).build();
	}
	
	/**
	 * Given BUSY twice, the enum set holds one element, so its size is 1 and a new set is made,
	 * not the full instance.
	 */
	public static AnmMonitorCallHistoryCallResultSet copyOf(Collection<AnmMonitorCallHistoryCallResult> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		// duplicates in the collection must not count towards the full set
		ImmutableSet<AnmMonitorCallHistoryCallResult> set = Sets.immutableEnumSet(collection);
		
		// Any set holding every result returns the shared full instance, so identity comparison
		// against getFullInstance works for such sets.
		if (set.size() == FULL_INSTANCE.size()) {
			return getFullInstance();
		}
		
		// Partial sets are new objects each time, so two equal partial sets must be compared with
		// equals, not identity.
		return new AnmMonitorCallHistoryCallResultSet(set);
	}
	
	/**
	 * Absent text gives empty; present text always gives a set, and a blank text parses to an
	 * empty set.
	 */
	public static PbOptional<AnmMonitorCallHistoryCallResultSet> fromString(PbOptional<String> string) {
		PbArguments.checkNotNull(string, "string");
		
		if (string.isPresent()) {
			return PbOptional.of(fromString(string.get()));
		}
		
		return PbOptional.empty();
	}
	
	public static AnmMonitorCallHistoryCallResultSet fromString(String string) {
		return AnmMonitorCallHistoryCallResultSet.Builder.fromString(string).build();
	}
	
	private AnmMonitorCallHistoryCallResultSet(ImmutableSet<AnmMonitorCallHistoryCallResult> set) {
		super(set);
	}
	
	@Override
	public AnmMonitorCallHistoryCallResult[] toArray() {
		return this.set.toArray(new AnmMonitorCallHistoryCallResult[this.size()]);
	}
	
	/**
	 * Comma-separated result names with no spaces, in enum order, for example
	 * "busy,noAnswer"; Builder.fromString reads this form back.
	 */
	@Override
	public String toString() {
		Iterator<AnmMonitorCallHistoryCallResult> it = this.set.iterator();
		// An empty set prints as the empty string, which Builder.fromString reads back as an empty
		// set.
		if (!it.hasNext()) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		// The first name goes in without a comma and each later one is preceded by one, so ERROR
		// and BUSY print as error,busy because ERROR is declared first.
		sb.append(it.next());
		
		while (it.hasNext()) {
			sb.append(',');
			sb.append(it.next());
		}
		
		return sb.toString();
	}
	
	/**
	 * Makes a new object directly, bypassing the shared empty and full instances.
	 */
	@Override
	protected AnmMonitorCallHistoryCallResultSet copyOfImpl(ImmutableSet<AnmMonitorCallHistoryCallResult> set) {
		return new AnmMonitorCallHistoryCallResultSet(set);
	}
	
	@Override
	protected AnmMonitorCallHistoryCallResultSet.Builder copyToBuilderImpl(ImmutableSet<AnmMonitorCallHistoryCallResult> set) {
		return new AnmMonitorCallHistoryCallResultSet.Builder(set);
	}
	
	/**
	 * Mutable builder over an EnumSet of results, so adding a result twice keeps it once.
	 */
	public static final class Builder extends PbBaseEnumSet.Builder<AnmMonitorCallHistoryCallResult, AnmMonitorCallHistoryCallResultSet, AnmMonitorCallHistoryCallResultSet.Builder> {
		
		public static AnmMonitorCallHistoryCallResultSet.Builder newInstance() {
			return new AnmMonitorCallHistoryCallResultSet.Builder();
		}
		
		public static AnmMonitorCallHistoryCallResultSet.Builder copyOf(Collection<AnmMonitorCallHistoryCallResult> collection) {
			return new AnmMonitorCallHistoryCallResultSet.Builder(collection);
		}
		
		public static AnmMonitorCallHistoryCallResultSet.Builder copyOf(AnmMonitorCallHistoryCallResultSet source) {
			return new AnmMonitorCallHistoryCallResultSet.Builder(source);
		}
		
		public static AnmMonitorCallHistoryCallResultSet.Builder of(AnmMonitorCallHistoryCallResult value0, AnmMonitorCallHistoryCallResult... other) {
			return new AnmMonitorCallHistoryCallResultSet.Builder(value0, other);
		}
		
		/**
		 * Absent text gives empty; present text gives a builder even when no name in it is known.
		 */
		public static PbOptional<AnmMonitorCallHistoryCallResultSet.Builder> fromString(PbOptional<String> string) {
			PbArguments.checkNotNull(string, "string");
			
			if (string.isPresent()) {
				return PbOptional.of(fromString(string.get()));
			}
			
			return PbOptional.empty();
		}
		
		public static AnmMonitorCallHistoryCallResultSet.Builder fromString(String string) {
			AnmMonitorCallHistoryCallResultSet.Builder builder = AnmMonitorCallHistoryCallResultSet.Builder.newInstance();
			
			// Whitespace around each name is trimmed and unknown or empty names are ignored, so
			// "busy, bogus ," gives just BUSY and a blank string gives an empty set.
			for (String type: string.trim().split(",")) {
				// Pieces are matched against the stored names, for example noAnswer, as
				// AnmMonitorCallHistoryCallResult.toString writes them, so toString output parses
				// back to the same set.
				PbOptional<AnmMonitorCallHistoryCallResult> typeAsEnum = AnmMonitorCallHistoryCallResult.fromString(PbOptional.of(type.trim()));
				if (typeAsEnum.isPresent()) {
					builder.add(typeAsEnum.get());
				}
			}
			
			return builder;
		}
		
		/**
		 * Passes the enum class to the base builder so it can start from an empty set of this
		 * type.
		 */
		private Builder() {
			super(AnmMonitorCallHistoryCallResult.class);
		}
		
		private Builder(Collection<AnmMonitorCallHistoryCallResult> collection) {
			super(collection, AnmMonitorCallHistoryCallResult.class);
		}
		
		private Builder(AnmMonitorCallHistoryCallResultSet source) {
			super(source, AnmMonitorCallHistoryCallResult.class);
		}
		
		private Builder(AnmMonitorCallHistoryCallResult value0, AnmMonitorCallHistoryCallResult... other) {
			super(value0, other);
		}
		
		@Override
		public AnmMonitorCallHistoryCallResult[] toArray() {
			return this.set.toArray(new AnmMonitorCallHistoryCallResult[this.size()]);
		}
		
		/**
		 * Routes through copyOf, so a builder holding no result or every result builds the shared
		 * empty or full instance.
		 */
		@Override
		protected AnmMonitorCallHistoryCallResultSet copyOfImpl(EnumSet<AnmMonitorCallHistoryCallResult> set) {
			return AnmMonitorCallHistoryCallResultSet.copyOf(set);
		}
		
	}
	
}
