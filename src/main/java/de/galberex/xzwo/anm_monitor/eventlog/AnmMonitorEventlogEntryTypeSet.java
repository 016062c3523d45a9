/*
 * Holds an immutable set of event log entry types on top of PbBaseEnumSet and converts it to and
 * from comma-separated text. copyOf hands out one shared empty instance and one shared full
 * instance whenever it sees no types or all of them. The Builder's copyOfImpl routes through
 * copyOf, so built sets share those instances too. Builder.fromString parses the text, the set's
 * fromString variants build from that, and toString writes the same format back.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

public final class AnmMonitorEventlogEntryTypeSet extends PbBaseEnumSet<AnmMonitorEventlogEntryType, AnmMonitorEventlogEntryTypeSet.Builder, AnmMonitorEventlogEntryTypeSet> {
	
	/**
	 * Singletons for no types and for all types; copyOf compares against FULL_INSTANCE's size to
	 * detect the full case.
	 */
	private static final AnmMonitorEventlogEntryTypeSet EMPTY_INSTANCE = new AnmMonitorEventlogEntryTypeSet(Sets.immutableEnumSet(EnumSet.<AnmMonitorEventlogEntryType> noneOf(AnmMonitorEventlogEntryType.class)));
	private static final AnmMonitorEventlogEntryTypeSet FULL_INSTANCE = new AnmMonitorEventlogEntryTypeSet(Sets.immutableEnumSet(EnumSet.<AnmMonitorEventlogEntryType> allOf(AnmMonitorEventlogEntryType.class)));
	
	public static AnmMonitorEventlogEntryTypeSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnmMonitorEventlogEntryTypeSet getFullInstance() {
		return FULL_INSTANCE;
	}
	
	/**
	 * value0 is separate from the varargs so at least one type must be passed.
	 */
	public static AnmMonitorEventlogEntryTypeSet of(AnmMonitorEventlogEntryType value0, AnmMonitorEventlogEntryType... other) {
		return AnmMonitorEventlogEntryTypeSet.Builder.of(value0, other).build();
	}
	
	public static AnmMonitorEventlogEntryTypeSet copyOf(Collection<AnmMonitorEventlogEntryType> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		// duplicates in the collection must not count towards the full set
		ImmutableSet<AnmMonitorEventlogEntryType> set = Sets.immutableEnumSet(collection);
		
		// With three types defined, a collection holding all three distinct values returns the
		// shared full instance rather than a new set.
		if (set.size() == FULL_INSTANCE.size()) {
			return getFullInstance();
		}
		
		return new AnmMonitorEventlogEntryTypeSet(set);
	}
	
	/**
	 * An absent string gives an absent result; a present one is always parsed and wrapped, even
	 * when no piece matches a type.
	 */
	public static PbOptional<AnmMonitorEventlogEntryTypeSet> fromString(PbOptional<String> string) {
		PbArguments.checkNotNull(string, "string");
		
		if (string.isPresent()) {
			return PbOptional.of(fromString(string.get()));
		}
		
		return PbOptional.empty();
	}
	
	public static AnmMonitorEventlogEntryTypeSet fromString(String string) {
		return AnmMonitorEventlogEntryTypeSet.Builder.fromString(string).build();
	}
	
	private AnmMonitorEventlogEntryTypeSet(ImmutableSet<AnmMonitorEventlogEntryType> set) {
		super(set);
	}
	
	@Override
	public AnmMonitorEventlogEntryType[] toArray() {
		return this.set.toArray(new AnmMonitorEventlogEntryType[this.size()]);
	}
	
	@Override
	public String toString() {
		// Joins the type names with commas and no spaces, in the set's iteration order; for sets
		// made by copyOf this is enum declaration order, so {INFORMATION, ERROR} gives
		// "error,information". An empty set gives an empty string.
		Iterator<AnmMonitorEventlogEntryType> it = this.set.iterator();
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
	
	@Override
	protected AnmMonitorEventlogEntryTypeSet copyOfImpl(ImmutableSet<AnmMonitorEventlogEntryType> set) {
		return new AnmMonitorEventlogEntryTypeSet(set);
	}
	
	@Override
	protected AnmMonitorEventlogEntryTypeSet.Builder copyToBuilderImpl(ImmutableSet<AnmMonitorEventlogEntryType> set) {
		return new AnmMonitorEventlogEntryTypeSet.Builder(set);
	}
	
	public static final class Builder extends PbBaseEnumSet.Builder<AnmMonitorEventlogEntryType, AnmMonitorEventlogEntryTypeSet, AnmMonitorEventlogEntryTypeSet.Builder> {
		
		public static AnmMonitorEventlogEntryTypeSet.Builder newInstance() {
			return new AnmMonitorEventlogEntryTypeSet.Builder();
		}
		
		public static AnmMonitorEventlogEntryTypeSet.Builder copyOf(Collection<AnmMonitorEventlogEntryType> collection) {
			return new AnmMonitorEventlogEntryTypeSet.Builder(collection);
		}
		
		public static AnmMonitorEventlogEntryTypeSet.Builder copyOf(AnmMonitorEventlogEntryTypeSet source) {
			return new AnmMonitorEventlogEntryTypeSet.Builder(source);
		}
		
		public static AnmMonitorEventlogEntryTypeSet.Builder of(AnmMonitorEventlogEntryType value0, AnmMonitorEventlogEntryType... other) {
			return new AnmMonitorEventlogEntryTypeSet.Builder(value0, other);
		}
		
		public static PbOptional<AnmMonitorEventlogEntryTypeSet.Builder> fromString(PbOptional<String> string) {
			PbArguments.checkNotNull(string, "string");
			
			if (string.isPresent()) {
				return PbOptional.of(fromString(string.get()));
			}
			
			return PbOptional.empty();
		}
		
		/**
		 * Trims the text, splits it at commas and trims each piece, so " a , b " is looked up as
		 * "a" and "b"; a piece for which AnmMonitorEventlogEntryType.fromString finds nothing is
		 * skipped rather than failing. string must not be null, since trim is called on it
		 * directly.
		 */
		public static AnmMonitorEventlogEntryTypeSet.Builder fromString(String string) {
			AnmMonitorEventlogEntryTypeSet.Builder builder = AnmMonitorEventlogEntryTypeSet.Builder.newInstance();
			
			for (String type: string.trim().split(",")) {
				PbOptional<AnmMonitorEventlogEntryType> typeAsEnum = AnmMonitorEventlogEntryType.fromString(PbOptional.of(type.trim()));
				if (typeAsEnum.isPresent()) {
					builder.add(typeAsEnum.get());
				}
			}
			
			return builder;
		}
		
		private Builder() {
			super(AnmMonitorEventlogEntryType.class);
		}
		
		private Builder(Collection<AnmMonitorEventlogEntryType> collection) {
			super(collection, AnmMonitorEventlogEntryType.class);
		}
		
		private Builder(AnmMonitorEventlogEntryTypeSet source) {
			super(source, AnmMonitorEventlogEntryType.class);
		}
		
		private Builder(AnmMonitorEventlogEntryType value0, AnmMonitorEventlogEntryType... other) {
			super(value0, other);
		}
		
		@Override
		public AnmMonitorEventlogEntryType[] toArray() {
			return this.set.toArray(new AnmMonitorEventlogEntryType[this.size()]);
		}
		
		/**
		 * Routed through copyOf so a built set that is empty or holds every type becomes the
		 * matching shared instance.
		 */
		@Override
		protected AnmMonitorEventlogEntryTypeSet copyOfImpl(EnumSet<AnmMonitorEventlogEntryType> set) {
			return AnmMonitorEventlogEntryTypeSet.copyOf(set);
		}
		
	}
	
}
