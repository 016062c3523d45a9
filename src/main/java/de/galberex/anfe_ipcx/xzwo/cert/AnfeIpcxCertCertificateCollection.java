/*
 * An immutable, ordered list of certificates held in a Guava ImmutableList, with a mutable Builder
 * for assembling one. It converts to and from a PbStore array: `store` writes each certificate as
 * a sub-store, and `restore` reads each sub-store back through a Builder and then builds. The
 * static `of` and `copyOf` factories return the shared empty instance for empty input. The Builder
 * can be converted either way through the `copyOfImpl`/`copyToListImpl` hooks of the base list.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCertCertificateCollection
	extends PbBaseArrayList<AnfeIpcxCertCertificate, AnfeIpcxCertCertificateCollection.Builder, AnfeIpcxCertCertificateCollection>
	implements PbToStoreConvertible
{
	/**
	 * Shared by every empty collection made through `of`, `copyOf` or `Builder.build` paths that
	 * go through `copyOf`, so those empties are one object.
	 */
	private static final AnfeIpcxCertCertificateCollection EMPTY_INSTANCE = new AnfeIpcxCertCertificateCollection(ImmutableList.<AnfeIpcxCertCertificate>of());

	public static AnfeIpcxCertCertificateCollection getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxCertCertificateCollection of(AnfeIpcxCertCertificate... elements)
	{
		PbArguments.checkNotNull(elements, "elements");
		// With zero arguments no list is allocated; `ImmutableList.copyOf` below rejects null
		// elements with a NullPointerException.
		if(elements.length == 0)
			return getEmptyInstance();
		return new AnfeIpcxCertCertificateCollection(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxCertCertificateCollection copyOf(Collection<AnfeIpcxCertCertificate> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if(collection.isEmpty())
			return getEmptyInstance();
		return new AnfeIpcxCertCertificateCollection(ImmutableList.copyOf(collection));
	}

	/**
	 * The store must be an array store whose sub-stores each restore as a certificate; the work is
	 * done by `Builder.restore`.
	 */
	public static AnfeIpcxCertCertificateCollection restore(PbStore store)
	{
		return AnfeIpcxCertCertificateCollection.Builder.restore(store).build();
	}

	private AnfeIpcxCertCertificateCollection(ImmutableList<AnfeIpcxCertCertificate> list)
	{
		super(list);
	}

	/**
	 * Elements are written in list order, and each uses the same options, so restoring the result
	 * gives back the same order.
	 */
	public PbStore store(PbStoreOptions options)
	{
		PbStore.Builder storeBuilder =
			PbStore.Builder.newArrayInstance();
		for(AnfeIpcxCertCertificate element : list)
			storeBuilder.appendStore(element.store(options));
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxCertCertificate[] toArray()
	{
		// The array is sized to `size()` up front, so `toArray` fills it exactly rather than
		// allocating another.
		return list.toArray(new AnfeIpcxCertCertificate[size()]);
	}

	@Override
	public String toString()
	{
		// The text is the store rendering under the to-string options, not a per-element join.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AnfeIpcxCertCertificateCollection copyOfImpl(List<AnfeIpcxCertCertificate> list)
	{
		// Unlike `copyOf`, an empty list here still yields a new instance rather than the shared
		// empty one.
		return new AnfeIpcxCertCertificateCollection(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxCertCertificateCollection.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxCertCertificate> list)
	{
		return new AnfeIpcxCertCertificateCollection.Builder(list);
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<AnfeIpcxCertCertificate, AnfeIpcxCertCertificateCollection, AnfeIpcxCertCertificateCollection.Builder>
	{
		public static AnfeIpcxCertCertificateCollection.Builder newInstance()
		{
			return new AnfeIpcxCertCertificateCollection.Builder();
		}

		public static AnfeIpcxCertCertificateCollection.Builder newInstance(int initialCapacity)
		{
			return new AnfeIpcxCertCertificateCollection.Builder(initialCapacity);
		}

		public static AnfeIpcxCertCertificateCollection.Builder copyOf(Collection<AnfeIpcxCertCertificate> collection)
		{
			return new AnfeIpcxCertCertificateCollection.Builder(collection);
		}

		public static AnfeIpcxCertCertificateCollection.Builder copyOf(AnfeIpcxCertCertificateCollection source)
		{
			return new AnfeIpcxCertCertificateCollection.Builder(source);
		}

		/**
		 * Presizes the builder to the store's length, then restores sub-stores one by one in
		 * order; an array store with 3 sub-stores gives a builder holding 3 certificates.
		 */
		public static AnfeIpcxCertCertificateCollection.Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			AnfeIpcxCertCertificateCollection.Builder builder = newInstance(store.length());
			for(PbStore subStore : store.stores())
				builder.add(AnfeIpcxCertCertificate.restore(subStore));
			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxCertCertificate> collection)
		{
			super(collection);
		}

		private Builder(AnfeIpcxCertCertificateCollection source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxCertCertificate[] toArray()
		{
			return list.toArray(new AnfeIpcxCertCertificate[size()]);
		}

		public PbStore store(PbStoreOptions options)
		{
			// Builds an immutable snapshot first, so the stored result reflects the builder's
			// contents at the moment of the call.
			return build().store(options);
		}

		@Override
		protected AnfeIpcxCertCertificateCollection.Builder copyOfImpl(List<AnfeIpcxCertCertificate> list)
		{
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxCertCertificateCollection copyToListImpl(ArrayList<AnfeIpcxCertCertificate> list)
		{
			// Going through the outer `copyOf` means an empty builder list comes back as the
			// shared empty instance.
			return AnfeIpcxCertCertificateCollection.copyOf(list);
		}
	}
}
