package de.galberex.anfe.config.maintenance.locate_siptp;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpOptions;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Data type to provide with the {@code MaintenanceLocateSipTransport} instruction. MaintXZWO MaintLocate_SIPTP_Req.
 */
public final class MaintenanceLocateSipTransportOptions
{

    /**
     * Returns a default instance of this {@link MaintenanceLocateSipTransportOptions} type.
     *
     * @return A default instance of this {@link MaintenanceLocateSipTransportOptions} type.
     */
    public static MaintenanceLocateSipTransportOptions getDefaultInstance()
    {
        // The shared default has every field empty. It is immutable, so it can be handed out
        // repeatedly without copying.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a new instance of this {@link MaintenanceLocateSipTransportOptions} type based on the given
     * {@link Store}.
     *
     * @param store The {@link Store} instance which contains the data from which to create the new
     *              {@link MaintenanceLocateSipTransportOptions} instance.
     *
     * @return The new instance.
     */
    public static MaintenanceLocateSipTransportOptions restore(final PbStore store)
    {
        // Restoring goes through the builder, so any field missing from the store stays empty in
        // the result.
        return Builder.restore(store).build();
    }

    /**
     * Returns a new instance of this {@link MaintenanceLocateSipTransportOptions} type based on the given
     * {@link MaintLocateSiptpOptions}.
     *
     * @param options The {@link MaintLocateSiptpOptions} instance which contains the data from which to create the new
     *                {@link MaintenanceLocateSipTransportOptions} instance.
     *
     * @return The new instance.
     */
    public static MaintenanceLocateSipTransportOptions fromXzwo(final MaintLocateSiptpOptions options)
    {
        // Conversion goes through the builder, so the same empty defaults apply as for restore.
        return Builder.fromXzwo(options).build();
    }

    /**
     * Private constructor.
     *
     * @param builder The {@link Builder} instance to use to initialize the final fields of this class.
     */
    private MaintenanceLocateSipTransportOptions(final Builder builder)
    {
        // The fields are copied from the builder once. Later changes to the builder do not affect
        // this instance.
        PbArguments.checkNotNull(builder, "builder");

        // The builder's setters reject null Optionals and its constructors start from empty ones,
        // so every field here is non-null. The getters, store, hashCode and equals rely on that.
        this.networkControllerName = builder.networkControllerName;
        this.networkControllerOptions = builder.networkControllerOptions;
        this.sipStackName = builder.sipStackName;
        this.sipTransportOptions = builder.sipTransportOptions;
        this.requestIri = builder.requestIri;
        this.routeSet = builder.routeSet;
    }

    /**
     * Returns an {@link Optional} instance containing the name of the network controller through which the location is
     * to be performed.
     *
     * @return ALS: Name des Netzwerkcontrollers
     */
    public PbOptional<CsObjectRecordName> getNetworkControllerName()
    {
        return networkControllerName;
    }

    /**
     * Returns an {@link Optional} instance containing the options which are to be provided to open a network connection
     * to the network controller if it is not already opened.
     *
     * @return Inhalt von packRequestInContext
     */
    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions()
    {
        return networkControllerOptions;
    }

    /**
     * Returns an {@link Optional} instance containing the name of the SIP stack which is to be used to perform the
     * location procedure.
     *
     * @return Name des SIP-Stacks.
     */
    public PbOptional<CsObjectRecordName> getSipStackName()
    {
        return sipStackName;
    }

    /**
     * Returns an {@link Optional} instance containing the options which are to be provided to open a SIP transport
     * connection if it is not already opened.
     *
     * @return Enthält die Optionen für den SIPTP-Stack (siehe SiptpOptions)
     */
    public PbOptional<SipTransportLayerOptions> getSipTransportOptions()
    {
        return sipTransportOptions;
    }

    /**
     * Returns an {@link Optional} instance containing the request URI to use to perform the location procedure.
     *
     * @return SIP-IRI für den Request.
     */
    public PbOptional<SipsnIri> getRequestIri()
    {
        return requestIri;
    }

    /**
     * Returns an {@link Optional} instance containing the route set to use to perform the location procedure.
     *
     * @return Liste von Routern durch die der Request verschickt werden soll.
     */
    public PbOptional<SipdiRouteSet> getRouteSet()
    {
        return routeSet;
    }

    /**
     * Stores this {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions}
     * instance as {@link Store}.
     *
     * @param includeDefaults If default values are to be included in the store.
     *
     * @return The {@link Store} which represent this {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions} 
     *         instance.
     */
    public PbStore store(final boolean includeDefaults)
    {
        // Only present fields are written. An absent field leaves no entry, and restore reads a
        // missing entry back as empty, so a store and restore round trip keeps absent fields
        // absent.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.networkControllerName.isPresent())
        {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), this.networkControllerName.get());
        }
        if (this.networkControllerOptions.isPresent())
        {
            // includeDefaults is passed on to the nested option stores only. The plain values
            // written here do not depend on it.
            storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(), this.networkControllerOptions.get()
                            .store(includeDefaults));
        }
        if (this.sipStackName.isPresent())
        {
            storeBuilder.setValue(Values.SIPST_STACK_NAME.getAddress(), this.sipStackName.get());
        }
        if (this.sipTransportOptions.isPresent())
        {
            storeBuilder.setStore(Stores.SIP_TRANSPORT_OPTIONS.getAddress(), this.sipTransportOptions.get()
                            .store(includeDefaults));
        }
        if (this.requestIri.isPresent())
        {
            storeBuilder.setValue(Values.REQUEST_IRI.getAddress(), this.requestIri.get());
        }
        if (this.routeSet.isPresent())
        {
            // The route set's store takes no includeDefaults flag, so it is written the same way
            // in both modes.
            storeBuilder.setStore(Stores.ROUTE_SET.getAddress(), this.routeSet.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a {@link MaintLocateSiptpOptions.Builder} containing the data of this {@link MaintenanceLocateSipTransportOptions}.
     *
     * @return The {@link MaintLocateSiptpOptions.Builder}.
     */
    public MaintLocateSiptpOptions.Builder toXzwoBuilder()
    {
        // The fields are mapped one to one onto the target builder. Absent options are set to
        // empty explicitly, so every target field is set from this instance.
        final MaintLocateSiptpOptions.Builder builder = MaintLocateSiptpOptions.Builder.newInstance();

        // [InStackName]
        builder.setInStackName(this.networkControllerName);
        // [InOptions]
        if (this.networkControllerOptions.isPresent())
        {
            // The nested options are converted to their own target form before being set. The
            // names, IRI and route set are passed through as they are.
            builder.setInOptions(this.networkControllerOptions.get().toXzwo());
        }
        else {
            // An absent value is set as empty, so an absent field stays absent after conversion.
            builder.setInOptions(PbOptional.empty());
        }
        // [SipstStackName]
        builder.setSipstStackName(this.sipStackName);
        // [SiptpOptions]
        if (this.sipTransportOptions.isPresent())
        {
            builder.setSiptpOptions(this.sipTransportOptions.get().toXzwo());
        }
        else {
            builder.setSiptpOptions(PbOptional.empty());
        }
        // [RequestIRI]
        builder.setRequestIri(this.requestIri);
        // [RouteSet]
        builder.setRouteSet(this.routeSet);

        return builder;
    }

    /**
     * Returns a {@link MaintLocateSiptpOptions} containing the data of this {@link MaintenanceLocateSipTransportOptions}.
     *
     * @return The {@link MaintLocateSiptpOptions}.
     */
    public MaintLocateSiptpOptions toXzwo()
    {
        // Each call builds a new target object from a new target builder.
        return this.toXzwoBuilder().build();
    }

    /**
     * Returns a new {@link Builder} instance based on this {@link MaintenanceLocateSipTransportOptions}.
     *
     * @return The new {@link Builder} instance.
     */
    public Builder newBuilder()
    {
        // The new builder starts with this instance's field values. Changing it does not change
        // this instance.
        return Builder.copyOf(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // A hash of 0 means "not computed yet". A computed hash that happens to be 0 is therefore
        // recomputed on every call. Because the fields never change, repeated or concurrent
        // computation always yields the same value.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // This is the usual 31-based combination in field order. For example, if every field
            // hashed to 0 the result would be 31^6, and changing the order of these lines changes
            // every hash.
            result = prime * result + this.networkControllerName.hashCode();
            result = prime * result + this.networkControllerOptions.hashCode();
            result = prime * result + this.sipStackName.hashCode();
            result = prime * result + this.sipTransportOptions.hashCode();
            result = prime * result + this.requestIri.hashCode();
            result = prime * result + this.routeSet.hashCode();

            this.hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result;

        if (this == obj)
        {
            result = true;
        }
        else if (!(obj instanceof de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions))
        {
            result = false;
        }
        else
        {
            result = false;

            final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions other =
                            (de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions) obj;

            // Differing hashes are used as a quick rejection only when both hashes are already
            // cached and non-zero. If either hash is still 0, the fields are compared in full.
            if (this.hash == 0 || other.hash == 0 || this.hash == other.hash)
            {
                // The empty branches leave result false: the first differing field ends the
                // comparison. Only when all six fields match does the final else set result to
                // true.
                if (!this.networkControllerName.equals(other.networkControllerName)) {
                }
                else if (!this.networkControllerOptions.equals(other.networkControllerOptions)) {
                }
                else if (!this.sipStackName.equals(other.sipStackName)) {
                }
                else if (!this.sipTransportOptions.equals(other.sipTransportOptions)) {
                }
                else if (!this.requestIri.equals(other.requestIri)) {
                }
                else if (!this.routeSet.equals(other.routeSet)) {
                }
                else
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The text form is the store without defaults, so absent fields do not appear in it.
        return this.store(false).toString();
    }

    /**
     * Builder class used to build new {@link MaintenanceLocateSipTransportOptions} instances.
     */
    public static final class Builder
    {

        /**
         * Returns a new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link MaintenanceLocateSipTransportOptions}.
         *
         * @param source The {@link MaintenanceLocateSipTransportOptions} based on which to create the new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder copyOf(final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions source)
        {
            return new Builder(source);
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link Store}.
         *
         * @param store The {@link Store} from which to restore the new {@link Builder} instance.
         *
         * @return The new instance.
         */
        public static Builder restore(final PbStore store)
        {
            // A null store is rejected. Any field that is missing is left at the builder's empty
            // default.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The name is set only when parsing the stored value gives a present result. Otherwise
            // the field keeps its empty default.
            final PbOptional<CsObjectRecordName> networkControllerName =
                CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent())
            {
                builder.setNetworkControllerName(networkControllerName);
            }

            // A nested store exists only if store() wrote present options, so its absence is read
            // back as empty.
            final PbOptional<PbStore> internetworkingOptionsStore =
                            store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (internetworkingOptionsStore.isPresent())
            {
                builder.setNetworkControllerOptions(NetworkControllerOptions.restore(internetworkingOptionsStore.get()));
            }

            final PbOptional<CsObjectRecordName> sipStackName =
                CsObjectRecordName.fromString(store.getValue(Values.SIPST_STACK_NAME.getAddress()));
            if (sipStackName.isPresent())
            {
                builder.setSipStackName(sipStackName);
            }

            final PbOptional<PbStore> sipTransportOptionsStore =
                            store.getStore(Stores.SIP_TRANSPORT_OPTIONS.getAddress());
            if (sipTransportOptionsStore.isPresent())
            {
                builder.setSipTransportOptions(SipTransportLayerOptions.restore(sipTransportOptionsStore.get()));
            }

            // The IRI is parsed from the stored value like the names, and is set only when parsing
            // yields a present value.
            final PbOptional<SipsnIri> requestIri =
                SipsnIri.fromString(store.getValue(Values.REQUEST_IRI.getAddress()));
            if (requestIri.isPresent())
            {
                builder.setRequestIri(requestIri);
            }

            final PbOptional<PbStore> routeSetStore =
                            store.getStore(Stores.ROUTE_SET.getAddress());
            if (routeSetStore.isPresent())
            {
                builder.setRouteSet(SipdiRouteSet.restore(routeSetStore.get()));
            }

            return builder;
        }

        /**
         * Returns a new {@link Builder} instance based on the given {@link MaintLocateSiptpOptions}.
         *
         * @param options The {@link MaintLocateSiptpOptions} context from which to create the new {@link MaintenanceLocateSipTransportOptions} instance.
         *
         * @return The new instance.
         */
        public static Builder fromXzwo(final MaintLocateSiptpOptions options)
        {
            // A null source is rejected. Inside the source, absent nested options become empty
            // here rather than being converted.
            PbArguments.checkNotNull(options, "options");

            final Builder builder = newInstance();

            // [InStackName]
            builder.setNetworkControllerName(options.getInStackName());
            // [InOptions]
            if (options.getInOptions().isPresent())
            {
                builder.setNetworkControllerOptions(NetworkControllerOptions.fromXzwo(options.getInOptions().get()));
            }
            else
            {
                builder.setNetworkControllerOptions(PbOptional.empty());
            }
            // [SipstStackName]
            builder.setSipStackName(options.getSipstStackName());
            // [SiptpOptions]
            if (options.getSiptpOptions().isPresent())
            {
                builder.setSipTransportOptions(SipTransportLayerOptions.fromXzwo(options.getSiptpOptions().get()));
            }
            else
            {
                builder.setSipTransportOptions(PbOptional.empty());
            }
            // [RequestIRI]
            builder.setRequestIri(options.getRequestIri());
            // [RouteSet]
            builder.setRouteSet(options.getRouteSet());

            return builder;
        }

        /**
         * The name of the ALS.
         */
        private PbOptional<CsObjectRecordName> networkControllerName;

        /**
         * The options for the ALS.
         */
        private PbOptional<NetworkControllerOptions> networkControllerOptions;

        /**
         * The name of the SIP stack to use.
         */
        private PbOptional<CsObjectRecordName> sipStackName;

        /**
         * The options for the SIP transport.
         */
        private PbOptional<SipTransportLayerOptions> sipTransportOptions;

        /**
         * The request IRI to use.
         */
        private PbOptional<SipsnIri> requestIri;

        /**
         * The route set to use.
         */
        private PbOptional<SipdiRouteSet> routeSet;


        /**
         * Private constructor.
         */
        private Builder()
        {
            // Every field starts empty, not null, so a builder with no setters called builds the
            // default instance.
            this.networkControllerName = PbOptional.empty();
            this.networkControllerOptions = PbOptional.empty();
            this.sipStackName = PbOptional.empty();
            this.sipTransportOptions = PbOptional.empty();
            this.requestIri = PbOptional.empty();
            this.routeSet = PbOptional.empty();
        }

        /**
         * Private constructor.
         *
         * @param source The {@link MaintenanceLocateSipTransportOptions} instance to use to create this new {@link Builder} instance.
         */
        private Builder(final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // The Optional values are shared with the source, not copied. This relies on the
            // instance being immutable.
            this.networkControllerName = source.networkControllerName;
            this.networkControllerOptions = source.networkControllerOptions;
            this.sipStackName = source.sipStackName;
            this.sipTransportOptions = source.sipTransportOptions;
            this.requestIri = source.requestIri;
            this.routeSet = source.routeSet;
        }

        /**
         * Returns an {@link Optional} instance containing the name of the network controller through which the
         * location is to be performed.
         *
         * @return ALS: Name des Netzwerkcontrollers
         */
        public PbOptional<CsObjectRecordName> getNetworkControllerName()
        {
            return this.networkControllerName;
        }

        /**
         * Sets the name of the network controller through which the location is to be performed for this builder.
         *
         * @param networkControllerName The name of the network controller through which the location is to be
         *                              performed.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName)
        {
            // Absence must be expressed as an empty Optional. Null is rejected so the built
            // instance never holds a null field.
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");

            this.networkControllerName = networkControllerName;

            return this;
        }

        /**
         * Sets the name of the network controller through which the location is to be performed for this builder.
         *
         * @param networkControllerName The name of the network controller through which the location is to be
         *                              performed.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName)
        {
            // The value is wrapped as present. To clear the field, use the Optional overload with
            // an empty value.
            return this.setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        /**
         * Sets the name of the network controller through which the location is to be performed for this builder.
         *
         * @param networkControllerName The name of the network controller through which the location is to be
         *                              performed.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setNetworkControllerName(final String networkControllerName)
        {
            // The string is first turned into a record name, then stored as a present value.
            return this.setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        /**
         * Returns an {@link Optional} instance containing the options which are to be provided to open a network
         * connection to the network controller if it is not already opened.
         *
         * @return Inhalt von packRequestInContext
         */
        public PbOptional<NetworkControllerOptions> getNetworkControllerOptions()
        {
            return this.networkControllerOptions;
        }

        /**
         * Sets the options which are to be provided to open a network connection to the network controller if it is not
         * already opened for this builder.
         *
         * @param networkControllerOptions The options which are to be provided to open a network connection to the
         *                                 network controller if it is not already opened.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions)
        {
            PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");

            this.networkControllerOptions = networkControllerOptions;

            return this;
        }

        /**
         * Sets the options which are to be provided to open a network connection to the network controller if it is not
         * already opened for this builder.
         *
         * @param networkControllerOptions The options which are to be provided to open a network connection to the
         *                                 network controller if it is not already opened.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions)
        {
            return this.setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
        }

        /**
         * Returns an {@link Optional} instance containing the name of the SIP stack which is to be used to perform the
         * location procedure.
         *
         * @return Name des SIP-Stacks.
         */
        public PbOptional<CsObjectRecordName> getSipStackName()
        {
            return this.sipStackName;
        }

        /**
         * Sets the name of the SIP stack which is to be used to perform the location procedure for this builder.
         *
         * @param sipStackName The name of the SIP stack which is to be used to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setSipStackName(final PbOptional<CsObjectRecordName> sipStackName)
        {
            PbArguments.checkNotNull(sipStackName, "sipStackName");

            this.sipStackName = sipStackName;

            return this;
        }

        /**
         * Sets the name of the SIP stack which is to be used to perform the location procedure for this builder.
         *
         * @param sipStackName The name of the SIP stack which is to be used to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setSipStackName(final CsObjectRecordName sipStackName)
        {
            return this.setSipStackName(PbOptional.of(sipStackName));
        }

        /**
         * Sets the name of the SIP stack which is to be used to perform the location procedure for this builder.
         *
         * @param sipStackName The name of the SIP stack which is to be used to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setSipStackName(final String sipStackName)
        {
            return this.setSipStackName(CsObjectRecordName.newInstance(sipStackName));
        }

        /**
         * Returns an {@link Optional} instance containing the options which are to be provided to open a SIP transport
         * connection if it is not already opened.
         *
         * @return Enthält die Optionen für den SIPTP-Stack (siehe SiptpOptions)
         */
        public PbOptional<SipTransportLayerOptions> getSipTransportOptions()
        {
            return this.sipTransportOptions;
        }

        /**
         * Sets the options which are to be provided to open a SIP transport connection if it is not already opened for
         * this builder.
         *
         * @param sipTransportOptions The options which are to be provided to open a SIP transport connection if it is
         *                            not already opened.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setSipTransportOptions(final PbOptional<SipTransportLayerOptions> sipTransportOptions)
        {
            PbArguments.checkNotNull(sipTransportOptions, "sipTransportOptions");

            this.sipTransportOptions = sipTransportOptions;

            return this;
        }

        /**
         * Sets the options which are to be provided to open a SIP transport connection if it is not already opened for
         * this builder.
         *
         * @param sipTransportOptions The options which are to be provided to open a SIP transport connection if it is
         *                            not already opened.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setSipTransportOptions(final SipTransportLayerOptions sipTransportOptions)
        {
            return this.setSipTransportOptions(PbOptional.of(sipTransportOptions));
        }

        /**
         * Returns an {@link Optional} instance containing the request URI to use to perform the location procedure.
         *
         * @return SIP-IRI für den Request.
         */
        public PbOptional<SipsnIri> getRequestIri()
        {
            return this.requestIri;
        }

        /**
         * Sets the request URI to use to perform the location procedure for this builder.
         *
         * @param requestIri The request URI to use to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setRequestIri(final PbOptional<SipsnIri> requestIri)
        {
            PbArguments.checkNotNull(requestIri, "requestIri");

            this.requestIri = requestIri;

            return this;
        }

        /**
         * Sets the request URI to use to perform the location procedure for this builder.
         *
         * @param requestIri The request URI to use to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setRequestIri(final SipsnIri requestIri)
        {
            return this.setRequestIri(PbOptional.of(requestIri));
        }

        /**
         * Sets the request URI to use to perform the location procedure for this builder.
         *
         * @param requestIri The request URI to use to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setRequestIri(final String requestIri)
        {
            // The string is turned into an IRI first, then set as a present value.
            return this.setRequestIri(SipsnIri.newInstance(requestIri));
        }

        /**
         * Returns an {@link Optional} instance containing the route set to use to perform the location procedure.
         *
         * @return Liste von Routern durch die der Request verschickt werden soll.
         */
        public PbOptional<SipdiRouteSet> getRouteSet()
        {
            return this.routeSet;
        }

        /**
         * Sets the route set to use to perform the location procedure for this builder.
         *
         * @param routeSet The route set to use to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setRouteSet(final PbOptional<SipdiRouteSet> routeSet)
        {
            PbArguments.checkNotNull(routeSet, "routeSet");

            this.routeSet = routeSet;

            return this;
        }

        /**
         * Sets the route set to use to perform the location procedure for this builder.
         *
         * @param routeSet The route set to use to perform the location procedure.
         *
         * @return The {@link Builder} instance on which this operation was invoked.
         */
        public Builder setRouteSet(final SipdiRouteSet routeSet)
        {
            return this.setRouteSet(PbOptional.of(routeSet));
        }

        /**
         * Builds and returns a new {@link MaintenanceLocateSipTransportOptions} instance based on this builder.
         *
         * @return The new instance.
         */
        public de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions build()
        {
            // Each call creates a new instance. The builder stays usable and can be changed and
            // built again.
            return new de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions(this);
        }

        /**
         * Builds a {@link MaintenanceLocateSipTransportOptions} instance based on this builder and returns the
         * {@link Store} which represent it.
         *
         * @param includeDefaults If default values are to be included in the store.
         *
         * @return The {@link Store} which represent the new {@link MaintenanceLocateSipTransportOptions} instance.
         */
        public PbStore store(final boolean includeDefaults)
        {
            return this.build().store(includeDefaults);
        }

        /**
         * Returns a {@link MaintLocateSiptpOptions.Builder} containing the data of this {@link MaintenanceLocateSipTransportOptions}.
         *
         * @return The {@link MaintLocateSiptpOptions.Builder}.
         */
        public MaintLocateSiptpOptions.Builder toXzwoBuilder()
        {
            return this.build().toXzwoBuilder();
        }

        /**
         * Returns a {@link MaintLocateSiptpOptions} containing the data of this {@link MaintenanceLocateSipTransportOptions}.
         *
         * @return The {@link MaintLocateSiptpOptions}.
         */
        public MaintLocateSiptpOptions toXzwo()
        {
            return this.build().toXzwo();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // The instance is rebuilt on every call, so the builder gets no cached hash. If the
            // builder is used as a map key, its hash changes whenever a setter changes a field.
            return this.build().hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(final Object obj)
        {
            final boolean result;

            if (this == obj)
            {
                result = true;
            }
            else if (!(obj instanceof de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions.Builder))
            {
                result = false;
            }
            else
            {
                final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions.Builder other =
                                (de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions.Builder) obj;

                // Builders are equal when the instances they would build are equal. Both are
                // rebuilt for every comparison.
                result = this.build().equals(other.build());
            }

            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }

    }

    /**
     * This enumeration type is an implementation of the {@link StoreField} interface and represents the common value
     * store fields used by the {@link MaintenanceLocateSipTransportOptions#store(boolean)} and {@link MaintenanceLocateSipTransportOptions.Builder#store(boolean)} methods of the
     * {@link de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions} and
     * {@link MaintenanceLocateSipTransportOptions.Builder} types.
     */
    private static enum Values implements PbStoreField
    {

        // Enumeration type constants.
        
        NETWORK_CONTROLLER_NAME ("networkControllerName"),
        /**
         * These keys name the stored entries. Renaming one means older stores no longer restore
         * that field and read it as empty.
         */
        SIPST_STACK_NAME ("sipStackName"),
        REQUEST_IRI ("requestIri");


        /**
         * The {@link StoreAddress} representing the mapped field.
         */
        private final PbStoreAddress address;


        /**
         * Private constructor.
         *
         * @param address The {@code String} representing a relative {@link StoreAddress} used to access the field
         *                within a {@link Store} instance.
         */
        private Values(final String address)
        {
            // Each key is parsed into a store address once, when the enum is initialised.
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the {@link StoreAddress} representing this mapped field.
         *
         * @return The {@link StoreAddress} representing this mapped field.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

    }

    /**
     * These are the keys for nested stores, as opposed to the plain values in Values. Renaming one
     * drops that field from older stores on restore.
     */
    private static enum Stores implements PbStoreField
    {
        // Enumeration type constants.

        NETWORK_CONTROLLER_OPTIONS ("networkControllerOptions"),
        SIP_TRANSPORT_OPTIONS ("sipTransportOptions"),
        ROUTE_SET ("routeSet");


        /**
         * The {@link StoreAddress} representing the mapped field.
         */
        private final PbStoreAddress address;


        /**
         * Private constructor.
         *
         * @param address The {@code String} representing a relative {@link StoreAddress} used to access the field
         *                within a {@link Store} instance.
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the {@link StoreAddress} representing this mapped field.
         *
         * @return The {@link StoreAddress} representing this mapped field.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

    }

    /**
     * The default static {@link MaintenanceLocateSipTransportOptions} instance.
     */
    private static final de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions DEFAULT_INSTANCE =
                    new de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions(Builder
                                    .newInstance());


    /**
     * The name of the ALS.
     */
    private final PbOptional<CsObjectRecordName> networkControllerName;
    /**
     * The options for the ALS.
     */
    private final PbOptional<NetworkControllerOptions> networkControllerOptions;
    /**
     * The name of the SIP stack to use.
     */
    private final PbOptional<CsObjectRecordName> sipStackName;
    /**
     * The options for the SIP transport.
     */
    private final PbOptional<SipTransportLayerOptions> sipTransportOptions;
    /**
     * The request IRI to use.
     */
    private final PbOptional<SipsnIri> requestIri;
    /**
     * The route set to use.
     */
    private final PbOptional<SipdiRouteSet> routeSet;

    /**
     * A generated hash value of this type.
     */
    private int hash;

}
