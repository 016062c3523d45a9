/*
 * Holds an immutable set of export priorities backed by a Guava ImmutableSet, with a nested
 * mutable Builder backed by a TreeSet for assembling or editing one. Instances come from copyOf,
 * from fromString, which parses text through PbEnumSets, or from Builder.build, which goes through
 * copyOf so that an empty result reuses the shared empty instance. Equality and hashing compare
 * contents only, not iteration order, and the hash code is cached after first use. newBuilder
 * copies the contents into a fresh Builder, so edits to the builder never reach the set it started
 * from.
 */
package de.galberex.anfe.api.call_history.export;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class AnynodefeApiCallHistoryExportPrioritySet implements Iterable<AnynodefeApiCallHistoryExportPriority> {
	
	
	
	/**
	 * Shared empty set, returned by getEmptyInstance and by copyOf for empty input.
	 */
	private static final AnynodefeApiCallHistoryExportPrioritySet EMPTY_INSTANCE =
		new AnynodefeApiCallHistoryExportPrioritySet(ImmutableSet.<AnynodefeApiCallHistoryExportPriority> of ());
	
	
	
	public static AnynodefeApiCallHistoryExportPrioritySet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	
	/**
	 * Rejects a null collection, and an empty one yields the shared empty instance; anything else
	 * is copied, so later changes to the argument do not show through. Iteration follows the
	 * argument's own order, while sets built by Builder iterate in enum declaration order.
	 */
	public static AnynodefeApiCallHistoryExportPrioritySet copyOf(Collection<AnynodefeApiCallHistoryExportPriority> prioritys) {
		PbArguments.checkNotNull(prioritys, "prioritys");
		
		if (prioritys.isEmpty()) {
			return getEmptyInstance();
		}
		return new AnynodefeApiCallHistoryExportPrioritySet(ImmutableSet.copyOf(prioritys));
	}
	
	
	/**
	 * Lifts the String overload over an optional: a present string is parsed, and an absent one
	 * gives an empty optional rather than an empty set.
	 */
	public static PbOptional<AnynodefeApiCallHistoryExportPrioritySet> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");
		
		if (str.isPresent()) {
			return PbOptional.of(fromString(str.get()));
		}
		
		return PbOptional.empty();
	}
	
	/**
	 * Parses the text with PbEnumSets.parseAll against all declared priorities and wraps the
	 * parsed values directly, without the empty-instance check that copyOf applies.
	 */
	public static AnynodefeApiCallHistoryExportPrioritySet fromString(String value) {
		PbEnumSets.ParseResult<AnynodefeApiCallHistoryExportPriority> parseResult =
			PbEnumSets.parseAll(value, AnynodefeApiCallHistoryExportPriority.values(), AnynodefeApiCallHistoryExportPriority.class);
		return new AnynodefeApiCallHistoryExportPrioritySet(parseResult.values());
	}
	
	
	
	private final ImmutableSet<AnynodefeApiCallHistoryExportPriority> prioritys;
	/**
	 * Cached hash code, where zero means not yet computed. A set whose content hash is zero, such
	 * as the empty set, therefore recomputes it on every call.
	 */
	private int hash;
	
	private AnynodefeApiCallHistoryExportPrioritySet(ImmutableSet<AnynodefeApiCallHistoryExportPriority> prioritys) {
		PbArguments.checkNotNull(prioritys, "prioritys");
		
		this.prioritys = prioritys;
	}
	
	
	
	public boolean isEmpty() {
		return prioritys.isEmpty();
	}
	
	public int size() {
		return prioritys.size();
	}
	
	public boolean contains(AnynodefeApiCallHistoryExportPriority priority) {
		return prioritys.contains(priority);
	}
	
	public boolean containsAll(AnynodefeApiCallHistoryExportPrioritySet set) {
		PbArguments.checkNotNull(set, "set");
		
		return prioritys.containsAll(set.prioritys);
	}
	
	@Override
	public Iterator<AnynodefeApiCallHistoryExportPriority> iterator() {
		return prioritys.iterator();
	}
	
	public AnynodefeApiCallHistoryExportPriority[] toArray() {
		// Returns a new array of exactly size() elements in this set's iteration order.
		return (prioritys.toArray(new AnynodefeApiCallHistoryExportPriority[size()]));
	}
	
	/**
	 * Starts a Builder that holds a TreeSet copy of this set's priorities.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = prioritys.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnynodefeApiCallHistoryExportPrioritySet)) {
			return false;
		}
		AnynodefeApiCallHistoryExportPrioritySet other = (AnynodefeApiCallHistoryExportPrioritySet) obj;
		
		// Equal sets always have equal hash codes, so two cached hashes that differ prove
		// inequality without comparing contents. A zero hash on either side skips this shortcut.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		
		// Set equality ignores order, so a set from copyOf and one from a Builder with the same
		// priorities compare equal.
		if (!this.prioritys.equals(other.prioritys)) {
			return false;
		}
		
		return true;
	}
	
	
	@Override
	public String toString() {
		return PbEnumSets.toString(prioritys);
	}
	
	
	
	/**
	 * Mutable collector whose TreeSet keeps priorities in enum declaration order and drops
	 * duplicates. build snapshots the contents into an immutable set.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(Collection<AnynodefeApiCallHistoryExportPriority> prioritys) {
			return new Builder(prioritys);
		}
		
		public static Builder copyOf(AnynodefeApiCallHistoryExportPrioritySet source) {
			return new Builder(source);
		}
		
		
		
		private final SortedSet<AnynodefeApiCallHistoryExportPriority> prioritys;
		
		private Builder() {
			this.prioritys = new TreeSet<>();
		}
		
		private Builder(Collection<AnynodefeApiCallHistoryExportPriority> prioritys) {
			PbArguments.checkNotNull(prioritys, "prioritys");
			
			this.prioritys = new TreeSet<>(prioritys);
		}
		
		private Builder(AnynodefeApiCallHistoryExportPrioritySet source) {
			PbArguments.checkNotNull(source, "source");
			
			this.prioritys = new TreeSet<>(source.prioritys);
		}
		
		
		
		public int size() {
			return prioritys.size();
		}
		
		public boolean isEmpty() {
			return prioritys.isEmpty();
		}
		
		/**
		 * Null is rejected up front because the TreeSet cannot look it up.
		 */
		public boolean contains(AnynodefeApiCallHistoryExportPriority priority) {
			PbArguments.checkNotNull(priority, "priority");
			
			return prioritys.contains(priority);
		}
		
		public boolean containsAll(AnynodefeApiCallHistoryExportPrioritySet set) {
			PbArguments.checkNotNull(set, "set");
			
			return prioritys.containsAll(set.prioritys);
		}
		
		/**
		 * Returns false when the priority was already present, leaving the builder unchanged.
		 */
		public boolean add(AnynodefeApiCallHistoryExportPriority priority) {
			PbArguments.checkNotNull(priority, "priority");
			
			return prioritys.add(priority);
		}
		
		public boolean addAll(AnynodefeApiCallHistoryExportPrioritySet set) {
			PbArguments.checkNotNull(set, "set");
			
			return prioritys.addAll(set.prioritys);
		}
		
		public boolean remove(AnynodefeApiCallHistoryExportPriority priority) {
			PbArguments.checkNotNull(priority, "priority");
			
			return prioritys.remove(priority);
		}
		
		public boolean removeAll(AnynodefeApiCallHistoryExportPrioritySet set) {
			PbArguments.checkNotNull(set, "set");
			
			return prioritys.removeAll(set.prioritys);
		}
		
		/**
		 * Keeps only the priorities that are also in the given set, and returns true if anything
		 * was removed.
		 */
		public boolean retainAll(AnynodefeApiCallHistoryExportPrioritySet set) {
			PbArguments.checkNotNull(set, "set");
			
			return prioritys.retainAll(set.prioritys);
		}
		
		public void clear() {
			prioritys.clear();
		}
		
		/**
		 * Lowest priority in enum declaration order, or empty when nothing has been added.
		 */
		public PbOptional<AnynodefeApiCallHistoryExportPriority> first() {
			// SortedSet.first() throws on an empty set
			return prioritys.isEmpty() ? PbOptional.<AnynodefeApiCallHistoryExportPriority> empty() : PbOptional.ofNullable(prioritys.first());
		}
		
		/**
		 * Highest priority in enum declaration order, with the same empty guard as first.
		 */
		public PbOptional<AnynodefeApiCallHistoryExportPriority> last() {
			return prioritys.isEmpty() ? PbOptional.<AnynodefeApiCallHistoryExportPriority> empty() : PbOptional.ofNullable(prioritys.last());
		}
		
		public Iterator<AnynodefeApiCallHistoryExportPriority> iterator() {
			return prioritys.iterator();
		}
		
		public AnynodefeApiCallHistoryExportPriority[] toArray() {
			return prioritys.toArray(new AnynodefeApiCallHistoryExportPriority[size()]);
		}
		
		/**
		 * Each call creates a new immutable set from the current contents, so later builder edits
		 * do not affect sets already built.
		 */
		public AnynodefeApiCallHistoryExportPrioritySet build() {
			return AnynodefeApiCallHistoryExportPrioritySet.copyOf(prioritys);
		}
		
		
		/**
		 * Hash and equality go through build, so two builders holding the same priorities are
		 * equal. Each call allocates a fresh set.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			
			return this.build().equals(other.build());
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	
}
