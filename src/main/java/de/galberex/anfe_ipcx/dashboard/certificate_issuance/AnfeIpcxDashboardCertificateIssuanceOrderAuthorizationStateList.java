package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of authorization states, stored as an array store with one sub-store per element
 * in list order.
 */
public final class AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList
	extends PbBaseArrayList<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState,
		AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList.Builder,
		AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList>
	implements PbToStoreConvertible
{
	/**
	 * Returns a constant empty instance of
	 * 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList getEmptyInstance()
	{
		return(EMPTY_INSTANCE);
	}

	/**
	 * Shared empty instance; of() and copyOf() return it for empty input instead of allocating.
	 */
	private static final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList EMPTY_INSTANCE =
		new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList(ImmutableList.of());

	/**
	 * Returns a new Default (immutable) list instance containing any specified
	 * 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' instance(s) as collection. If
	 * no element is provided the empty instance which is found via
	 * {@link #getEmptyInstance()} will be returned.
	 *
	 * @param elements Any 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' instance(s) as vararg.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList of(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState ... elements)
	{
		PbArguments.checkNotNull(elements, "elements");

		if(elements.length == 0)
		{
			return(getEmptyInstance());
		}

		// ImmutableList.copyOf rejects null elements, so a null in the varargs fails here.
		return(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList(ImmutableList.copyOf(elements)));
	}

	/**
	 * Returns a new Default (immutable) list instance containing any specified
	 * 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' instance(s) as collection. If
	 * no element is provided the empty instance which is found via
	 * {@link #getEmptyInstance()} will be returned.
	 *
	 * @param collection Any 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' instance(s) as collection.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList copyOf(final Collection<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		if(collection.isEmpty())
		{
			return(getEmptyInstance());
		}

		// Copies the collection, so later changes to the caller's collection do not affect this
		// list.
		return(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList(ImmutableList.copyOf(collection)));
	}

	/**
	 * Restores a instance of 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList' from the specified 'store object'.
	 * In cases of error not every object property will be filled.
	 * 
	 * @param store A valid (assumed) 'store object'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList restore(final PbStore store)
	{
		return(Builder.restore(store).build());
	}

	private AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList(final ImmutableList<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> list)
	{
		super(list);
	}

	/**
	 * Stores this object as a 'store object' according to provided 'store options'.
	 * 
	 * @param options Some 'store options' which control the storage process.
	 */
	@Override
	public PbStore store(final PbStoreOptions options)
	{
		// An array store keeps element order; an empty list yields an empty array store, not an
		// absent one.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState element : list)
		{
			storeBuilder.appendStore(element.store(options));
		}

		return(storeBuilder.build());
	}

	/**
	 * Returns a new array instance containing any 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState'
	 * instance(s).
	 */
	@Override
	public AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState[] toArray()
	{
		// Always returns a new array sized to the list, so callers may modify it freely.
		return(list.toArray(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState[size()]));
	}

	@Override
	public String toString()
	{
		return(store(PbStoreOptions.TO_STRING_INSTANCE).toString());
	}

	@Override
	protected AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList copyOfImpl(final List<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> list)
	{
		// Copies the list, so the result does not depend on later changes to the caller's list.
		return(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList(ImmutableList.copyOf(list)));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> list)
	{
		return(new Builder(list));
	}

	/**
	 * AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList
	 * builder implementation as final class.
	 */
	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState,
		AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList, Builder>
	{
		public static Builder newInstance()
		{
			return(new Builder());
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return(new Builder(initialCapacity));
		}

		public static Builder copyOf(final Collection<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> collection)
		{
			return(new Builder(collection));
		}

		public static Builder copyOf(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList source)
		{
			return(new Builder(source));
		}

		/**
		 * Capacity is presized from the store length; elements that fail to restore are dropped,
		 * so the result may be shorter than the store and later indices shift down.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.length());

			for(final PbStore subStore : store.stores())
			{
				try
				{
					// A failing element is skipped rather than aborting the whole list; e.g. 3
					// sub-stores with one bad gives a list of 2.
					builder.add(AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState.restore(subStore));
				}
				catch(final Exception e)
				{
					// Just skip the sub object.
				}
			}

			return(builder);
		}

		/**
		 * Creates an empty builder instance.
		 */
		private Builder()
		{
		}

		/**
		 * Creates an empty builder instance with 'initial capacity'.
		 *
		 * @param initialCapacity The initial capacity of the internal list; is re-sized on demand.
		 */
		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		/**
		 * Creates a builder with properties from the collection provided as
		 * 'builder template'.
		 *
		 * @param collection A valid collection as 'builder template'.
		 */
		private Builder(final Collection<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> collection)
		{
			super(collection);
		}

		/**
		 * Creates a builder with properties from the list provided as
		 * 'builder template'.
		 *
		 * @param source A valid list as 'builder template'.
		 */
		private Builder(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList source)
		{
			super(source);
		}

		/**
		 * Returns a new array instance containing any
		 * 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' instance(s).
		 */
		@Override
		public AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState[] toArray()
		{
			return(list.toArray(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState[size()]));
		}

		/**
		 * Stores this object as a 'store object' according to provided 'store options'.
		 * 
		 * @param options Some 'store options' which control the storage process.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return(build().store(options));
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> list)
		{
			return(copyOf(list));
		}

		@Override
		protected AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList copyToListImpl(final ArrayList<AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState> list)
		{
			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return(AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList.copyOf(list));
		}
	}
}
// AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationStateList
