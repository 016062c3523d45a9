/*
 * Reference-counted immutable list of IpcxFileReceiveStream with a mutable Builder, both built on
 * PbRcBaseObjectList. The list and the builder each pass their own SORT to the base class.
 * copyOfImpl, copyToBuilderImpl and copyToListImpl are the hooks the base class calls to create
 * the concrete types. The builder's working ArrayList becomes an ImmutableList snapshot when a
 * list is produced.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.rc.PbRcBaseObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IpcxFileReceiveStreamList
		extends
		PbRcBaseObjectList<IpcxFileReceiveStream, IpcxFileReceiveStreamList.Builder, IpcxFileReceiveStreamList>
		{



	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(IpcxModule.INSTANCE, IpcxFileReceiveStreamList.class);



	public static IpcxFileReceiveStreamList newEmptyInstance()
	{
		// Allocates a new empty list on each call instead of sharing one instance.
		return new IpcxFileReceiveStreamList(ImmutableList.<IpcxFileReceiveStream>of());
	}



	private IpcxFileReceiveStreamList(final ImmutableList<IpcxFileReceiveStream> list)
	{
		super(SORT, list);
	}



	@Override
	protected IpcxFileReceiveStreamList copyOfImpl(final ImmutableList<IpcxFileReceiveStream> list)
	{
		return new IpcxFileReceiveStreamList(list);
	}



	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<IpcxFileReceiveStream> list)
	{
		return new Builder(list);
	}



	public static final class Builder
			extends
			PbRcBaseObjectList.Builder<IpcxFileReceiveStream, IpcxFileReceiveStreamList, Builder>
			{



		/**
		 * The builder has its own sort, separate from the list's, so the base class counts
		 * builders and lists as different kinds.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(IpcxModule.INSTANCE, Builder.class);



		public static Builder newInstance()
		{
			return new Builder();
		}



		public static Builder newInstance(final List<IpcxFileReceiveStream> list)
		{
			// A List argument resolves to the private Collection constructor.
			return new Builder(list);
		}



		private Builder()
		{
			super(SORT);
		}



		private Builder(final int initialCapacity)
		{
			super(SORT, initialCapacity);
		}



		private Builder(final Collection<IpcxFileReceiveStream> objects)
		{
			super(SORT, objects);
		}



		private Builder(final IpcxFileReceiveStreamList source)
		{
			super(SORT, source);
		}



		@Override
		protected Builder copyOfImpl(final List<IpcxFileReceiveStream> list)
		{
			return new Builder(list);
		}



		@Override
		protected IpcxFileReceiveStreamList copyToListImpl(final ArrayList<IpcxFileReceiveStream> list)
		{
			// ImmutableList.copyOf snapshots the current contents, so later builder edits do not
			// reach the returned list; it throws on a null element.
			return new IpcxFileReceiveStreamList(ImmutableList.copyOf(list));
		}
	}
}
