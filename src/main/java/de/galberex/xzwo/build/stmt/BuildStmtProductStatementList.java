/*
 * Holds product statements in an immutable list backed by a Guava ImmutableList, and provides a
 * mutable Builder for assembling one step by step. The factories return one shared empty instance
 * whenever the input has no elements, so empty input never allocates a new list. The list renders
 * itself as a PbStore array of each statement's toString, and toString reuses that rendering.
 */
package de.galberex.xzwo.build.stmt;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BuildStmtProductStatementList
  extends PbBaseArrayList<BuildStmtProductStatement, BuildStmtProductStatementList.Builder, BuildStmtProductStatementList>
{
	/**
	 * The shared empty list, handed out by getEmptyInstance, and by of and copyOf when they get
	 * zero elements.
	 */
	private static final BuildStmtProductStatementList	EMPTY_INSTANCE	= new BuildStmtProductStatementList(ImmutableList.of());

	public static BuildStmtProductStatementList getEmptyInstance()
	{

		return EMPTY_INSTANCE;
	}

	public static BuildStmtProductStatementList of(final BuildStmtProductStatement... elements)
	{

		PbArguments.checkNotNull(elements, "elements");

		// A call with no arguments, of(), returns the shared instance. Otherwise the elements are
		// copied, so later writes to the caller's array do not reach the list, and
		// ImmutableList.copyOf throws NullPointerException on a null element.
		if (elements.length == 0)
		{
			return getEmptyInstance();
		}

		return new BuildStmtProductStatementList(ImmutableList.copyOf(elements));
	}

	public static BuildStmtProductStatementList copyOf(final Collection<BuildStmtProductStatement> collection)
	{

		PbArguments.checkNotNull(collection, "collection");

		// An empty collection yields the shared instance, and any other collection is copied at
		// this moment in its iteration order.
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		return new BuildStmtProductStatementList(ImmutableList.copyOf(collection));
	}

	private BuildStmtProductStatementList(final ImmutableList<BuildStmtProductStatement> list)
	{

		super(list);
	}

	public PbStore store()
	{

		// Each statement's toString becomes one value of an array store, in list order, so a list
		// of two statements gives a store holding two strings.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final BuildStmtProductStatement element : list)
		{
			storeBuilder.appendValue(element.toString());
		}

		return storeBuilder.build();
	}

	@Override
	public BuildStmtProductStatement[] toArray()
	{

		// Sizing the target array to size() lets toArray fill that array directly instead of
		// allocating a second one.
		return list.toArray(new BuildStmtProductStatement[size()]);
	}

	@Override
	public String toString()
	{

		// The text form is the store's text, so it matches whatever PbStore prints for the same
		// values.
		return store().toString();
	}

	/**
	 * Base-class hook that wraps a given list. Unlike copyOf, it always creates a new instance,
	 * even for an empty list.
	 */
	@Override
	protected BuildStmtProductStatementList copyOfImpl(final List<BuildStmtProductStatement> list)
	{

		return new BuildStmtProductStatementList(ImmutableList.copyOf(list));
	}

	/**
	 * Base-class hook that seeds a new builder with the current immutable contents.
	 */
	@Override
	protected BuildStmtProductStatementList.Builder copyToBuilderImpl(final ImmutableList<BuildStmtProductStatement> list)
	{

		return new BuildStmtProductStatementList.Builder(list);
	}

	/**
	 * Mutable counterpart of the list. Its factories start it empty, with a capacity hint, from a
	 * collection or from an existing list, and build() produces a BuildStmtProductStatementList.
	 */
	public static final class Builder
	  extends PbBaseArrayList.Builder<BuildStmtProductStatement, BuildStmtProductStatementList, BuildStmtProductStatementList.Builder>
	{

		public static BuildStmtProductStatementList.Builder newInstance()
		{

			return new BuildStmtProductStatementList.Builder();
		}

		public static BuildStmtProductStatementList.Builder newInstance(final int initialCapacity)
		{

			return new BuildStmtProductStatementList.Builder(initialCapacity);
		}

		public static BuildStmtProductStatementList.Builder copyOf(final Collection<BuildStmtProductStatement> collection)
		{

			return new BuildStmtProductStatementList.Builder(collection);
		}

		public static BuildStmtProductStatementList.Builder copyOf(final BuildStmtProductStatementList source)
		{

			return new BuildStmtProductStatementList.Builder(source);
		}

		private Builder()
		{

			super();
		}

		private Builder(final int initialCapacity)
		{

			super(initialCapacity);
		}

		private Builder(final Collection<BuildStmtProductStatement> collection)
		{

			super(collection);
		}

		private Builder(final BuildStmtProductStatementList source)
		{

			super(source);
		}

		@Override
		public BuildStmtProductStatement[] toArray()
		{

			return list.toArray(new BuildStmtProductStatement[size()]);
		}

		/**
		 * Like {@link #build()}, but just builds a temporary instance and calls
		 * {@link BuildStmtProductStatementList#store()} on it, so it returns that store instance.
		 */
		public PbStore store()
		{

			return build().store();
		}

		@Override
		protected BuildStmtProductStatementList.Builder copyOfImpl(final List<BuildStmtProductStatement> list)
		{

			// Inside Builder, copyOf resolves to the Builder's own static copyOf(Collection), so
			// this hook returns a new builder, not a list.
			return copyOf(list);
		}

		@Override
		protected BuildStmtProductStatementList copyToListImpl(final ArrayList<BuildStmtProductStatement> list)
		{

			// Built lists go through the list's copyOf, so an empty builder produces the shared
			// empty instance rather than a new empty list.
			return BuildStmtProductStatementList.copyOf(list);
		}

	}

}
