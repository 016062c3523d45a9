/*
 * Holds an immutable, ordered sequence of ACME authorizations and converts it to and from a
 * PbStore and a JSON array. Every factory ends in the private constructor that wraps an
 * ImmutableList, and empty inputs reuse one shared instance. The Builder collects elements in a
 * mutable list and turns into a list through build. Its store output also goes through a built
 * list.
 */
package de.galberex.acme.protocol;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AcmeAuthorizationList
		extends PbBaseArrayList<AcmeAuthorization, AcmeAuthorizationList.Builder, AcmeAuthorizationList>
{
	/**
	 * Shared result for empty input: of() with no arguments, copyOf of an empty collection, and an
	 * empty builder converted through copyToListImpl all return this one object.
	 */
	private static final AcmeAuthorizationList EMPTY_INSTANCE = new AcmeAuthorizationList(ImmutableList.of());

	public static AcmeAuthorizationList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AcmeAuthorizationList of(final AcmeAuthorization... elements)
	{
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf copies the array, so later writes to the caller's varargs array do
		// not reach this list; it also rejects null elements.
		return new AcmeAuthorizationList(ImmutableList.copyOf(elements));
	}

	public static AcmeAuthorizationList copyOf(final Collection<AcmeAuthorization> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AcmeAuthorizationList(ImmutableList.copyOf(collection));
	}

	public static AcmeAuthorizationList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public static AcmeAuthorizationList fromJson(final JsonArray jsonArray) throws PbConversionException
	{
		return Builder.fromJson(jsonArray).build();
	}

	private AcmeAuthorizationList(final ImmutableList<AcmeAuthorization> list)
	{
		super(list);
	}

	public PbStore store(final boolean includeDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Each element becomes its own sub-store. Its address comes from the element's position
		// and the list size, and the post-increment makes the first element use 0; for three
		// elements the addresses are fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
		int index = 0;
		for (final AcmeAuthorization element : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store(includeDefaults));
		}

		return storeBuilder.build();
	}

	@Override
	public AcmeAuthorization[] toArray()
	{
		// An array of exactly size() elements lets toArray fill it in place instead of allocating
		// another one.
		return list.toArray(new AcmeAuthorization[size()]);
	}

	@Override
	public String toString()
	{
		// Renders the stored form without defaults, so two lists with equal stores print the same.
		return store(false).toString();
	}

	@Override
	protected AcmeAuthorizationList copyOfImpl(final List<AcmeAuthorization> list)
	{
		return new AcmeAuthorizationList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AcmeAuthorization> list)
	{
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<AcmeAuthorization, AcmeAuthorizationList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AcmeAuthorization> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final AcmeAuthorizationList source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.values().size());

			// Sub-stores are restored in the order store.stores() yields them. One that throws
			// PbRestorationException is silently dropped, so the result can be shorter than the
			// stored list and this method never throws that exception.
			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(AcmeAuthorization.restore(subStore));
				}
				catch (final PbRestorationException e) {
					// entries that cannot be restored are skipped
				}
			}

			return builder;
		}

		public static Builder fromJson(final JsonArray jsonArray) throws PbConversionException
		{
			PbArguments.checkNotNull(jsonArray, "jsonArray");

			final Builder builder = newInstance(jsonArray.size());

			// Unlike restore, a failing element here lets PbConversionException escape and aborts
			// the whole conversion.
			for (int i = 0; i < jsonArray.size(); ++i) {
				builder.add(AcmeAuthorization.fromJson(jsonArray.getObject2(i)));
			}

			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<AcmeAuthorization> collection)
		{
			super(collection);
		}

		private Builder(final AcmeAuthorizationList source)
		{
			super(source);
		}

		@Override
		public AcmeAuthorization[] toArray()
		{
			return list.toArray(new AcmeAuthorization[size()]);
		}

		public PbStore store(final boolean includeDefaults)
		{
			// Builds a snapshot list first, so the stored form matches exactly what build() would
			// return.
			return build().store(includeDefaults);
		}

		@Override
		protected Builder copyOfImpl(final List<AcmeAuthorization> list)
		{
			return copyOf(list);
		}

		@Override
		protected AcmeAuthorizationList copyToListImpl(final ArrayList<AcmeAuthorization> list)
		{
			// Going through copyOf copies the builder's mutable ArrayList, so later changes to the
			// builder do not reach the built list, and an empty builder yields the shared empty
			// instance.
			return AcmeAuthorizationList.copyOf(list);
		}
	}
}
