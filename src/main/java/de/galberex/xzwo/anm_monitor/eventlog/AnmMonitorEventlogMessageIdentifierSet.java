/*
 * Holds an immutable sorted set of eventlog message identifiers and a mutable Builder for it, both
 * built on a generic tree-set base. Values come in through the static copyOf methods, through the
 * Builder, or by parsing a comma-separated string in Builder.fromString. The outer copyOf methods
 * return one shared empty instance for any empty input. store writes each element under an address
 * made from its position in iteration order. toString joins the elements with commas, the same
 * separator fromString splits on.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class AnmMonitorEventlogMessageIdentifierSet
extends PbBaseTreeSet<
		AnmMonitorEventlogMessageIdentifier,
		AnmMonitorEventlogMessageIdentifierSet.Builder,
		AnmMonitorEventlogMessageIdentifierSet>{
	private static final AnmMonitorEventlogMessageIdentifierSet EMPTY_INSTANCE;
	
	public static AnmMonitorEventlogMessageIdentifierSet getEmptyInstance(){
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Copies into a Guava ImmutableSortedSet under natural ordering, so the input order does not
	 * matter and duplicates collapse: three elements holding two distinct values give a set of
	 * size two.
	 */
	public static AnmMonitorEventlogMessageIdentifierSet copyOf(
			final Collection<AnmMonitorEventlogMessageIdentifier> collection){
		PbArguments.checkNotNull(collection, "collection");
		
		if(collection.isEmpty()){
			return getEmptyInstance();
		}
		return new AnmMonitorEventlogMessageIdentifierSet(ImmutableSortedSet.copyOf(collection));
	}
	
	/**
	 * Java picks this overload at compile time for SortedSet arguments such as a TreeSet;
	 * copyOfSorted keeps the source set's comparator instead of natural ordering.
	 */
	public static AnmMonitorEventlogMessageIdentifierSet copyOf(
			final SortedSet<AnmMonitorEventlogMessageIdentifier> collection){
		PbArguments.checkNotNull(collection, "collection");
		
		if(collection.isEmpty()){
			return getEmptyInstance();
		}
		return new AnmMonitorEventlogMessageIdentifierSet(ImmutableSortedSet.copyOfSorted(collection));
	}
	
	/**
	 * An empty optional gives an empty optional; a present string goes through the parser in
	 * Builder.fromString.
	 */
	public static PbOptional<AnmMonitorEventlogMessageIdentifierSet> fromString(
			final PbOptional<String> string){
		PbArguments.checkNotNull(string, "string");
		
		if(string.isPresent()){
			return PbOptional.of(fromString(string.get()));
		}
		
		return PbOptional.empty();
	}
	
	/**
	 * Bad items never make this fail, because Builder.fromString drops them, so a string with no
	 * valid identifiers yields an empty set.
	 */
	public static AnmMonitorEventlogMessageIdentifierSet fromString(
			final String string){
		return Builder.fromString(string).build();
	}
	
	static{
		EMPTY_INSTANCE = new AnmMonitorEventlogMessageIdentifierSet(ImmutableSortedSet.of());
	}
	
	private AnmMonitorEventlogMessageIdentifierSet(final ImmutableSortedSet<AnmMonitorEventlogMessageIdentifier> set){
		super(set);
	}
	
	/**
	 * Each element is addressed by its zero-based position plus the set size, so a three-element
	 * set uses positions 0, 1 and 2 in iteration order.
	 */
	public PbStore store(){
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		for(final AnmMonitorEventlogMessageIdentifier value : set){
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), value);
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public AnmMonitorEventlogMessageIdentifier[] toArray(){
		return set.toArray(new AnmMonitorEventlogMessageIdentifier[size()]);
	}
	
	/**
	 * An empty set gives an empty string; otherwise the elements are joined by ',' with no spaces.
	 */
	@Override
	public String toString(){
		final Iterator<AnmMonitorEventlogMessageIdentifier> it = set.iterator();
		
		if(!it.hasNext()){
			return "";
		}
		
		final StringBuilder sb = new StringBuilder();
		sb.append(it.next());
		
		while(it.hasNext()){
			sb.append(',');
			sb.append(it.next());
		}
		
		return sb.toString();
	}
	
	/**
	 * Wraps the given set directly and, unlike copyOf, does not replace an empty set with the
	 * shared empty instance.
	 */
	@Override
	protected AnmMonitorEventlogMessageIdentifierSet copyOfImpl(
			final ImmutableSortedSet<AnmMonitorEventlogMessageIdentifier> set){
		return new AnmMonitorEventlogMessageIdentifierSet(set);
	}
	
	@Override
	protected AnmMonitorEventlogMessageIdentifierSet.Builder copyToBuilderImpl(
			final ImmutableSortedSet<AnmMonitorEventlogMessageIdentifier> set){
		return new AnmMonitorEventlogMessageIdentifierSet.Builder(set);
	}
	
	public static final class Builder
	extends PbBaseTreeSet.Builder<
			AnmMonitorEventlogMessageIdentifier,
			AnmMonitorEventlogMessageIdentifierSet,
			AnmMonitorEventlogMessageIdentifierSet.Builder>{
		public static AnmMonitorEventlogMessageIdentifierSet.Builder newInstance(){
			return new AnmMonitorEventlogMessageIdentifierSet.Builder();
		}
		
		public static AnmMonitorEventlogMessageIdentifierSet.Builder copyOf(
				final Collection<AnmMonitorEventlogMessageIdentifier> collection){
			return new AnmMonitorEventlogMessageIdentifierSet.Builder(collection);
		}
		
		public static AnmMonitorEventlogMessageIdentifierSet.Builder copyOf(
				final AnmMonitorEventlogMessageIdentifierSet value){
			return new AnmMonitorEventlogMessageIdentifierSet.Builder(value);
		}
		
		public static PbOptional<AnmMonitorEventlogMessageIdentifierSet.Builder> fromString(
				final PbOptional<String> string){
			PbArguments.checkNotNull(string, "string");
			
			if(string.isPresent()){
				return PbOptional.of(fromString(string.get()));
			}
			
			return PbOptional.empty();
		}
		
		/**
		 * Trims the string, splits it on commas and trims each piece. Pieces that Integer.parseInt
		 * rejects are skipped, and so are numbers that AnmMonitorEventlogMessageIdentifier.isOk
		 * refuses. For example, " 5, abc ,12" gives 5 and 12. An empty string splits into one
		 * empty piece that fails parsing, which leaves an empty builder.
		 */
		public static AnmMonitorEventlogMessageIdentifierSet.Builder fromString(
				final String string){
			PbArguments.checkNotNull(string, "string");
			
			final AnmMonitorEventlogMessageIdentifierSet.Builder builder = Builder.newInstance();
			
			final String[] identifiers = string.trim().split(",");
			
			for(String identifier : identifiers){
				identifier = identifier.trim();
				
				final Integer identifierAsInt;
				try{
					identifierAsInt = Integer.parseInt(identifier);
				}catch(final NumberFormatException e){
					continue;
				}
				
				if(AnmMonitorEventlogMessageIdentifier.isOk(identifierAsInt)){
					builder.add(AnmMonitorEventlogMessageIdentifier.newInstance(identifierAsInt));
				}
			}
			
			return builder;
		}
		
		private Builder(){
			super();
		}
		
		private Builder(final Collection<AnmMonitorEventlogMessageIdentifier> collection){
			super(collection);
		}
		
		private Builder(final SortedSet<AnmMonitorEventlogMessageIdentifier> value){
			super(value);
		}
		
		private Builder(final AnmMonitorEventlogMessageIdentifierSet value){
			super(value);
		}
		
		public PbStore store(){
			return build().store();
		}
		
		@Override
		public AnmMonitorEventlogMessageIdentifier[] toArray(){
			return set.toArray(new AnmMonitorEventlogMessageIdentifier[size()]);
		}
		
		/**
		 * A TreeSet argument resolves to the SortedSet overload of copyOf, so the builder's
		 * ordering is kept and an empty builder yields the shared empty instance.
		 */
		@Override
		protected AnmMonitorEventlogMessageIdentifierSet copyOfImpl(
				final TreeSet<AnmMonitorEventlogMessageIdentifier> set){
			return AnmMonitorEventlogMessageIdentifierSet.copyOf(set);
		}
	}
}
