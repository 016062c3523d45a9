/*
 * Holds an immutable ordered list of CsConditionRule on top of PbBaseArrayList, together with a
 * mutable Builder. store puts each rule's own store under an address derived from its position,
 * and restore walks the children of a store, adding one restored rule per child in that order. The
 * base class calls the copyOfImpl, copyToBuilderImpl and copyToListImpl hooks to move between list
 * and builder forms.
 */
package de.galberex.xzwo.cs.condition;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CsConditionRuleList extends PbBaseArrayList<CsConditionRule, CsConditionRuleList.Builder, CsConditionRuleList>
{
	public static CsConditionRuleList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public static CsConditionRuleList copyOf(Collection<CsConditionRule> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		
		// Every empty input returns the shared EMPTY_INSTANCE. ImmutableList.copyOf rejects null
		// elements.
		if (collection.isEmpty())
			return getEmptyInstance();
		
		return new CsConditionRuleList(ImmutableList.copyOf(collection));
	}
	
	public static CsConditionRuleList restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private static final CsConditionRuleList EMPTY_INSTANCE = new CsConditionRuleList(ImmutableList.of());
	
	private CsConditionRuleList(ImmutableList<CsConditionRule> list)
	{
		super(list);
	}
	
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		// Each address gets the rule's position and the list size. For three rules the addresses
		// come from fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
		for (CsConditionRule rule : list)
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), rule.store());
		
		return storeBuilder.build();
	}
	
	@Override
	public CsConditionRule[] toArray()
	{
		// Passes an array of exact size, so the result is that typed array filled in list order.
		return list.toArray(new CsConditionRule[size()]);
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	@Override
	protected CsConditionRuleList copyOfImpl(List<CsConditionRule> list)
	{
		return new CsConditionRuleList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected CsConditionRuleList.Builder copyToBuilderImpl(ImmutableList<CsConditionRule> list)
	{
		return new CsConditionRuleList.Builder(list);
	}
	
	public static final class Builder extends PbBaseArrayList.Builder<CsConditionRule, CsConditionRuleList, CsConditionRuleList.Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder newInstance(int initialCapacity)
		{
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(Collection<CsConditionRule> collection)
		{
			return new Builder(collection);
		}
		
		public static Builder copyOf(CsConditionRuleList source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			// Presizes the builder to the number of child stores. Rules are added in the order
			// store.stores() returns them.
			Builder builder = newInstance(store.stores().size());
			
			for (PbStore ruleStore : store.stores())
				builder.add(CsConditionRule.restore(ruleStore));
			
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
		
		private Builder(Collection<CsConditionRule> collection)
		{
			super(collection);
		}
		
		private Builder(CsConditionRuleList source)
		{
			super(source);
		}
		
		@Override
		public CsConditionRule[] toArray()
		{
			return list.toArray(new CsConditionRule[size()]);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		protected CsConditionRuleList.Builder copyOfImpl(List<CsConditionRule> list)
		{
			return copyOf(list);
		}
		
		@Override
		protected CsConditionRuleList copyToListImpl(ArrayList<CsConditionRule> list)
		{
			// Goes through CsConditionRuleList.copyOf, so an empty builder yields the shared empty
			// instance.
			return CsConditionRuleList.copyOf(list);
		}
	}
}
