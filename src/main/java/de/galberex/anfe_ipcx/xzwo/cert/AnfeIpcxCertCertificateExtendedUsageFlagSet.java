/*
 * Holds an ordered, immutable sequence of extended-usage flag values that can be written to a
 * PbStore array, read back, and converted to and from a PbFlagSet of
 * CertCertificateExtendedUsageFlag. The outer type's static factories check their input, then
 * either return the shared empty instance or copy the input into an ImmutableList. restore and
 * fromXzwo do their work in the Builder and then call build. A round trip runs store, which writes
 * each element's toString, then Builder.restore, which reads each value back through fromString.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import com.google.common.collect.ImmutableList;

import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Despite the name, this is a list: duplicates and insertion order are kept, and only toXzwo folds
 * them into a real flag set.
 */
public final class AnfeIpcxCertCertificateExtendedUsageFlagSet
	extends PbBaseArrayList<AnfeIpcxCertCertificateExtendedUsageFlag, AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder, AnfeIpcxCertCertificateExtendedUsageFlagSet>
{
	/**
	 * Shared result for empty input: of and copyOf return this object, not a new one, when given
	 * zero elements.
	 */
	private static final AnfeIpcxCertCertificateExtendedUsageFlagSet EMPTY_INSTANCE = new AnfeIpcxCertCertificateExtendedUsageFlagSet(ImmutableList.<AnfeIpcxCertCertificateExtendedUsageFlag>of());

	public static AnfeIpcxCertCertificateExtendedUsageFlagSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxCertCertificateExtendedUsageFlagSet of(AnfeIpcxCertCertificateExtendedUsageFlag... elements)
	{
		PbArguments.checkNotNull(elements, "elements");
		if(elements.length == 0)
			return getEmptyInstance();
		// ImmutableList.copyOf copies the array, so later writes to the caller's varargs array do
		// not reach this list; a null element makes Guava throw NullPointerException.
		return new AnfeIpcxCertCertificateExtendedUsageFlagSet(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxCertCertificateExtendedUsageFlagSet copyOf(Collection<AnfeIpcxCertCertificateExtendedUsageFlag> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		// An empty collection maps to the shared empty instance, so copyOf(emptyList) ==
		// getEmptyInstance().
		if(collection.isEmpty())
			return getEmptyInstance();
		return new AnfeIpcxCertCertificateExtendedUsageFlagSet(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxCertCertificateExtendedUsageFlagSet restore(PbStore store)
	{
		// A null store is rejected by the checkNotNull in Builder.restore.
		return AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder.restore(store).build();
	}

	/**
	 * Keeps only the known flags of the source.
	 */
	public static AnfeIpcxCertCertificateExtendedUsageFlagSet fromXzwo(PbFlagSet<CertCertificateExtendedUsageFlag> source)
	{
		return AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder.fromXzwo(source).build();
	}

	/**
	 * Private so that each instance comes from a factory or from copyOfImpl, and each of these
	 * passes an ImmutableList.
	 */
	private AnfeIpcxCertCertificateExtendedUsageFlagSet(ImmutableList<AnfeIpcxCertCertificateExtendedUsageFlag> list)
	{
		super(list);
	}

	/**
	 * Stores each flag as its name string rather than its id, so stores stay readable and survive
	 * id changes.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder =
			PbStore.Builder.newArrayInstance();
		// Walks the inherited list in order and keeps duplicates, so a list [A, A] stores two
		// entries with the same name.
		for(AnfeIpcxCertCertificateExtendedUsageFlag element : list)
			storeBuilder.appendValue(element.toString());
		return storeBuilder.build();
	}

	/**
	 * Starts from an empty flag set and adds each flag in turn; duplicates fold into one flag.
	 */
	public PbFlagSet<CertCertificateExtendedUsageFlag> toXzwo()
	{
		PbFlagSet<CertCertificateExtendedUsageFlag> flagSet =
			PbFlagSet.getEmptyInstance();
		// Each step reassigns flagSet to the value addKnownFlags returns; for [X, X, Y] the result
		// holds the types of X and Y once each.
		for(AnfeIpcxCertCertificateExtendedUsageFlag flag : this)
			flagSet = flagSet.addKnownFlags(flag.getXzwoType());
		return flagSet;
	}

	@Override
	public AnfeIpcxCertCertificateExtendedUsageFlag[] toArray()
	{
		// The array is sized to size(), so list.toArray fills it and returns it with the element
		// type kept.
		return list
			.toArray(new AnfeIpcxCertCertificateExtendedUsageFlag[size()]);
	}

	@Override
	public String toString()
	{
		// The text form is the store form, so it lists the flag names in list order.
		return store().toString();
	}

	@Override
	protected AnfeIpcxCertCertificateExtendedUsageFlagSet copyOfImpl(List<AnfeIpcxCertCertificateExtendedUsageFlag> list)
	{
		// Unlike the public copyOf, this always builds a new instance, even for an empty list.
		return new AnfeIpcxCertCertificateExtendedUsageFlagSet(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxCertCertificateExtendedUsageFlag> list)
	{
		// The new builder starts with this set's elements, in the same order.
		return new AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder(list);
	}

	/**
	 * Mutable counterpart of the outer type; it gathers elements and turns them into an immutable
	 * set through copyToListImpl.
	 */
	public static final class Builder
		extends
		PbBaseArrayList.Builder<AnfeIpcxCertCertificateExtendedUsageFlag, AnfeIpcxCertCertificateExtendedUsageFlagSet, AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder>
	{
		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder newInstance()
		{
			return new AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder();
		}

		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder newInstance(int initialCapacity)
		{
			return new AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder(initialCapacity);
		}

		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder copyOf(Collection<AnfeIpcxCertCertificateExtendedUsageFlag> collection)
		{
			return new AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder(collection);
		}

		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder copyOf(AnfeIpcxCertCertificateExtendedUsageFlagSet source)
		{
			return new AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder(source);
		}

		/**
		 * Entries whose string does not name a flag are skipped silently, so a restored set can be
		 * shorter than the store.
		 */
		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			// Capacity is an upper bound, since unknown entries are skipped.
			AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder builder = newInstance(store.length());
			for(PbStoreValue value : store.asManagedOrUnmanaged().values())
			{
				PbOptional<AnfeIpcxCertCertificateExtendedUsageFlag> element =
					AnfeIpcxCertCertificateExtendedUsageFlag.fromString(value.getValue());
				// An empty PbOptional means the string names no flag, so that entry is dropped and
				// the entries after it keep their relative order.
				if(element.isPresent())
					builder.add(element.get());
			}
			return builder;
		}

		public static AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder fromXzwo(PbFlagSet<CertCertificateExtendedUsageFlag> source)
		{
			PbArguments.checkNotNull(source, "source");
			// Uses the default capacity because the number of known flags is not taken from the
			// source first.
			AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder builder = newInstance();
			// Only known flags are carried over; unknown bits in the source are lost.
			for(CertCertificateExtendedUsageFlag flag : source.getKnownFlags())
				builder.add(AnfeIpcxCertCertificateExtendedUsageFlag
					.fromXzwoType(flag));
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

		private Builder(Collection<AnfeIpcxCertCertificateExtendedUsageFlag> collection)
		{
			super(collection);
		}

		private Builder(AnfeIpcxCertCertificateExtendedUsageFlagSet source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxCertCertificateExtendedUsageFlag[] toArray()
		{
			return list
				.toArray(new AnfeIpcxCertCertificateExtendedUsageFlag[size()]);
		}

		/**
		 * Builds a snapshot so a builder stores the same as the set it would build.
		 */
		public PbStore store()
		{
			// Each call builds a new set, so its cost grows with the number of elements.
			return build().store();
		}

		@Override
		protected AnfeIpcxCertCertificateExtendedUsageFlagSet.Builder copyOfImpl(List<AnfeIpcxCertCertificateExtendedUsageFlag> list)
		{
			// Returns a new, separate builder that holds a copy of the given elements.
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxCertCertificateExtendedUsageFlagSet copyToListImpl(ArrayList<AnfeIpcxCertCertificateExtendedUsageFlag> list)
		{
			// Goes through the outer copyOf, so an empty builder yields the shared empty instance,
			// while any other builder yields a new ImmutableList-backed set.
			return AnfeIpcxCertCertificateExtendedUsageFlagSet.copyOf(list);
		}
	}
}
