/*
 * Holds a route-establishment setting of six optional parts and converts it to and from a PbStore
 * tree. Builder collects the parts, build() copies them into a value object with final fields, and
 * restore/store read and write each part under a fixed address. Scalar parts go through
 * setValue/getValue as text, and nested parts go through setStore/getStore as child stores.
 * Builder's equality, hash and text forms all build a value first, so they always agree with the
 * value class.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRoutingDomainRouteEstablish
{

	/**
	 * Shared instance with every part empty, as produced by Builder.newInstance().build().
	 */
	public static AnfeIpcxRoutingDomainRouteEstablish getDefaultInstance()
	{
		return(DEFAULT_INSTANCE);
	}

	/**
	 * Addresses of parts kept as single text values, written with toString() and read back with
	 * each type's fromString.
	 */
	private enum Values implements PbStoreField
	{
		ACTION("action"), LOOKUP_DIRECTORY_ID("lookupDirectoryId"), REJECT_STATUS_CODE("rejectStatusCode");

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Addresses of parts kept as nested child stores, each written and read by that part type's
	 * own store() and restore().
	 */
	private enum Stores implements PbStoreField
	{
		ROUTING_TARGETS("routingTargets"), PARALLEL_CALLS("parallelCalls"), REDIRECT_REWRITE("redirectRewrite");

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Shortcut for Builder.restore(store).build(); parts not found in the store stay empty.
	 */
	public static AnfeIpcxRoutingDomainRouteEstablish restore(PbStore store)
	{
		return(Builder.restore(store).build());
	}

	/**
	 * Mutable collector for the six parts; each starts empty, and every setter returns this so
	 * calls can be chained.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return(new Builder());
		}

		public static Builder copyOf(AnfeIpcxRoutingDomainRouteEstablish source)
		{
			return(new Builder(source));
		}

		/**
		 * Reads each known address, and a setter runs only when a part is present, so missing or
		 * unparsable parts keep the empty default. Addresses outside the two enums are ignored.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			// A missing or unparsable action text leaves action empty rather than failing the
			// restore.
			final PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> action = AnfeIpcxRoutingDomainEstablishmentAction
			        .fromString(store.getValue(Values.ACTION.getAddress()));

			if(action.isPresent())
			{
				builder.setAction(action.get());
			}

			// Nested parts are rebuilt by their own restore, which gets only the child store under
			// that address.
			final PbOptional<PbStore> routingTargetsStore = store.getStore(Stores.ROUTING_TARGETS.getAddress());

			if(routingTargetsStore.isPresent())
			{
				builder.setRoutingTargets(AnfeIpcxRouteEstablishAcceptList.restore(routingTargetsStore.get()));
			}

			final PbOptional<CsObjectRecordName> lookupDirectoryId = CsObjectRecordName
			        .fromString(store.getValue(Values.LOOKUP_DIRECTORY_ID.getAddress()));

			if(lookupDirectoryId.isPresent())
			{
				builder.setLookupDirectoryId(lookupDirectoryId.get());
			}

			final PbOptional<PbStore> parallelCallsStore = store.getStore(Stores.PARALLEL_CALLS.getAddress());

			if(parallelCallsStore.isPresent())
			{
				builder.setParallelCalls(AnfeIpcxRouteParrallelCallList.restore(parallelCallsStore.get()));
			}

			final PbOptional<PbStore> redirectRewriteStore = store.getStore(Stores.REDIRECT_REWRITE.getAddress());

			if(redirectRewriteStore.isPresent())
			{
				builder.setRedirectRewrite(AnfeIpcxTelrtRewrite.restore(redirectRewriteStore.get()));
			}

			final PbOptional<AnfeIpcxTelStatus> rejectStatusCode = AnfeIpcxTelStatus
			        .fromString(store.getValue(Values.REJECT_STATUS_CODE.getAddress()));

			if(rejectStatusCode.isPresent())
			{
				builder.setRejectStatusCode(rejectStatusCode.get());
			}

			return(builder);
		}

		private Builder()
		{
		}

		/**
		 * Assigns the same PbOptional references as the source; the part objects themselves are
		 * not copied here.
		 */
		private Builder(AnfeIpcxRoutingDomainRouteEstablish source)
		{
			PbArguments.checkNotNull(source, "source");
			this.action = source.action;
			this.routingTargets = source.routingTargets;
			this.lookupDirectoryId = source.lookupDirectoryId;
			this.parallelCalls = source.parallelCalls;
			this.redirectRewrite = source.redirectRewrite;
			this.rejectStatusCode = source.rejectStatusCode;
		}

		public PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> getAction()
		{
			return(action);
		}

		/**
		 * An empty PbOptional is accepted and clears the part; only a null PbOptional is rejected.
		 */
		public Builder setAction(PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> action)
		{
			PbArguments.checkNotNull(action, "action");
			this.action = action;
			return(this);
		}

		/**
		 * Wraps the plain value via PbOptional.of; the other plain-value setters follow the same
		 * pattern.
		 */
		public Builder setAction(AnfeIpcxRoutingDomainEstablishmentAction action)
		{
			return(setAction(PbOptional.of(action)));
		}

		public PbOptional<AnfeIpcxRouteEstablishAcceptList> getRoutingTargets()
		{
			return(routingTargets);
		}

		public Builder setRoutingTargets(PbOptional<AnfeIpcxRouteEstablishAcceptList> routingTargets)
		{
			PbArguments.checkNotNull(routingTargets, "routingTargets");
			this.routingTargets = routingTargets;
			return(this);
		}

		public Builder setRoutingTargets(AnfeIpcxRouteEstablishAcceptList routingTargets)
		{
			return(setRoutingTargets(PbOptional.of(routingTargets)));
		}

		public PbOptional<CsObjectRecordName> getLookupDirectoryId()
		{
			return(lookupDirectoryId);
		}

		public Builder setLookupDirectoryId(PbOptional<CsObjectRecordName> lookupDirectoryId)
		{
			PbArguments.checkNotNull(lookupDirectoryId, "lookupDirectoryId");
			this.lookupDirectoryId = lookupDirectoryId;
			return(this);
		}

		public Builder setLookupDirectoryId(CsObjectRecordName lookupDirectoryId)
		{
			return(setLookupDirectoryId(PbOptional.of(lookupDirectoryId)));
		}

		public PbOptional<AnfeIpcxRouteParrallelCallList> getParallelCalls()
		{
			return(parallelCalls);
		}

		public Builder setParallelCalls(PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls)
		{
			PbArguments.checkNotNull(parallelCalls, "parallelCalls");
			this.parallelCalls = parallelCalls;
			return(this);
		}

		public Builder setParallelCalls(AnfeIpcxRouteParrallelCallList parallelCalls)
		{
			return(setParallelCalls(PbOptional.of(parallelCalls)));
		}

		public PbOptional<AnfeIpcxTelrtRewrite> getRedirectRewrite()
		{
			return(redirectRewrite);
		}

		public Builder setRedirectRewrite(PbOptional<AnfeIpcxTelrtRewrite> redirectRewrite)
		{
			PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");
			this.redirectRewrite = redirectRewrite;
			return(this);
		}

		public Builder setRedirectRewrite(AnfeIpcxTelrtRewrite redirectRewrite)
		{
			return(setRedirectRewrite(PbOptional.of(redirectRewrite)));
		}

		public PbOptional<AnfeIpcxTelStatus> getRejectStatusCode()
		{
			return(rejectStatusCode);
		}

		public Builder setRejectStatusCode(PbOptional<AnfeIpcxTelStatus> rejectStatusCode)
		{
			PbArguments.checkNotNull(rejectStatusCode, "rejectStatusCode");
			this.rejectStatusCode = rejectStatusCode;
			return(this);
		}

		public Builder setRejectStatusCode(AnfeIpcxTelStatus rejectStatusCode)
		{
			return(setRejectStatusCode(PbOptional.of(rejectStatusCode)));
		}

		/**
		 * Each call creates a new value object, so later setter calls do not change values that
		 * were already built.
		 */
		public AnfeIpcxRoutingDomainRouteEstablish build()
		{
			return(new AnfeIpcxRoutingDomainRouteEstablish(this));
		}

		/**
		 * Builds a value first so that the builder and the value always produce the same store
		 * layout.
		 */
		public PbStore store()
		{
			return(build().store());
		}

		/**
		 * Recomputed through a new value on each call, because the builder may have changed since
		 * the last call.
		 */
		@Override
		public int hashCode()
		{
			return(build().hashCode());
		}

		/**
		 * Two builders are equal when their built values are equal, which means all six parts
		 * match.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
			{
				return(true);
			}

			if(!(obj instanceof Builder))
			{
				return(false);
			}

			Builder other = (Builder)obj;

			return(build().equals(other.build()));
		}

		@Override
		public String toString()
		{
			return(build().toString());
		}

		private PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> action = PbOptional.empty();

		private PbOptional<AnfeIpcxRouteEstablishAcceptList> routingTargets = PbOptional.empty();

		private PbOptional<CsObjectRecordName> lookupDirectoryId = PbOptional.empty();

		private PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls = PbOptional.empty();

		private PbOptional<AnfeIpcxTelrtRewrite> redirectRewrite = PbOptional.empty();

		private PbOptional<AnfeIpcxTelStatus> rejectStatusCode = PbOptional.empty();
	}

	/**
	 * Takes the builder's current references, so the value captures the builder's state at the
	 * moment of the call.
	 */
	public AnfeIpcxRoutingDomainRouteEstablish(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.action = builder.action;
		this.routingTargets = builder.routingTargets;
		this.lookupDirectoryId = builder.lookupDirectoryId;
		this.parallelCalls = builder.parallelCalls;
		this.redirectRewrite = builder.redirectRewrite;
		this.rejectStatusCode = builder.rejectStatusCode;
	}

	public PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> getAction()
	{
		return(action);
	}

	public PbOptional<AnfeIpcxRouteEstablishAcceptList> getRoutingTargets()
	{
		return(routingTargets);
	}

	public PbOptional<CsObjectRecordName> getLookupDirectoryId()
	{
		return(lookupDirectoryId);
	}

	public PbOptional<AnfeIpcxRouteParrallelCallList> getParallelCalls()
	{
		return(parallelCalls);
	}

	public PbOptional<AnfeIpcxTelrtRewrite> getRedirectRewrite()
	{
		return(redirectRewrite);
	}

	public PbOptional<AnfeIpcxTelStatus> getRejectStatusCode()
	{
		return(rejectStatusCode);
	}

	/**
	 * Writes only present parts, so an all-empty instance gives an empty store, and restore turns
	 * that back into an all-empty instance.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Action is written as its toString() text and read back by fromString in restore, so both
		// must stay matched for a round trip.
		if(action.isPresent())
		{
			storeBuilder.setValue(Values.ACTION.getAddress(), action.get().toString());
		}

		if(routingTargets.isPresent())
		{
			storeBuilder.setStore(Stores.ROUTING_TARGETS.getAddress(), routingTargets.get().store());
		}

		if(lookupDirectoryId.isPresent())
		{
			storeBuilder.setValue(Values.LOOKUP_DIRECTORY_ID.getAddress(), lookupDirectoryId.get().toString());
		}

		if(parallelCalls.isPresent())
		{
			storeBuilder.setStore(Stores.PARALLEL_CALLS.getAddress(), parallelCalls.get().store());
		}

		if(redirectRewrite.isPresent())
		{
			storeBuilder.setStore(Stores.REDIRECT_REWRITE.getAddress(), redirectRewrite.get().store());
		}

		if(rejectStatusCode.isPresent())
		{
			storeBuilder.setValue(Values.REJECT_STATUS_CODE.getAddress(), rejectStatusCode.get().toString());
		}

		return(storeBuilder.build());
	}

	/**
	 * Gives a builder preloaded with this instance's parts, for deriving a changed copy.
	 */
	public Builder newBuilder()
	{
		return(Builder.copyOf(this));
	}

	@Override
	public int hashCode()
	{
		// The hash is computed lazily and cached in the hash field; 0 means not yet computed.
		int result = hash;

		// If the computed result happens to be 0, it is never cached and is recomputed on every
		// call, which is still correct.
		if(result == 0)
		{
			final int prime = 31;
			result = 1;
			// For part hashes h1..h6 the result is 31^6 + 31^5·h1 + … + h6, where 31^6 =
			// 887503681. Int overflow wraps, and field order matters.
			result = prime * result + action.hashCode();
			result = prime * result + routingTargets.hashCode();
			result = prime * result + lookupDirectoryId.hashCode();
			result = prime * result + parallelCalls.hashCode();
			result = prime * result + redirectRewrite.hashCode();
			result = prime * result + rejectStatusCode.hashCode();
			hash = result;
		}

		return(result);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return(true);
		}

		// instanceof rejects null and any other type.
		if(!(obj instanceof AnfeIpcxRoutingDomainRouteEstablish))
		{
			return(false);
		}

		AnfeIpcxRoutingDomainRouteEstablish other = (AnfeIpcxRoutingDomainRouteEstablish)obj;

		// Abbruch der Hashcode-Pruefung wenn unterschiedlich
		if(hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return(false);
		}

		// The parts are compared in the same order as in hashCode; any differing part ends the
		// check early.
		if(!action.equals(other.action))
		{
			return(false);
		}

		if(!routingTargets.equals(other.routingTargets))
		{
			return(false);
		}

		if(!lookupDirectoryId.equals(other.lookupDirectoryId))
		{
			return(false);
		}

		if(!parallelCalls.equals(other.parallelCalls))
		{
			return(false);
		}

		if(!redirectRewrite.equals(other.redirectRewrite))
		{
			return(false);
		}

		if(!rejectStatusCode.equals(other.rejectStatusCode))
		{
			return(false);
		}

		return(true);
	}

	/**
	 * The text form is the store's text form, so it lists only the present parts.
	 */
	@Override
	public String toString()
	{
		return(store().toString());
	}

	/**
	 * Created during class initialization from an empty builder.
	 */
	private static final AnfeIpcxRoutingDomainRouteEstablish DEFAULT_INSTANCE = new AnfeIpcxRoutingDomainRouteEstablish(Builder
	        .newInstance());

	private final PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> action;

	private final PbOptional<AnfeIpcxRouteEstablishAcceptList> routingTargets;

	private final PbOptional<CsObjectRecordName> lookupDirectoryId;

	private final PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls;

	private final PbOptional<AnfeIpcxTelrtRewrite> redirectRewrite;

	private final PbOptional<AnfeIpcxTelStatus> rejectStatusCode;

	/**
	 * Cache for hashCode(); it is not final because it is filled on first use, and equals() also
	 * reads it for a quick mismatch test.
	 */
	private int hash;
}
