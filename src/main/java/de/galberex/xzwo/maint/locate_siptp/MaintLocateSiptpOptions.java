package de.galberex.xzwo.maint.locate_siptp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpOptions;

/**
 * Requests addresses of {@link de.galberex.xzwo.siptp.SiptpTransmitter
 * SIP transmitters} for the specified request URI.
 */
public final class MaintLocateSiptpOptions
{


	/**
	 * Returns the default instance.
	 */
	public static MaintLocateSiptpOptions getDefaultInstance()
	{

		return DEFAULT_INSTANCE;

	}//getDefaultInstance


	/**
	 * Restores the instance from the specified store.
	 *
	 * @param store The store previously produced by
	 *              {@link #store(boolean) store()}.
	 */
	public static MaintLocateSiptpOptions restore(final PbStore store)
	{

		// Missing fields keep the builder's empty optionals, so an empty store yields a value
		// equal to the default instance.
		return Builder.restore(store).build();

	}//restore


	/**
	 * Creates a new instance of {@link MaintLocateSiptpOptions
	 * MaintLocateSiptpOptions}.
	 *
	 * @param builder Builder containing the instance's values.
	 */
	private MaintLocateSiptpOptions(final Builder builder)
	{

		// All six fields are taken by reference from the builder. No copies are made.
		PbArguments.checkNotNull(builder, "builder");

		this.inStackName = builder.inStackName;
		this.inOptions = builder.inOptions;
		this.sipstStackName = builder.sipstStackName;
		this.siptpOptions = builder.siptpOptions;
		// The request URI is an optional like the rest. Nothing here requires it to be present, so
		// callers that need it must check before use.
		this.requestIri = builder.requestIri;
		this.routeSet = builder.routeSet;

	}//MaintLocateSiptpOptions


	/**
	 * The optional name of the {@link de.galberex.xzwo.in.InStack IN stack}
	 * to use.
	 */
	public PbOptional<CsObjectRecordName> getInStackName()
	{

		return this.inStackName;

	}//getInStackName


	/**
	 * Optional options to use in addition to the necessary options.
	 */
	public PbOptional<InOptions> getInOptions()
	{

		return this.inOptions;

	}//getInOptions


	/**
	 * The optional name of the {@link de.galberex.xzwo.sipst.SipstStack SIPST
	 * stack}
	 * to use.
	 */
	public PbOptional<CsObjectRecordName> getSipstStackName()
	{

		return this.sipstStackName;

	}//getSipstStackName


	/**
	 * Optional options to use in addition to the necessary options.
	 */
	public PbOptional<SiptpOptions> getSiptpOptions()
	{

		return this.siptpOptions;

	}//getSiptpOptions


	/**
	 * The request URI to discover the address of.
	 */
	public PbOptional<SipsnIri> getRequestIri()
	{

		return this.requestIri;

	}//getRequestIri


	/**
	 * The optional route set to use for discovery.
	 */
	public PbOptional<SipdiRouteSet> getRouteSet()
	{

		return this.routeSet;

	}//getRouteSet


	/**
	 * Stores the instance.
	 *
	 * @param includeDefaults Flag indicating whether default values also
	 *                        need to be stored.
	 */
	public PbStore store(final boolean includeDefaults)
	{

		// Each field is written only when present. An empty optional leaves no entry, and
		// restore() turns a missing entry back into an empty optional.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.inStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(),
					this.inStackName.get());
		}

		if (this.inOptions.isPresent()) {
			// The flag is passed on to the nested options. Their own default values are written
			// only when includeDefaults is true.
			storeBuilder.setStore(
					Stores.IN_OPTIONS.getAddress(),
					this.inOptions.get().store(includeDefaults));
		}

		if (this.sipstStackName.isPresent()) {
			storeBuilder.setValue(Values.SIPST_STACK_NAME.getAddress(),
					this.sipstStackName.get());
		}

		if (this.siptpOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.SIPTP_OPTIONS.getAddress(),
					this.siptpOptions.get().store(includeDefaults));
		}

		if (this.requestIri.isPresent()) {
			storeBuilder.setValue(Values.REQUEST_IRI.getAddress(),
					this.requestIri.get());
		}

		// The route set store takes no includeDefaults flag, so its stored form is the same either
		// way.
		if (this.routeSet.isPresent()) {
			storeBuilder.setStore(Stores.ROUTE_SET.getAddress(),
					this.routeSet.get().store());
		}

		return storeBuilder.build();

	}//store


	/**
	 * Returns a new instance of {@link Builder Builder} based upon this
	 * instance.
	 */
	public Builder newBuilder()
	{

		return Builder.copyOf(this);

	}//newBuilder


	@Override
	public int hashCode()
	{

		// The cached value is 0 until first computed. A real hash of 0 is recomputed on every
		// call, which costs time but not correctness.
		int result = this.hash;

		if (result == 0) {

			final int prime = 31;

			result = 1;
			// Field order matters for the result: with prime 31, each earlier field is weighted by
			// a higher power of 31. Reordering these lines changes every hash value, but not
			// equality.
			result = prime * result + this.inStackName.hashCode();
			result = prime * result + this.inOptions.hashCode();
			result = prime * result + this.sipstStackName.hashCode();
			result = prime * result + this.siptpOptions.hashCode();
			result = prime * result + this.requestIri.hashCode();
			result = prime * result + this.routeSet.hashCode();

			// A racy double computation writes the same value. The fields are final and an int
			// write is atomic, so no lock is needed.
			this.hash = result;

		}

		return result;

	}//hashCode


	@Override
	public boolean equals(final Object obj)
	{

		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MaintLocateSiptpOptions)) {
			return false;
		}

		final MaintLocateSiptpOptions other = (MaintLocateSiptpOptions) obj;

		// This shortcut applies only when both hashes are cached, because 0 means not yet
		// computed. Equal hashes still fall through to the field comparisons.
		if ((this.hash != 0 && other.hash != 0) &&
				(this.hash != other.hash))
		{
			return false;
		}
		else if (!this.inStackName.equals(other.inStackName)) {
			return false;
		}
		else if (!this.inOptions.equals(other.inOptions)) {
			return false;
		}
		else if (!this.sipstStackName.equals(other.sipstStackName)) {
			return false;
		}
		else if (!this.siptpOptions.equals(other.siptpOptions)) {
			return false;
		}
		else if (!this.requestIri.equals(other.requestIri)) {
			return false;
		}
		else if (!this.routeSet.equals(other.routeSet)) {
			return false;
		}

		return true;

	}//equals


	@Override
	public String toString()
	{

		// Defaults of the nested options are left out, so the text shows only what was explicitly
		// stored.
		return store(false).toString();

	}//toString


	/**
	 * Builder for {@link MaintLocateSiptpOptions MaintLocateSiptpOptions}.
	 */
	public static final class Builder
	{


		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		public static Builder newInstance()
		{

			return new Builder();

		}//newInstance


		/**
		 * Creates a new instance of {@link Builder Builder} based upon
		 * the specified {@link MaintLocateSiptpOptions MaintLocateSiptpOptions
		 * }'s fields.
		 *
		 * @param source Instance containing the values to copy.
		 */
		public static Builder copyOf(final MaintLocateSiptpOptions source)
		{

			return new Builder(source);

		}//copyOf


		/**
		 * Restores a new instance of {@link Builder Builder} from the
		 * store previously produced by
		 * {@link MaintLocateSiptpOptions#store store()}.
		 *
		 * @param store The store produced by the
		 *              {@link MaintLocateSiptpOptions#store store()} call.
		 */
		public static Builder restore(final PbStore store)
		{

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// A value missing from the store leaves the name unset. fromString yields the optional
			// that is checked here.
			final PbOptional<CsObjectRecordName> inStackName =
					CsObjectRecordName.fromString(
							store.getValue(Values.IN_STACK_NAME.getAddress()));
			if (inStackName.isPresent()) {
				builder.setInStackName(inStackName);
			}

			// Nested option stores are restored by their own classes. A missing store keeps the
			// empty default.
			final PbOptional<PbStore> inOptionsStore =
					store.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptionsStore.isPresent()) {
				builder.setInOptions(InOptions.restore(inOptionsStore.get()));
			}

			// This is read the same way as the IN stack name, but from its own store field.
			// Swapping the two addresses would silently exchange the stack names.
			final PbOptional<CsObjectRecordName> sipstStackName =
					CsObjectRecordName.fromString(
							store.getValue(Values.SIPST_STACK_NAME.getAddress
									()));
			if (sipstStackName.isPresent()) {
				builder.setSipstStackName(sipstStackName);
			}

			final PbOptional<PbStore> siptpOptionsStore =
					store.getStore(Stores.SIPTP_OPTIONS.getAddress());
			if (siptpOptionsStore.isPresent()) {
				builder.setSiptpOptions(SiptpOptions.restore(
						siptpOptionsStore.get()));
			}

			// A missing request URI value leaves requestIri empty. No error is raised for its
			// absence.
			final PbOptional<SipsnIri> requestIri =
					SipsnIri.fromString(
							store.getValue(Values.REQUEST_IRI.getAddress()));
			if (requestIri.isPresent()) {
				builder.setRequestIri(requestIri);
			}

			// The route set is restored only when its sub-store exists, matching store(), which
			// writes it only when present.
			final PbOptional<PbStore> routeSetStore =
					store.getStore(Stores.ROUTE_SET.getAddress());
			if (routeSetStore.isPresent()) {
				builder.setRouteSet(SipdiRouteSet.restore(
						routeSetStore.get()));
			}

			return builder;

		}//restore


		/**
		 * The optional name of the {@link de.galberex.xzwo.in.InStack IN
		 * stack} to use.
		 */
		private PbOptional<CsObjectRecordName> inStackName =
				PbOptional.empty();

		/**
		 * Optional options to use in addition to the necessary options.
		 */
		private PbOptional<InOptions> inOptions =
				PbOptional.empty();

		/**
		 * The optional name of the {@link de.galberex.xzwo.sipst.SipstStack
		 * SIPST stack} to use.
		 */
		private PbOptional<CsObjectRecordName> sipstStackName =
				PbOptional.empty();

		/**
		 * Optional options to use in addition to the necessary options.
		 */
		private PbOptional<SiptpOptions> siptpOptions =
				PbOptional.empty();

		/**
		 * The request URI to discover the address of.
		 */
		private PbOptional<SipsnIri> requestIri =
				PbOptional.empty();

		/**
		 * The optional route set to use for discovery.
		 */
		private PbOptional<SipdiRouteSet> routeSet =
				PbOptional.empty();

		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		private Builder()
		{

			super();

		}//Builder


		/**
		 * Creates a new instance of {@link Builder Builder} using
		 * the values from the specified {@link MaintLocateSiptpOptions
		 * MaintLocateSiptpOptions}.
		 *
		 * @param source Instance containing the values to set.
		 */
		private Builder(final MaintLocateSiptpOptions source)
		{

			super();

			PbArguments.checkNotNull(source, "source");

			// The builder starts from the source's field objects. Setters replace references and
			// never change the source.
			this.inStackName = source.inStackName;
			this.inOptions = source.inOptions;
			this.sipstStackName = source.sipstStackName;
			this.siptpOptions = source.siptpOptions;
			this.requestIri = source.requestIri;
			this.routeSet = source.routeSet;

		}//Builder


		/**
		 * The optional name of the {@link de.galberex.xzwo.in.InStack IN
		 * stack} to use.
		 */
		public PbOptional<CsObjectRecordName> getInStackName()
		{

			return this.inStackName;

		}//getInStackName


		/**
		 * Sets the {@link #getInStackName IN stack name}.
		 *
		 * @param inStackName New name memorizing whether a value is present.
		 *
		 * @see #getInStackName
		 */
		public Builder setInStackName(
				final PbOptional<CsObjectRecordName> inStackName)
		{

			PbArguments.checkNotNull(inStackName, "inStackName");

			// An empty optional is accepted and clears the IN stack name.
			this.inStackName = inStackName;

			return this;

		}//setInStackName


		/**
		 * Sets the {@link #getInStackName IN stack name}.
		 *
		 * @param inStackName New name.
		 *
		 * @see #getInStackName
		 */
		public Builder setInStackName(final CsObjectRecordName inStackName)
		{

			return setInStackName(PbOptional.of(inStackName));

		}//setInStackName


		/**
		 * Sets the {@link #getInStackName IN stack name}.
		 *
		 * @param inStackName New name.
		 *
		 * @see #getInStackName
		 */
		public Builder setInStackName(final String inStackName)
		{

			// Parsing and any rejection of the string happen in CsObjectRecordName.newInstance,
			// before this builder changes.
			return setInStackName(CsObjectRecordName.newInstance(inStackName));

		}//setInStackName


		/**
		 * Optional options to use in addition to the necessary options.
		 */
		public PbOptional<InOptions> getInOptions()
		{

			return this.inOptions;

		}//getInOptions


		/**
		 * Sets wether {@link InOptions InOptions} are {@link
		 * #getInOptions present}.
		 *
		 * @param inOptions New options tracking whether a value is present.
		 *
		 * @see #getInOptions
		 */
		public Builder setInOptions(final PbOptional<InOptions> inOptions)
		{

			PbArguments.checkNotNull(inOptions, "inOptions");

			// Passing an empty optional removes the IN options, so store() will omit them.
			this.inOptions = inOptions;

			return this;

		}//setInOptions


		/**
		 * Sets {@link InOptions}.
		 *
		 * @param inOptions New options.
		 *
		 * @see #getInOptions
		 */
		public Builder setInOptions(final InOptions inOptions)
		{

			return setInOptions(PbOptional.of(inOptions));

		}//setInOptions


		/**
		 * The optional name of the {@link de.galberex.xzwo.sipst.SipstStack
		 * SIPST stack} to use.
		 */
		public PbOptional<CsObjectRecordName> getSipstStackName()
		{

			return this.sipstStackName;

		}//getSipstStackName


		/**
		 * Sets the {@link #getSipstStackName SIPST stack name}.
		 *
		 * @param sipstStackName New name memorizing whether a value is present
		 *
		 * @see #getSipstStackName
		 */
		public Builder setSipstStackName(
				final PbOptional<CsObjectRecordName> sipstStackName)
		{

			PbArguments.checkNotNull(sipstStackName, "sipstStackName");

			// An empty optional is accepted and clears the SIPST stack name.
			this.sipstStackName = sipstStackName;

			return this;

		}//setSipstStackName


		/**
		 * Sets the {@link #getSipstStackName SIPST stack name}.
		 *
		 * @param sipstStackName New name.
		 *
		 * @see #getSipstStackName
		 */
		public Builder setSipstStackName(final CsObjectRecordName sipstStackName)
		{

			return setSipstStackName(PbOptional.of(sipstStackName));

		}//setSipstStackName


		/**
		 * Sets the {@link #getSipstStackName SIPST stack name}.
		 *
		 * @param sipstStackName New name.
		 *
		 * @see #getSipstStackName
		 */
		public Builder setSipstStackName(final String sipstStackName)
		{

			// The string goes through the same record name parsing as the IN stack name.
			return setSipstStackName(
					CsObjectRecordName.newInstance(sipstStackName));

		}//setSipstStackName


		/**
		 * Optional options to use in addition to the necessary options.
		 */
		public PbOptional<SiptpOptions> getSiptpOptions()
		{

			return this.siptpOptions;

		}//getSiptpOptions


		/**
		 * Sets wether {@link SiptpOptions SiptpOptions} are {@link
		 * #getSiptpOptions present}.
		 *
		 * @param siptpOptions New options tracking whether a value is present.
		 *
		 * @see #getSiptpOptions
		 */
		public Builder setSiptpOptions(final PbOptional<SiptpOptions> siptpOptions)
		{

			PbArguments.checkNotNull(siptpOptions, "siptpOptions");

			// Passing an empty optional removes the SIPTP options, so store() will omit them.
			this.siptpOptions = siptpOptions;

			return this;

		}//setSiptpOptions


		/**
		 * Sets {@link SiptpOptions}.
		 *
		 * @param siptpOptions New options.
		 *
		 * @see #getSiptpOptions
		 */
		public Builder setSiptpOptions(final SiptpOptions siptpOptions)
		{

			return setSiptpOptions(PbOptional.of(siptpOptions));

		}//setSiptpOptions


		/**
		 * The request URI to discover the address of.
		 */
		public PbOptional<SipsnIri> getRequestIri()
		{

			return this.requestIri;

		}//getRequestIri


		/**
		 * Sets the {@link #getRequestIri request URI}.
		 *
		 * @param requestIri New request URI memorizing whether a value is present
		 *
		 * @see #getRequestIri
		 */
		public Builder setRequestIri(
				final PbOptional<SipsnIri> requestIri)
		{

			PbArguments.checkNotNull(requestIri, "requestIri");

			// An empty optional is accepted and clears the request URI, so it is not enforced at
			// build time.
			this.requestIri = requestIri;

			return this;

		}//setRequestIri


		/**
		 * Sets the {@link #getRequestIri request URI}.
		 *
		 * @param requestIri New request URI.
		 *
		 * @see #getRequestIri
		 */
		public Builder setRequestIri(final SipsnIri requestIri)
		{

			return setRequestIri(PbOptional.of(requestIri));

		}//setRequestIri


		/**
		 * Sets the {@link #getRequestIri request URI}.
		 *
		 * @param requestIri New request URI.
		 *
		 * @see #getRequestIri
		 */
		public Builder setRequestIri(final String requestIri)
		{

			// Parsing and any rejection of the string happen in SipsnIri.newInstance, before this
			// builder changes.
			return setRequestIri(SipsnIri.newInstance(requestIri));

		}//setRequestIri


		/**
		 * The optional route set to use for discovery.
		 */
		public PbOptional<SipdiRouteSet> getRouteSet()
		{

			return this.routeSet;

		}//getRouteSet


		/**
		 * Sets the {@link #getRouteSet route set to use}.
		 *
		 * @param routeSet New route set memorizing whether a value is present
		 *
		 * @see #getRouteSet
		 */
		public Builder setRouteSet(
				final PbOptional<SipdiRouteSet> routeSet)
		{

			PbArguments.checkNotNull(routeSet, "routeSet");

			// An empty optional clears the route set.
			this.routeSet = routeSet;

			return this;

		}//setRouteSet


		/**
		 * Sets the {@link #getRouteSet route set to use}.
		 *
		 * @param routeSet New route set.
		 *
		 * @see #getRouteSet
		 */
		public Builder setRouteSet(final SipdiRouteSet routeSet)
		{

			return setRouteSet(PbOptional.of(routeSet));

		}//setRouteSet


		/**
		 * Builds an instance of {@link MaintLocateSiptpOptions
		 * MaintLocateSiptpOptions} from this builder's values.
		 *
		 * @see MaintLocateSiptpOptions#MaintLocateSiptpOptions
		 */
		public MaintLocateSiptpOptions build()
		{

			return new MaintLocateSiptpOptions(this);

		}//build


		/**
		 * Stores this builder's values.
		 *
		 * @param includeDefaults Flag indicating whether default values also
		 *                        need to be stored.
		 *
		 * @see #build
		 * @see MaintLocateSiptpOptions#store
		 */
		public PbStore store(final boolean includeDefaults)
		{

			// A throwaway instance is built on each call, and the flag is passed through
			// unchanged.
			return build().store(includeDefaults);

		}//store


		@Override
		public int hashCode()
		{

			// Nothing is cached here, because the builder is mutable. Changing it after insertion
			// into a hash-based collection makes it unreachable there.
			return build().hashCode();

		}//hashCode


		@Override
		public boolean equals(final Object obj)
		{

			if (this == obj) {
				return true;
			}
			else if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two builders are equal when their built instances are equal.
			return build().equals(other.build());

		}//equals


		@Override
		public String toString()
		{

			return build().toString();

		}//toString

	}//Builder


	/**
	 * Declares all store values this class has.
	 */
	private static enum Values
			implements PbStoreField
	{


		/** Defines the store field "inStackName". */
		IN_STACK_NAME("inStackName"),


		/** Defines the store field "sipstStackName". */
		SIPST_STACK_NAME("sipstStackName"),


		/** Defines the store field "requestIri". */
		REQUEST_IRI("requestIri");


		/**
		 * @param address Name of the store value as it appears in the
		 *                store itself.
		 */
		private Values(final String address)
		{

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);

		}//Values


		@Override
		public PbStoreAddress getAddress()
		{

			return this.address;

		}//getAddress


		private final PbStoreAddress address;

	}//Values


	/**
	 * Declares all store stores this class has.
	 */
	private static enum Stores
			implements PbStoreField
	{


		/** Defines the store field "inOptions". */
		IN_OPTIONS("inOptions"),


		/** Defines the store field "siptpOptions". */
		SIPTP_OPTIONS("siptpOptions"),


		/** Defines the store field "routeSet". */
		ROUTE_SET("routeSet");


		/**
		 * @param address Name of the store value as it appears in the
		 *                store itself.
		 */
		private Stores(final String address)
		{

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);

		}//Stores


		@Override
		public PbStoreAddress getAddress()
		{

			return this.address;

		}//getAddress


		private final PbStoreAddress address;

	}//Stores


	/**
	 * This is built from builder defaults only, so every field is an empty optional.
	 */
	private static final MaintLocateSiptpOptions DEFAULT_INSTANCE =
			new MaintLocateSiptpOptions(Builder.newInstance());


	/**
	 * The optional name of the {@link de.galberex.xzwo.in.InStack IN stack}
	 * to use.
	 */
	private final PbOptional<CsObjectRecordName> inStackName;


	/**
	 * Optional options to use in addition to the necessary options.
	 */
	private final PbOptional<InOptions> inOptions;


	/**
	 * The optional name of the {@link de.galberex.xzwo.sipst.SipstStack SIPST
	 * stack} to use.
	 */
	private final PbOptional<CsObjectRecordName> sipstStackName;


	/**
	 * Optional options to use in addition to the necessary options.
	 */
	private final PbOptional<SiptpOptions> siptpOptions;


	/**
	 * The request URI to discover the address of.
	 */
	private final PbOptional<SipsnIri> requestIri;


	/**
	 * The optional route set to use for discovery.
	 */
	private final PbOptional<SipdiRouteSet> routeSet;


	/** Memorized hash code; 0 (zero) means it has not been computed yet.
	 */
	private int hash;


}//MaintLocateSiptpOptions
