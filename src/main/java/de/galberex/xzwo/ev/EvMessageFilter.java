/*
 * Defines an immutable filter that pairs a required integer event id with an optional condition
 * ruleset. store() writes the id as an int value and, when a ruleset is present, nests that
 * ruleset's own store under the ruleset address. restore reverses this and throws
 * PbRestorationException when the id is missing. The nested Builder is the only way to create
 * instances and must be given an event id up front. Equality and the lazily cached hash cover both
 * fields.
 */
package de.galberex.xzwo.ev;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EvMessageFilter
{

	public static EvMessageFilter restore(final PbStore store) throws PbRestorationException
	{
		// PbRestorationException passes through from the builder, so callers have to handle a
		// store that lacks an event id.
		return Builder.restore(store).build();
	}

	// ==============================================================================================

	private final int eventId;
	private final PbOptional<EvConditionRuleset> ruleSet;

	private EvMessageFilter(final Builder builder)
	{
		checkNotNull(builder, "builder");

		this.eventId = builder.eventId;
		this.ruleSet = builder.ruleSet;
	}

	public int getEventId()
	{
		return eventId;
	}

	public PbOptional<EvConditionRuleset> getRuleSet()
	{
		return ruleSet;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		{
			storeBuilder.setValueInt(Values.EVENT_ID.getAddress(), eventId);
		}
		{
			// The ruleset is written through its own store(), so its layout is defined by
			// EvConditionRuleset and is nested intact under one address.
			if (ruleSet.isPresent()) {storeBuilder.setStore(Stores.RULESET.getAddress(), ruleSet.get().store());}
		}

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed; both inputs are final, so a cached value stays
	 * correct.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + (eventId ^ (eventId >>> 32));
			result = prime * result + ruleSet.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {return true;}
		if (!(obj instanceof EvMessageFilter)) {return false;}

		final EvMessageFilter other = (EvMessageFilter) obj;

		// Differing cached hashes prove inequality early; a zero on either side means that hash is
		// not computed yet, so the fields decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {return false;}
		if (eventId != other.eventId) {return false;}
		if (!ruleSet.equals(other.ruleSet)) {return false;}
		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	// ==============================================================================================

	public static final class Builder
	{

		/**
		 * The event id is taken here so that no builder exists without one; the ruleset can be
		 * added afterwards.
		 */
		public static Builder newInstance(final int eventId)
		{
			return new Builder(eventId);
		}

		public static Builder copyOf(final EvMessageFilter source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			checkNotNull(store, "store");

			// Declared final and assigned only in the present branch, because the else branch
			// throws; Java's definite-assignment rule therefore guarantees the id is set before
			// newInstance.
			final int eventId;

			{
				final PbOptional<Integer> value = store.getValueInt(Values.EVENT_ID.getAddress());
				if (value.isPresent())
				{
					eventId = value.get();
				} else {throw PbRestorationException.newInstance("Event ID is missing.");}
			}

			final Builder builder = newInstance(eventId);

			{
				final PbOptional<PbStore> ruleSet = store.getStore(Stores.RULESET.getAddress());
				// An absent ruleset leaves the filter's ruleset empty. A present one is rebuilt by
				// EvConditionRuleset.restore, and nothing it throws is caught here.
				if (ruleSet.isPresent()) {builder.setRuleSet(EvConditionRuleset.restore(ruleSet.get()));}
			}

			return builder;
		}

		// =============================================================================================

		private int eventId;
		private PbOptional<EvConditionRuleset> ruleSet = PbOptional.empty();

		private Builder(final int eventId)
		{
			this.eventId = eventId;
		}

		private Builder(final EvMessageFilter source)
		{
			checkNotNull(source, "source");

			this.eventId = source.eventId;
			this.ruleSet = source.ruleSet;
		}

		public int getEventId()
		{
			return eventId;
		}

		public Builder setEventId(final int eventId)
		{
			checkNotNull(eventId, "eventId");

			this.eventId = eventId;
			return this;
		}

		public PbOptional<EvConditionRuleset> getRuleSet()
		{
			return ruleSet;
		}

		/**
		 * An empty optional removes the ruleset, so store() then writes only the event id.
		 */
		public Builder setRuleSet(final PbOptional<EvConditionRuleset> ruleSet)
		{
			checkNotNull(ruleSet, "ruleSet");

			this.ruleSet = ruleSet;
			return this;
		}

		public Builder setRuleSet(final EvConditionRuleset ruleSet)
		{
			return setRuleSet(PbOptional.of(ruleSet));
		}

		public EvMessageFilter build()
		{
			return new EvMessageFilter(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		/**
		 * Builds a filter on every call, so this hash is not cached; two builders are equal when
		 * they would build equal filters.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) {return true;}
			if (!(obj instanceof Builder)) {return false;}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

	}

	// ================================================================================================

	private static enum Values implements PbStoreField
	{

		/**
		 * The key for the event id; restore treats its absence as a restoration failure.
		 */
		EVENT_ID("eventId");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	private static enum Stores implements PbStoreField
	{

		/**
		 * Nested-store key for the ruleset; store() writes it only when a ruleset is present.
		 */
		RULESET("ruleset");

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	// ==============================================================================================

}
