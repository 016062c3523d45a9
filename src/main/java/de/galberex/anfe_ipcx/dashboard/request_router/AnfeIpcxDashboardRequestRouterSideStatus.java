/*
 * Keeps fifteen optional status values in an immutable object and converts it to and from a
 * PbStore: six boolean flags, three ports, a state value, four unsigned counters and a nested
 * connection list. Values come in through the nested Builder, either through its setters or
 * through Builder.restore reading a store, and build hands the builder's optionals to the
 * constructor. store writes each present value under the address of its key in Values or Stores.
 * restore reads the same addresses back through each type's converter, so both directions must
 * agree on the key and on the int or text form. The object caches its hash on first use, while the
 * Builder's equality, hash and text come from building a fresh object each time.
 */
package de.galberex.anfe_ipcx.dashboard.request_router;

import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable status snapshot whose fields are all optional; an absent field is left out of the
 * store entirely, so restore(store(x)) gives back an equal value as long as each field's
 * conversion round-trips.
 */
public class AnfeIpcxDashboardRequestRouterSideStatus implements PbToStoreConvertible
{
    /**
     * Keys of the scalar fields in the store; the string names are the persisted format, so
     * renaming one makes earlier stores restore that field as empty.
     */
    private enum Values implements PbStoreField
    {
        /**
         * Fourteen scalar keys, one for each field except the connection list. store and
         * Builder.restore look up the same constant for a field, so each value is written and read
         * under one address.
         */
        NETWORK_UP("networkUp"),
        UDP_ENABLED("udpEnabled"),
        UDP_PORT("udpPort"),
        TCP_ENABLED("tcpEnabled"),
        TCP_PORT("tcpPort"),
        TLS_ENABLED("tlsEnabled"),
        TLS_PORT("tlsPort"),
        SRV_ENABLED("srvEnabled"),
        NAT_TRAVERSAL_ENABLED("natTraversalEnabled"),
        SIP_TRANSPORT_STATE("sipTransportState"),
        OPTIONS_RECEIVED_SUCCESS("optionsReceivedSuccess"),
        OPTIONS_RECEIVED_FAILED("optionsReceivedFailed"),
        OPTIONS_SEND_SUCCESS("optionsSendSuccess"),
        OPTIONS_SEND_FAILED("optionsSendFailed");

        /**
         * Built once per constant when the enum is initialised, so every store and restore call
         * reuses the same address object.
         */
        private final PbStoreAddress address;

        private Values(String address)
        {
            // Every constant passes a string literal, so this check runs during enum
            // initialisation and would fail there rather than at a later store call.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Satisfies PbStoreField. Both store and Builder.restore call it, which keeps the write
         * address and the read address of a field identical.
         */
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Keys of nested sub-stores, kept apart from the scalar keys because they are written with
     * setStore and read back with getStore.
     */
    private enum Stores implements PbStoreField
    {
        /**
         * The only nested key. Its value is the store produced by the connection list's own store
         * method.
         */
        TRANSPORT_CONNECTIONS("transportConnections");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            // Wraps the name the same way as Values does; the two enums differ only in which store
            // methods use their addresses.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Every field is empty, so this instance stores as an empty store.
     */
    private static final AnfeIpcxDashboardRequestRouterSideStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardRequestRouterSideStatus(Builder.newInstance());

    /**
     * Returns one shared instance on every call rather than building a new one.
     */
    public static AnfeIpcxDashboardRequestRouterSideStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields that are absent or rejected during conversion come back empty rather than causing a
     * failure.
     */
    public static AnfeIpcxDashboardRequestRouterSideStatus restore(PbStore store)
    {
        // A null store is rejected by the check in Builder.restore. Otherwise the restored builder
        // is built at once, so callers who need to adjust fields before building should call
        // Builder.restore directly.
        return Builder.restore(store).build();
    }

    /**
     * None of these optionals is ever null. The builder starts them empty, its optional setters
     * reject null, and copyOf takes them from an instance that kept the same rule, so store,
     * equals and hashCode call methods on them without checks.
     */
    private final PbOptional<Boolean> networkUp;
    private final PbOptional<Boolean> udpEnabled;
    private final PbOptional<TcpPort> udpPort;
    private final PbOptional<Boolean> tcpEnabled;
    private final PbOptional<TcpPort> tcpPort;
    private final PbOptional<Boolean> tlsEnabled;
    private final PbOptional<TcpPort> tlsPort;
    private final PbOptional<Boolean> srvEnabled;
    private final PbOptional<Boolean> natTraversalEnabled;
    private final PbOptional<AnfeIpcxDashboardRequestRouterSideState> sipTransportState;
    private final PbOptional<PbIntUnsigned> optionsReceivedSuccess;
    private final PbOptional<PbIntUnsigned> optionsReceivedFailed;
    private final PbOptional<PbIntUnsigned> optionsSendSuccess;
    private final PbOptional<PbIntUnsigned> optionsSendFailed;
    private final PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionList> transportConnections;

    /**
     * Cache for hashCode, where 0 means not yet computed; it cannot be final because it is filled
     * in after construction.
     */
    private int hash;

    /**
     * The optionals are shared with the builder, not copied; this is sound because a builder only
     * ever replaces its references through the setters and never mutates an optional in place.
     */
    public AnfeIpcxDashboardRequestRouterSideStatus(Builder builder)
    {
        // A null builder fails here before any field is read.
        PbArguments.checkNotNull(builder, "builder");
        // Reads the builder's private fields directly, which Java allows between an outer class
        // and its nested class; no setter runs, so no further checks apply on this path.
        this.networkUp = builder.networkUp;
        this.udpEnabled = builder.udpEnabled;
        this.udpPort = builder.udpPort;
        this.tcpEnabled = builder.tcpEnabled;
        this.tcpPort = builder.tcpPort;
        this.tlsEnabled = builder.tlsEnabled;
        this.tlsPort = builder.tlsPort;
        this.natTraversalEnabled = builder.natTraversalEnabled;
        this.srvEnabled = builder.srvEnabled;
        this.sipTransportState = builder.sipTransportState;
        this.optionsReceivedSuccess = builder.optionsReceivedSuccess;
        this.optionsReceivedFailed = builder.optionsReceivedFailed;
        this.optionsSendSuccess = builder.optionsSendSuccess;
        this.optionsSendFailed = builder.optionsSendFailed;
        this.transportConnections = builder.transportConnections;
    }

    /**
     * Getters hand out the stored optional itself; an empty result means the field was never set
     * or was cleared with an empty optional.
     */
    public PbOptional<Boolean> getNetworkUp()
    {
        return networkUp;
    }

    public PbOptional<Boolean> getUdpEnabled()
    {
        return udpEnabled;
    }

    public PbOptional<TcpPort> getUdpPort()
    {
        return udpPort;
    }

    public PbOptional<Boolean> getTcpEnabled()
    {
        return tcpEnabled;
    }

    public PbOptional<TcpPort> getTcpPort()
    {
        return tcpPort;
    }

    public PbOptional<Boolean> getTlsEnabled()
    {
        return tlsEnabled;
    }

    public PbOptional<TcpPort> getTlsPort()
    {
        return tlsPort;
    }

    public PbOptional<Boolean> getSrvEnabled()
    {
        return srvEnabled;
    }

    public PbOptional<Boolean> getNatTraversalEnabled()
    {
        return natTraversalEnabled;
    }

    public PbOptional<AnfeIpcxDashboardRequestRouterSideState> getSipTransportState()
    {
        return sipTransportState;
    }

    public PbOptional<PbIntUnsigned> getOptionsReceivedSuccess()
    {
        return optionsReceivedSuccess;
    }

    public PbOptional<PbIntUnsigned> getOptionsReceivedFailed()
    {
        return optionsReceivedFailed;
    }

    public PbOptional<PbIntUnsigned> getOptionsSendSuccess()
    {
        return optionsSendSuccess;
    }

    public PbOptional<PbIntUnsigned> getOptionsSendFailed()
    {
        return optionsSendFailed;
    }

    public PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionList> getTransportConnections()
    {
        return transportConnections;
    }

    /**
     * Only present fields are written, so the empty and the absent case look the same in the
     * store; options is passed on only to the nested connection list.
     */
    @Override
    public PbStore store(PbStoreOptions options)
    {
        // Starts from an empty store, so a field that is absent here gets no entry at all rather
        // than a default value.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (networkUp.isPresent())
        {
            // The Boolean inside the optional is written as a store boolean, which Builder.restore
            // reads back with getValueBool under the same address.
            storeBuilder.setValueBool(Values.NETWORK_UP.getAddress(), networkUp.get());
        }

        if (udpEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.UDP_ENABLED.getAddress(), udpEnabled.get());
        }

        if (udpPort.isPresent())
        {
            // Ports and counters are stored through their int value, which is what restore reads
            // back.
            storeBuilder.setValueInt(Values.UDP_PORT.getAddress(), udpPort.get().intValue());
        }

        if (tcpEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.TCP_ENABLED.getAddress(), tcpEnabled.get());
        }

        if (tcpPort.isPresent())
        {
            // Example: a TcpPort whose intValue is 5060 is written as the int 5060 under the
            // address tcpPort.
            storeBuilder.setValueInt(Values.TCP_PORT.getAddress(), tcpPort.get().intValue());
        }

        if (tlsEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.TLS_ENABLED.getAddress(), tlsEnabled.get());
        }

        if (tlsPort.isPresent())
        {
            storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), tlsPort.get().intValue());
        }

        if (srvEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.SRV_ENABLED.getAddress(), srvEnabled.get());
        }

        if (natTraversalEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress(), natTraversalEnabled.get());
        }

        if (sipTransportState.isPresent())
        {
            // The state is written as text, so whatever toString produces is the persisted form,
            // and AnfeIpcxDashboardRequestRouterSideState.fromString must parse it on restore.
            storeBuilder.setValue(Values.SIP_TRANSPORT_STATE.getAddress(), sipTransportState.get().toString());
        }

        if (optionsReceivedSuccess.isPresent())
        {
            // Counters leave through intValue as well, so the stored int is exactly what
            // PbIntUnsigned.fromInt receives on restore.
            storeBuilder.setValueInt(Values.OPTIONS_RECEIVED_SUCCESS.getAddress(), optionsReceivedSuccess.get().intValue());
        }

        if (optionsReceivedFailed.isPresent())
        {
            storeBuilder.setValueInt(Values.OPTIONS_RECEIVED_FAILED.getAddress(), optionsReceivedFailed.get().intValue());
        }

        if (optionsSendSuccess.isPresent())
        {
            storeBuilder.setValueInt(Values.OPTIONS_SEND_SUCCESS.getAddress(), optionsSendSuccess.get().intValue());
        }

        if (optionsSendFailed.isPresent())
        {
            storeBuilder.setValueInt(Values.OPTIONS_SEND_FAILED.getAddress(), optionsSendFailed.get().intValue());
        }

        if (transportConnections.isPresent())
        {
            // The list goes in as one nested store under transportConnections. options is handed
            // down so the nested entries are written with the same options as this call, such as
            // the to-string options used by toString.
            storeBuilder.setStore(Stores.TRANSPORT_CONNECTIONS.getAddress(), transportConnections.get().store(options));
        }

        // Example: with only networkUp true and tcpPort 5060 present, the built store holds
        // exactly two entries, networkUp and tcpPort; the default instance yields a store with no
        // entries.
        return storeBuilder.build();
    }

    /**
     * The new builder starts with this instance's optionals, so building without changes gives an
     * equal object.
     */
    public Builder newBuilder()
    {
        // Delegates to Builder.copyOf. Changing the returned builder never changes this object,
        // because the builder's setters only replace its own references.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in a non-final field; a result that happens to be
        // 0 is recomputed on every call but stays correct, and concurrent callers at worst compute
        // the same value twice.
        int result = hash;
        if (result == 0)
        {
            // Each field folds in as result = 31 * result + field hash, starting at 1; with only
            // two fields hashing to 2 and 3 the result would be (31 * 1 + 2) * 31 + 3 = 1026.
            final int prime = 31;
            result = 1;
            // Any field added to equals must also be added here, or equal objects could hash
            // differently.
            result = prime * result + networkUp.hashCode();
            result = prime * result + udpEnabled.hashCode();
            result = prime * result + udpPort.hashCode();
            result = prime * result + tcpEnabled.hashCode();
            result = prime * result + tcpPort.hashCode();
            result = prime * result + tlsEnabled.hashCode();
            result = prime * result + tlsPort.hashCode();
            result = prime * result + srvEnabled.hashCode();
            result = prime * result + natTraversalEnabled.hashCode();
            result = prime * result + sipTransportState.hashCode();
            result = prime * result + optionsReceivedSuccess.hashCode();
            result = prime * result + optionsReceivedFailed.hashCode();
            result = prime * result + optionsSendSuccess.hashCode();
            result = prime * result + optionsSendFailed.hashCode();
            result = prime * result + transportConnections.hashCode();
            // The cache is written only after the full fold, and result is a local, so another
            // thread never sees a partly folded value; Java writes a single int as a whole.
            hash = result;
        }

        // Returns the local rather than rereading hash, so the value returned is the one just read
        // or computed.
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof AnfeIpcxDashboardRequestRouterSideStatus))
        {
            return false;
        }

        AnfeIpcxDashboardRequestRouterSideStatus other = (AnfeIpcxDashboardRequestRouterSideStatus) obj;
        // Shortcut: a hash of 0 means "not computed yet", so two cached, differing hashes prove
        // inequality without comparing fields; if either side is still 0 the full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }

        // Fields are compared in the same order they are folded into hashCode, and the first
        // difference ends the comparison; PbOptional.equals decides how empty and present values
        // compare.
        if (!networkUp.equals(other.networkUp))
        {
            return false;
        }

        if (!udpEnabled.equals(other.udpEnabled))
        {
            return false;
        }

        if (!udpPort.equals(other.udpPort))
        {
            return false;
        }

        if (!tcpEnabled.equals(other.tcpEnabled))
        {
            return false;
        }

        if (!tcpPort.equals(other.tcpPort))
        {
            return false;
        }

        if (!tlsEnabled.equals(other.tlsEnabled))
        {
            return false;
        }

        if (!tlsPort.equals(other.tlsPort))
        {
            return false;
        }

        if (!srvEnabled.equals(other.srvEnabled))
        {
            return false;
        }

        if (!natTraversalEnabled.equals(other.natTraversalEnabled))
        {
            return false;
        }

        if (!sipTransportState.equals(other.sipTransportState))
        {
            return false;
        }

        if (!optionsReceivedSuccess.equals(other.optionsReceivedSuccess))
        {
            return false;
        }

        if (!optionsReceivedFailed.equals(other.optionsReceivedFailed))
        {
            return false;
        }

        if (!optionsSendSuccess.equals(other.optionsSendSuccess))
        {
            return false;
        }

        if (!optionsSendFailed.equals(other.optionsSendFailed))
        {
            return false;
        }

        // The nested list is compared through its own equals, so two statuses with equal flags but
        // different connection lists are unequal.
        if (!transportConnections.equals(other.transportConnections))
        {
            return false;
        }

        // Reached only when all fifteen fields compared equal.
        return true;
    }

    /**
     * Renders through the store using the dedicated to-string options, so the text lists only
     * present fields.
     */
    @Override
    public String toString()
    {
        // TO_STRING_INSTANCE also reaches the nested connection list through store, so the text
        // shows that list in the form it stores itself under these options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder; each field has a setter taking an optional, which can clear it, and one
     * taking a plain value, which wraps it.
     */
    public static final class Builder
    {
        /**
         * Starts with every field empty, so building it without calling any setter gives an object
         * whose fields are all empty, like getDefaultInstance().
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * A null source is rejected by the private constructor called here.
         */
        public static Builder copyOf(AnfeIpcxDashboardRequestRouterSideStatus source)
        {
            return new Builder(source);
        }

        /**
         * Fills a builder from a store field by field; the result can be changed further before
         * build.
         */
        public static Builder restore(PbStore store)
        {
            // Checked first, so a null store fails before any builder is created.
            PbArguments.checkNotNull(store, "store");

            // Fields that are not found below keep the empty optional set by this constructor.
            Builder builder = newInstance();

            // getValueBool yields an empty optional when the key is missing, and only a present
            // value reaches the setter.
            PbOptional<Boolean> networkUp = store.getValueBool(Values.NETWORK_UP.getAddress());
            if (networkUp.isPresent())
            {
                // Example: a store holding only networkUp true gives a builder with networkUp
                // present and every other field empty, the same field values as
                // newInstance().setNetworkUp(true).
                builder.setNetworkUp(networkUp.get());
            }

            PbOptional<Boolean> udpEnabled = store.getValueBool(Values.UDP_ENABLED.getAddress());
            if (udpEnabled.isPresent())
            {
                builder.setUdpEnabled(udpEnabled.get());
            }

            // A missing int yields an empty optional, and TcpPort.fromInt decides which ints are
            // accepted; a stored value it rejects is dropped and the port stays empty instead of
            // failing the restore.
            PbOptional<TcpPort> udpPort = TcpPort.fromInt(store.getValueInt(Values.UDP_PORT.getAddress()));
            if (udpPort.isPresent())
            {
                builder.setUdpPort(udpPort.get());
            }

            PbOptional<Boolean> tcpEnabled = store.getValueBool(Values.TCP_ENABLED.getAddress());
            if (tcpEnabled.isPresent())
            {
                builder.setTcpEnabled(tcpEnabled.get());
            }

            // Same conversion as the UDP port: getValueInt feeds TcpPort.fromInt, and only an
            // accepted port is set.
            PbOptional<TcpPort> tcpPort = TcpPort.fromInt(store.getValueInt(Values.TCP_PORT.getAddress()));
            if (tcpPort.isPresent())
            {
                builder.setTcpPort(tcpPort.get());
            }

            PbOptional<Boolean> tlsEnabled = store.getValueBool(Values.TLS_ENABLED.getAddress());
            if (tlsEnabled.isPresent())
            {
                builder.setTlsEnabled(tlsEnabled.get());
            }

            // Each key is read on its own, so whether tlsPort comes back depends only on its own
            // entry and not on tlsEnabled or the other ports.
            PbOptional<TcpPort> tlsPort = TcpPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
            if (tlsPort.isPresent())
            {
                builder.setTlsPort(tlsPort.get());
            }

            PbOptional<Boolean> srvEnabled = store.getValueBool(Values.SRV_ENABLED.getAddress());
            if (srvEnabled.isPresent())
            {
                builder.setSrvEnabled(srvEnabled.get());
            }

            PbOptional<Boolean> natTraversalEnabled = store.getValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress());
            if (natTraversalEnabled.isPresent())
            {
                builder.setNatTraversalEnabled(natTraversalEnabled.get());
            }

            // The state is written with toString, so fromString must accept exactly that text; a
            // name it does not recognise leaves the field empty.
            PbOptional<AnfeIpcxDashboardRequestRouterSideState> sipTransportState = AnfeIpcxDashboardRequestRouterSideState.fromString(store.getValue(Values.SIP_TRANSPORT_STATE.getAddress()));
            if (sipTransportState.isPresent())
            {
                builder.setSipTransportState(sipTransportState.get());
            }

            // The counters are written as plain ints; PbIntUnsigned.fromInt decides whether a
            // stored value is accepted, and a rejected value leaves the counter empty.
            PbOptional<PbIntUnsigned> optionsReceivedSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_RECEIVED_SUCCESS.getAddress()));
            if (optionsReceivedSuccess.isPresent())
            {
                builder.setOptionsReceivedSuccess(optionsReceivedSuccess.get());
            }

            PbOptional<PbIntUnsigned> optionsReceivedFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_RECEIVED_FAILED.getAddress()));
            if (optionsReceivedFailed.isPresent())
            {
                builder.setOptionsReceivedFailed(optionsReceivedFailed.get());
            }

            // The send counters use the same int to PbIntUnsigned conversion as the received
            // counters, under their own addresses.
            PbOptional<PbIntUnsigned> optionsSendSuccess = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_SEND_SUCCESS.getAddress()));
            if (optionsSendSuccess.isPresent())
            {
                builder.setOptionsSendSuccess(optionsSendSuccess.get());
            }

            PbOptional<PbIntUnsigned> optionsSendFailed = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_SEND_FAILED.getAddress()));
            if (optionsSendFailed.isPresent())
            {
                builder.setOptionsSendFailed(optionsSendFailed.get());
            }

            // The connection list is a nested store under its own address rather than a single
            // value, so it is restored by its own type.
            PbOptional<PbStore> transportConnectionsStore = store.getStore(Stores.TRANSPORT_CONNECTIONS.getAddress());
            if (transportConnectionsStore.isPresent())
            {
                // The nested store is handed to the list's own restore; whatever that method does
                // with the nested content is not caught or altered here.
                builder.setTransportConnections(AnfeIpcxDashboardRequestRouterTransportConnectionList.restore(transportConnectionsStore.get()));
            }

            // Returned unbuilt so callers can still change fields; the outer class's static
            // restore builds it immediately instead.
            return builder;
        }

        /**
         * Mutable counterparts of the object's fields; each starts empty and is only ever replaced
         * whole, never changed in place.
         */
        private PbOptional<Boolean> networkUp;
        private PbOptional<Boolean> udpEnabled;
        private PbOptional<TcpPort> udpPort;
        private PbOptional<Boolean> tcpEnabled;
        private PbOptional<TcpPort> tcpPort;
        private PbOptional<Boolean> tlsEnabled;
        private PbOptional<TcpPort> tlsPort;
        private PbOptional<Boolean> srvEnabled;
        private PbOptional<Boolean> natTraversalEnabled;
        private PbOptional<AnfeIpcxDashboardRequestRouterSideState> sipTransportState;
        private PbOptional<PbIntUnsigned> optionsReceivedSuccess;
        private PbOptional<PbIntUnsigned> optionsReceivedFailed;
        private PbOptional<PbIntUnsigned> optionsSendSuccess;
        private PbOptional<PbIntUnsigned> optionsSendFailed;
        private PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionList> transportConnections;

        /**
         * Every field starts empty, so an unset field is left out of what is built.
         */
        private Builder()
        {
            // PbOptional.empty() is used rather than null, so the builder's getters never return
            // null either.
            networkUp = PbOptional.empty();
            udpEnabled = PbOptional.empty();
            udpPort = PbOptional.empty();
            tcpEnabled = PbOptional.empty();
            tcpPort = PbOptional.empty();
            tlsEnabled = PbOptional.empty();
            tlsPort = PbOptional.empty();
            srvEnabled = PbOptional.empty();
            natTraversalEnabled = PbOptional.empty();
            sipTransportState = PbOptional.empty();
            optionsReceivedSuccess = PbOptional.empty();
            optionsReceivedFailed = PbOptional.empty();
            optionsSendSuccess = PbOptional.empty();
            optionsSendFailed = PbOptional.empty();
            transportConnections = PbOptional.empty();
        }

        /**
         * Takes over the source's optionals by reference; later setter calls replace them and
         * leave the source untouched.
         */
        private Builder(AnfeIpcxDashboardRequestRouterSideStatus source)
        {
            // Rejects a null source before any field is read.
            PbArguments.checkNotNull(source, "source");
            // Copies references only; no optional and no nested list is duplicated.
            this.networkUp = source.networkUp;
            this.udpEnabled = source.udpEnabled;
            this.udpPort = source.udpPort;
            this.tcpEnabled = source.tcpEnabled;
            this.tcpPort = source.tcpPort;
            this.tlsEnabled = source.tlsEnabled;
            this.tlsPort = source.tlsPort;
            this.srvEnabled = source.srvEnabled;
            this.natTraversalEnabled = source.natTraversalEnabled;
            this.sipTransportState = source.sipTransportState;
            this.optionsReceivedSuccess = source.optionsReceivedSuccess;
            this.optionsReceivedFailed = source.optionsReceivedFailed;
            this.optionsSendSuccess = source.optionsSendSuccess;
            this.optionsSendFailed = source.optionsSendFailed;
            this.transportConnections = source.transportConnections;
        }

        public PbOptional<Boolean> getNetworkUp()
        {
            return networkUp;
        }

        public Builder setNetworkUp(PbOptional<Boolean> networkUp)
        {
            // A null optional is rejected here so the built object never needs null checks;
            // clearing is done with an empty optional instead.
            PbArguments.checkNotNull(networkUp, "networkUp");
            // Replaces the reference and returns this so calls can be chained, for example
            // newInstance().setNetworkUp(true).setTcpEnabled(false).build().
            this.networkUp = networkUp;
            return this;
        }

        public Builder setNetworkUp(Boolean networkUp)
        {
            // A null value is not turned into an empty optional here; whatever PbOptional.of does
            // with null applies.
            return setNetworkUp(PbOptional.of(networkUp));
        }

        public PbOptional<Boolean> getUdpEnabled()
        {
            return udpEnabled;
        }

        /**
         * Passing PbOptional.empty() clears the flag, so a later store leaves udpEnabled out.
         */
        public Builder setUdpEnabled(PbOptional<Boolean> udpEnabled)
        {
            PbArguments.checkNotNull(udpEnabled, "udpEnabled");
            this.udpEnabled = udpEnabled;
            return this;
        }

        public Builder setUdpEnabled(Boolean udpEnabled)
        {
            return setUdpEnabled(PbOptional.of(udpEnabled));
        }

        public PbOptional<TcpPort> getUdpPort()
        {
            return udpPort;
        }

        /**
         * The UDP port is held as TcpPort, so on restore it goes through the same fromInt
         * conversion as the TCP and TLS ports.
         */
        public Builder setUdpPort(PbOptional<TcpPort> udpPort)
        {
            PbArguments.checkNotNull(udpPort, "udpPort");
            this.udpPort = udpPort;
            return this;
        }

        /**
         * Wraps the port and goes through the optional setter, so both setter paths end at the
         * same null check.
         */
        public Builder setUdpPort(TcpPort udpPort)
        {
            return setUdpPort(PbOptional.of(udpPort));
        }

        public PbOptional<Boolean> getTcpEnabled()
        {
            return tcpEnabled;
        }

        public Builder setTcpEnabled(PbOptional<Boolean> tcpEnabled)
        {
            PbArguments.checkNotNull(tcpEnabled, "tcpEnabled");
            this.tcpEnabled = tcpEnabled;
            return this;
        }

        public Builder setTcpEnabled(Boolean tcpEnabled)
        {
            return setTcpEnabled(PbOptional.of(tcpEnabled));
        }

        public PbOptional<TcpPort> getTcpPort()
        {
            return tcpPort;
        }

        public Builder setTcpPort(PbOptional<TcpPort> tcpPort)
        {
            PbArguments.checkNotNull(tcpPort, "tcpPort");
            this.tcpPort = tcpPort;
            return this;
        }

        public Builder setTcpPort(TcpPort tcpPort)
        {
            return setTcpPort(PbOptional.of(tcpPort));
        }

        public PbOptional<Boolean> getTlsEnabled()
        {
            return tlsEnabled;
        }

        public Builder setTlsEnabled(PbOptional<Boolean> tlsEnabled)
        {
            PbArguments.checkNotNull(tlsEnabled, "tlsEnabled");
            this.tlsEnabled = tlsEnabled;
            return this;
        }

        public Builder setTlsEnabled(Boolean tlsEnabled)
        {
            return setTlsEnabled(PbOptional.of(tlsEnabled));
        }

        public PbOptional<TcpPort> getTlsPort()
        {
            return tlsPort;
        }

        public Builder setTlsPort(PbOptional<TcpPort> tlsPort)
        {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(TcpPort tlsPort)
        {
            return setTlsPort(PbOptional.of(tlsPort));
        }

        public PbOptional<Boolean> getSrvEnabled()
        {
            return srvEnabled;
        }

        public Builder setSrvEnabled(PbOptional<Boolean> srvEnabled)
        {
            PbArguments.checkNotNull(srvEnabled, "srvEnabled");
            this.srvEnabled = srvEnabled;
            return this;
        }

        public Builder setSrvEnabled(Boolean srvEnabled)
        {
            return setSrvEnabled(PbOptional.of(srvEnabled));
        }

        public PbOptional<Boolean> getNatTraversalEnabled()
        {
            return natTraversalEnabled;
        }

        /**
         * Like every setter here, this only replaces one reference. Nothing ties fields together,
         * so for example tlsPort may be present while tlsEnabled is empty.
         */
        public Builder setNatTraversalEnabled(PbOptional<Boolean> natTraversalEnabled)
        {
            PbArguments.checkNotNull(natTraversalEnabled, "natTraversalEnabled");
            this.natTraversalEnabled = natTraversalEnabled;
            return this;
        }

        public Builder setNatTraversalEnabled(Boolean natTraversalEnabled)
        {
            return setNatTraversalEnabled(PbOptional.of(natTraversalEnabled));
        }

        public PbOptional<AnfeIpcxDashboardRequestRouterSideState> getSipTransportState()
        {
            return sipTransportState;
        }

        /**
         * No check ties the state to the flags or ports; any value passed in is kept as given.
         */
        public Builder setSipTransportState(PbOptional<AnfeIpcxDashboardRequestRouterSideState> sipTransportState)
        {
            PbArguments.checkNotNull(sipTransportState, "sipTransportState");
            this.sipTransportState = sipTransportState;
            return this;
        }

        public Builder setSipTransportState(AnfeIpcxDashboardRequestRouterSideState sipTransportState)
        {
            return setSipTransportState(PbOptional.of(sipTransportState));
        }

        public PbOptional<PbIntUnsigned> getOptionsReceivedSuccess()
        {
            return optionsReceivedSuccess;
        }

        /**
         * Counters are set whole and the builder offers no increment, so a caller reads the
         * current optional, computes the next value and sets it again.
         */
        public Builder setOptionsReceivedSuccess(PbOptional<PbIntUnsigned> optionsReceivedSuccess)
        {
            PbArguments.checkNotNull(optionsReceivedSuccess, "optionsReceivedSuccess");
            this.optionsReceivedSuccess = optionsReceivedSuccess;
            return this;
        }

        public Builder setOptionsReceivedSuccess(PbIntUnsigned optionsReceivedSuccess)
        {
            return setOptionsReceivedSuccess(PbOptional.of(optionsReceivedSuccess));
        }

        public PbOptional<PbIntUnsigned> getOptionsReceivedFailed()
        {
            return optionsReceivedFailed;
        }

        public Builder setOptionsReceivedFailed(PbOptional<PbIntUnsigned> optionsReceivedFailed)
        {
            PbArguments.checkNotNull(optionsReceivedFailed, "optionsReceivedFailed");
            this.optionsReceivedFailed = optionsReceivedFailed;
            return this;
        }

        public Builder setOptionsReceivedFailed(PbIntUnsigned optionsReceivedFailed)
        {
            return setOptionsReceivedFailed(PbOptional.of(optionsReceivedFailed));
        }

        public PbOptional<PbIntUnsigned> getOptionsSendSuccess()
        {
            return optionsSendSuccess;
        }

        public Builder setOptionsSendSuccess(PbOptional<PbIntUnsigned> optionsSendSuccess)
        {
            PbArguments.checkNotNull(optionsSendSuccess, "optionsSendSuccess");
            this.optionsSendSuccess = optionsSendSuccess;
            return this;
        }

        public Builder setOptionsSendSuccess(PbIntUnsigned optionsSendSuccess)
        {
            return setOptionsSendSuccess(PbOptional.of(optionsSendSuccess));
        }

        public PbOptional<PbIntUnsigned> getOptionsSendFailed()
        {
            return optionsSendFailed;
        }

        public Builder setOptionsSendFailed(PbOptional<PbIntUnsigned> optionsSendFailed)
        {
            PbArguments.checkNotNull(optionsSendFailed, "optionsSendFailed");
            this.optionsSendFailed = optionsSendFailed;
            return this;
        }

        public Builder setOptionsSendFailed(PbIntUnsigned optionsSendFailed)
        {
            return setOptionsSendFailed(PbOptional.of(optionsSendFailed));
        }

        public PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionList> getTransportConnections()
        {
            return transportConnections;
        }

        /**
         * Stored by reference. Equality and hashing of the built object follow whatever the list's
         * own equals and hashCode compare.
         */
        public Builder setTransportConnections(PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionList> transportConnections)
        {
            PbArguments.checkNotNull(transportConnections, "transportConnections");
            this.transportConnections = transportConnections;
            return this;
        }

        public Builder setTransportConnections(AnfeIpcxDashboardRequestRouterTransportConnectionList transportConnections)
        {
            return setTransportConnections(PbOptional.of(transportConnections));
        }

        /**
         * Each call creates a new object from the current references. The builder stays usable,
         * and later setter calls do not affect objects already built.
         */
        public AnfeIpcxDashboardRequestRouterSideStatus build()
        {
            return new AnfeIpcxDashboardRequestRouterSideStatus(this);
        }

        /**
         * Builds a fresh instance on every call, so this reflects the builder's current state.
         */
        public PbStore store(PbStoreOptions options)
        {
            // Lets a builder be stored without the caller keeping the built object; each call
            // costs one build.
            return build().store(options);
        }

        @Override
        public int hashCode()
        {
            // Hash and equality go through build, so two builders are equal exactly when they
            // would build equal objects; each call costs one build.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            // Identity check first, which skips both builds when a builder is compared with
            // itself.
            if (this == obj)
            {
                return true;
            }

            // Also false for null, since instanceof rejects null.
            if (!(obj instanceof Builder))
            {
                return false;
            }

            Builder other = (Builder) obj;
            // Example: a fresh builder and one given setNetworkUp(true) build objects that differ
            // in networkUp, so this returns false.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Renders the object the builder would build now, so the text changes as setters are
            // called.
            return build().toString();
        }
    }
}
