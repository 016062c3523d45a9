/*
 * Holds an immutable, ordered list of part statements and a builder to assemble one. Factory
 * methods copy their input into an ImmutableList and return one shared empty instance for empty
 * input, so an empty result never allocates. Rendering goes through store(), which writes each
 * statement's text as an array value; toString and the builder's store both reuse it. The
 * protected copy hooks let the generic base list and builder create this concrete type.
 */
package de.galberex.xzwo.build.stmt;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BuildStmtPartStatementList
extends PbBaseArrayList<
	BuildStmtPartStatement,
	BuildStmtPartStatementList.Builder, 
	BuildStmtPartStatementList>
{
	/**
	 * Shared result of every empty factory call and of building an empty builder.
	 */
	private static final BuildStmtPartStatementList
	EMPTY_INSTANCE = new BuildStmtPartStatementList(ImmutableList.of());

	public static BuildStmtPartStatementList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static BuildStmtPartStatementList of(
		final BuildStmtPartStatement ... elements) 
	{
		checkNotNull(elements, "elements");
		// A zero-length varargs call such as of() returns EMPTY_INSTANCE; ImmutableList.copyOf
		// rejects null elements with a NullPointerException.
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		else {
			return new BuildStmtPartStatementList(ImmutableList.copyOf(elements));
		}
	}

	public static BuildStmtPartStatementList copyOf(
		final Collection<BuildStmtPartStatement> collection)
	{
		checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		else {
			return new BuildStmtPartStatementList(ImmutableList.copyOf(collection));
		}
	}

	
	private BuildStmtPartStatementList(
		final ImmutableList<BuildStmtPartStatement> list) 
	{
		super(list);
	}

	
	/**
	 * Appends each statement's toString in list order, so a list of two statements yields an array
	 * store with two values.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final BuildStmtPartStatement element : list) {	
			storeBuilder.appendValue(element.toString());
		}
		return storeBuilder.build();
	}

	
	@Override
	public BuildStmtPartStatement[] toArray() {
		// Sizing the array to size() lets toArray fill it in place instead of allocating another
		// one.
		return list.toArray(new BuildStmtPartStatement[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}


	@Override
	protected BuildStmtPartStatementList copyOfImpl(final List<BuildStmtPartStatement> list) {
		return new BuildStmtPartStatementList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<BuildStmtPartStatement> list) {
		return new Builder(list);
	}
	
	
	
	public static final class Builder
	extends PbBaseArrayList.Builder<
		BuildStmtPartStatement,
		BuildStmtPartStatementList, Builder>
	{
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<BuildStmtPartStatement> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(final BuildStmtPartStatementList source) {
			return new Builder(source);
		}
		
		
		
		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(final Collection<BuildStmtPartStatement> collection) {
			super(collection);
		}
		
		private Builder(final BuildStmtPartStatementList source) {
			super(source);
		}
		

		@Override
		public BuildStmtPartStatement[] toArray() {
			return list.toArray(new BuildStmtPartStatement[size()]);
		}
		
		/**
		 * Builds a list snapshot first, so the store reflects the builder's contents at the moment
		 * of the call.
		 */
		public PbStore store() {
			return build().store();
		}


		@Override
		protected Builder copyOfImpl(final List<BuildStmtPartStatement> list) {
			return copyOf(list);
		}
		
		/**
		 * Goes through copyOf, so an empty builder builds EMPTY_INSTANCE.
		 */
		@Override
		protected BuildStmtPartStatementList copyToListImpl(final ArrayList<BuildStmtPartStatement> list) {
			return BuildStmtPartStatementList.copyOf(list);
		}	
	}
}
