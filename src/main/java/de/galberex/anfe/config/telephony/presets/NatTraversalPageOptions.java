/*
 * Holds an immutable set of options for a NAT traversal settings page and converts it to and from
 * a PbStore. Instances come only from the nested Builder: a fresh builder supplies the defaults,
 * copyOf seeds one from an existing instance, and restore reads a store key by key. restore keeps
 * the default for any key that is absent or does not convert. store writes every boolean and the
 * auto-adjustment value, but writes the optional fields only when they are present. Equality and
 * the cached hash cover all ten fields, and toString prints the stored form.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import com.google.gwt.safehtml.shared.SafeHtml;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnPort;

public final class NatTraversalPageOptions {
    // ----- Instance -------------------------------------------------------------------------------------------------

    private static final NatTraversalPageOptions DEFAULT_INSTANCE = new NatTraversalPageOptions(Builder.newInstance());

    public static NatTraversalPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build, so keys missing from the store keep the
     * builder defaults.
     */
    public static NatTraversalPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    // ----- Values ---------------------------------------------------------------------------------------------------

    private enum Values implements PbStoreField {
        /**
         * Each constant names the key under which one option is kept in a PbStore. store and
         * Builder.restore both reach keys only through these constants, so changing a key string
         * leaves values stored under the old key unread.
         */
        VISIBLE("visible"),
        ACTIVATED("activated"),
        EXTERNAL_HOST("externalHost"),
        /**
         * The key string, not the constant name, is what goes into the store, so this text must
         * stay as it is for stored values to be found again.
         */
        EXTERNAL_TRANSPORT_PORT_AUTO_ADJUSTMENT("externalTransportPortsAutoAdjustment"),
        PORT_MAPPING_ACTIVATED("portMappingActivated"),
        EXTERNAL_TRANSPORT_PORT("externalTransportPort"),
        EXTERNAL_TRANSPORT_TLS_PORT("externalTransportTlsPort"),
        FIRST_EXTERNAL_UDP_PORT("firstExternalUdpPort"),
        DEACTIVATED_WARNING("deactivatedWarning"),
        FIRST_EXTERNAL_TCP_PORT("firstExternalTcpPort");

        private final PbStoreAddress address;

        /**
         * Turns the key text into a PbStoreAddress once per constant, so getAddress returns the
         * same address object on every call.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // ----- Attributes -----------------------------------------------------------------------------------------------

    private final boolean visible;
    private final boolean activated;
    private final PbOptional<InMapStaticOptionsHost> externalHost;
    /**
     * Stored under the PORT_MAPPING_ACTIVATED key.
     */
    private final boolean portMappingsActivated;
    private final NatTraversalExternalTransportPortsAutoAdjustment externalTransportPortsAutoAdjustment;
    private final PbOptional<SipsnPort> externalTransportPort;
    private final PbOptional<SipsnPort> externalTransportTlsPort;
    private final PbOptional<UdpPort> firstExternalUdpPort;
    private final PbOptional<TcpPort> firstExternalTcpPort;
    /**
     * Holds the warning as plain HTML text; the SafeHtml setter converts it with asString, so it
     * can be written to the store as an ordinary value.
     */
    private final PbOptional<String> deactivatedWarning;

    // Optimization.
    private int hash;

    // ----- Instantiation --------------------------------------------------------------------------------------------

    private NatTraversalPageOptions(Builder builder) {
        // Copies every builder field into a final field. The builder setters reject null for the
        // optional fields and the auto-adjustment, so none of these is null here. Later setter
        // calls on the builder only replace the builder's own references and do not reach this
        // instance.
        PbArguments.checkNotNull(builder, "builder");

        visible = builder.visible;
        activated = builder.activated;
        externalHost = builder.externalHost;
        externalTransportPortsAutoAdjustment = builder.externalTransportPortsAutoAdjustment;
        portMappingsActivated = builder.portMappingsActivated;
        externalTransportPort = builder.externalTransportPort;
        externalTransportTlsPort = builder.externalTransportTlsPort;
        firstExternalUdpPort = builder.firstExternalUdpPort;
        firstExternalTcpPort = builder.firstExternalTcpPort;
        deactivatedWarning = builder.deactivatedWarning;
    }

    // ----- Properties -----------------------------------------------------------------------------------------------

    public boolean isVisible() {
        return visible;
    }

    public boolean isActivated() {
        return activated;
    }

    public PbOptional<InMapStaticOptionsHost> getExternalHost() {
        return externalHost;
    }

    public NatTraversalExternalTransportPortsAutoAdjustment getExternalTransportPortsAutoAdjustment() {
        return externalTransportPortsAutoAdjustment;
    }

    public boolean isPortMappingsActivated() {
        return portMappingsActivated;
    }

    public PbOptional<SipsnPort> getExternalTransportPort() {
        return externalTransportPort;
    }

    public PbOptional<SipsnPort> getExternalTransportTlsPort() {
        return externalTransportTlsPort;
    }

    public PbOptional<UdpPort> getFirstExternalUdpPort() {
        return firstExternalUdpPort;
    }

    public PbOptional<TcpPort> getFirstExternalTcpPort() {
        return firstExternalTcpPort;
    }

    /**
     * The warning shown when the user deactivates NAT traversal on the page (HTML that is safe to
     * show as it is).
     */
    public PbOptional<String> getDeactivatedWarning() {
        return deactivatedWarning;
    }

    // ----- Serialization --------------------------------------------------------------------------------------------

    public PbStore store() {
        // Starts from an empty store builder and adds one entry per option that has a value.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Booleans are always written, so a restored instance takes them from the store rather
        // than from the builder defaults.
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);

        // An absent optional value is left out of the store entirely; Builder.restore then finds
        // no key and keeps the field empty.
        if (externalHost.isPresent()) {
            storeBuilder.setValue(Values.EXTERNAL_HOST.getAddress(), externalHost.get());
        }

        // The auto-adjustment can never be null because its setter rejects null, so it is written
        // unconditionally. restore reads it back through
        // NatTraversalExternalTransportPortsAutoAdjustment.fromString.
        storeBuilder.setValue(Values.EXTERNAL_TRANSPORT_PORT_AUTO_ADJUSTMENT.getAddress(),
                externalTransportPortsAutoAdjustment);
        storeBuilder.setValueBool(Values.PORT_MAPPING_ACTIVATED.getAddress(), portMappingsActivated);

        // Ports are stored as their plain int value; for example, a port whose intValue is 5060 is
        // written as the integer 5060 under externalTransportPort. restore wraps it again with
        // SipsnPort.fromInt.
        if (externalTransportPort.isPresent()) {
            storeBuilder.setValueInt(Values.EXTERNAL_TRANSPORT_PORT.getAddress(),
                    externalTransportPort.get().intValue());
        }

        if (externalTransportTlsPort.isPresent()) {
            storeBuilder.setValueInt(Values.EXTERNAL_TRANSPORT_TLS_PORT.getAddress(),
                    externalTransportTlsPort.get().intValue());
        }

        // The UDP and TCP starting ports use the same int encoding and are read back through
        // UdpPort.fromInt and TcpPort.fromInt.
        if (firstExternalUdpPort.isPresent()) {
            storeBuilder.setValueInt(Values.FIRST_EXTERNAL_UDP_PORT.getAddress(),
                    firstExternalUdpPort.get().intValue());
        }

        if (firstExternalTcpPort.isPresent()) {
            storeBuilder.setValueInt(Values.FIRST_EXTERNAL_TCP_PORT.getAddress(),
                    firstExternalTcpPort.get().intValue());
        }
        // The warning is written as the text it holds, and restore reads it back as a String
        // without wrapping it in SafeHtml again.
        if (deactivatedWarning.isPresent()) {
            storeBuilder.setValue(Values.DEACTIVATED_WARNING.getAddress(), deactivatedWarning.get());
        }

        return storeBuilder.build();
    }

    /**
     * Builds a new instance through a fresh builder that carries over activation, the external
     * host, the port-mapping flag and the four port fields. Visible, the auto-adjustment and the
     * deactivated warning are not passed on, so they take the builder defaults: true,
     * BASED_ON_PORTS_TRANSPORT_PORTS and empty.
     */
    public de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions.Builder.newInstance()
                .setActivated(activated)
                .setExternalHost(externalHost)
                .setPortMappingsActivated(portMappingsActivated)
                .setExternalTransportPort(externalTransportPort)
                .setExternalTransportTlsPort(externalTransportTlsPort)
                .setFirstExternalUdpPort(firstExternalUdpPort)
                .setFirstExternalTcpPort(firstExternalTcpPort)
                .build();
    }

    /**
     * Returns a builder seeded with every field of this instance. Changing that builder leaves
     * this instance as it is; build produces a separate one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // ----- Hashing & equality ---------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int result;

        // hash stays 0 until the first call computes the value and caches it; the fields are
        // final, so the cached value stays valid. A combination that happens to hash to 0 is
        // recomputed on every call and gives the same result each time.
        if (hash == 0) {
            result = 1;
            final int prime = 31;

            // Each of the ten fields is folded in as result = 31 * result + fieldHash, starting
            // from 1. Reordering these lines changes the number but not which instances compare
            // equal.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + externalHost.hashCode();
            result = prime * result + externalTransportPortsAutoAdjustment.hashCode();
            result = prime * result + Booleans.hashCode(portMappingsActivated);
            result = prime * result + externalTransportPort.hashCode();
            result = prime * result + externalTransportTlsPort.hashCode();
            result = prime * result + firstExternalUdpPort.hashCode();
            result = prime * result + firstExternalTcpPort.hashCode();
            result = prime * result + deactivatedWarning.hashCode();

            hash = result;
        } else {
            result = hash;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (this == obj) {
            equal = true;
        } else if (obj instanceof NatTraversalPageOptions) {
            NatTraversalPageOptions other = (NatTraversalPageOptions) obj;

            // Hashes are compared only when both objects have already cached theirs. Differing
            // cached hashes prove inequality without checking fields, while a 0 on either side
            // means the hash is not known yet and the fields decide. Nothing here computes a hash.
            if ((hash == 0) || (other.hash == 0) || (hash == other.hash)) {
                // Fields are checked one at a time and the first difference ends the chain; all
                // ten must match for equal to become true.
                if (visible != other.visible) {
                    equal = false;
                } else if (activated != other.activated) {
                    equal = false;
                } else if (!externalHost.equals(other.externalHost)) {
                    equal = false;
                } else if (!externalTransportPortsAutoAdjustment.equals(other.externalTransportPortsAutoAdjustment)) {
                    equal = false;
                } else if (portMappingsActivated != other.portMappingsActivated) {
                    equal = false;
                } else if (!externalTransportPort.equals(other.externalTransportPort)) {
                    equal = false;
                } else if (!externalTransportTlsPort.equals(other.externalTransportTlsPort)) {
                    equal = false;
                } else if (!firstExternalUdpPort.equals(other.firstExternalUdpPort)) {
                    equal = false;
                } else if (!deactivatedWarning.equals(other.deactivatedWarning)) {
                    equal = false;
                } else if (!firstExternalTcpPort.equals(other.firstExternalTcpPort)) {
                    equal = false;
                } else {
                    equal = true;
                }
            } else {
                equal = false;
            }
        } else {
            equal = false;
        }

        return equal;
    }

    // ----- String representation ------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prints the PbStore built by store(), so absent optional fields do not appear in the
        // text.
        return store().toString();
    }

    // ----- Builder --------------------------------------------------------------------------------------------------

    public static final class Builder {
        /**
         * The returned builder holds the field defaults declared below.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Seeds the builder with all ten fields of source; a null source is rejected by the
         * private constructor.
         */
        public static Builder copyOf(NatTraversalPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own into a builder that starts at the defaults. A key that is
         * missing, or whose value the matching fromString or fromInt does not turn into a present
         * result, leaves that option at its default instead of failing the whole restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }

            PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }

            // The optional text from the store goes straight to fromString, and only a present
            // result replaces the empty default.
            PbOptional<InMapStaticOptionsHost> externalHost = InMapStaticOptionsHost
                    .fromString(store.getValue(Values.EXTERNAL_HOST.getAddress()));
            if (externalHost.isPresent()) {
                builder.setExternalHost(externalHost.get());
            }

            PbOptional<NatTraversalExternalTransportPortsAutoAdjustment> externalTransportPortsAutoAdjustment =
                    NatTraversalExternalTransportPortsAutoAdjustment
                            .fromString(store.getValue(Values.EXTERNAL_TRANSPORT_PORT_AUTO_ADJUSTMENT.getAddress()));
            if (externalTransportPortsAutoAdjustment.isPresent()) {
                builder.setExternalTransportPortsAutoAdjustment(externalTransportPortsAutoAdjustment.get());
            }

            PbOptional<Boolean> portMappingActivated = store.getValueBool(Values.PORT_MAPPING_ACTIVATED.getAddress());
            if (portMappingActivated.isPresent()) {
                builder.setPortMappingsActivated(portMappingActivated.get());
            }

            // The optional int from the store goes through SipsnPort.fromInt, and only a present
            // result replaces the empty default.
            PbOptional<SipsnPort> externalTransportPort = SipsnPort
                    .fromInt(store.getValueInt(Values.EXTERNAL_TRANSPORT_PORT.getAddress()));
            if (externalTransportPort.isPresent()) {
                builder.setExternalTransportPort(externalTransportPort.get());
            }

            PbOptional<SipsnPort> externalTransportTlsPort = SipsnPort
                    .fromInt(store.getValueInt(Values.EXTERNAL_TRANSPORT_TLS_PORT.getAddress()));
            if (externalTransportTlsPort.isPresent()) {
                builder.setExternalTransportTlsPort(externalTransportTlsPort.get());
            }

            PbOptional<UdpPort> firstExternalUdpPort = UdpPort
                    .fromInt(store.getValueInt(Values.FIRST_EXTERNAL_UDP_PORT.getAddress()));
            if (firstExternalUdpPort.isPresent()) {
                builder.setFirstExternalUdpPort(firstExternalUdpPort.get());
            }

            PbOptional<TcpPort> firstExternalTcpPort = TcpPort
                    .fromInt(store.getValueInt(Values.FIRST_EXTERNAL_TCP_PORT.getAddress()));
            if (firstExternalTcpPort.isPresent()) {
                builder.setFirstExternalTcpPort(firstExternalTcpPort.get());
            }
            // The warning is applied as the optional read from the store, with no conversion.
            PbOptional<String> deactivatedWarning = store.getValue(Values.DEACTIVATED_WARNING.getAddress());
            if (deactivatedWarning.isPresent()) {
                builder.setDeactivatedWarning(deactivatedWarning);
            }

            return builder;
        }

        // Initialize attributes with defaults.
        private boolean visible = true;
        /**
         * These defaults serve newInstance, restore for missing keys and DEFAULT_INSTANCE; among
         * the flags, only visible starts true.
         */
        private boolean activated = false;
        private PbOptional<InMapStaticOptionsHost> externalHost = PbOptional.empty();
        private boolean portMappingsActivated = false;
        /**
         * Unlike the optional fields, the auto-adjustment always has a value and starts from this
         * constant.
         */
        private NatTraversalExternalTransportPortsAutoAdjustment externalTransportPortsAutoAdjustment =
                NatTraversalExternalTransportPortsAutoAdjustment.BASED_ON_PORTS_TRANSPORT_PORTS;
        private PbOptional<SipsnPort> externalTransportPort = PbOptional.empty();
        private PbOptional<SipsnPort> externalTransportTlsPort = PbOptional.empty();
        private PbOptional<UdpPort> firstExternalUdpPort = PbOptional.empty();
        private PbOptional<TcpPort> firstExternalTcpPort = PbOptional.empty();
        private PbOptional<String> deactivatedWarning = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the source's fields one by one, so the builder starts exactly where the source
         * instance stands.
         */
        private Builder(NatTraversalPageOptions source) {
            PbArguments.checkNotNull(source, "source");

            visible = source.visible;
            activated = source.activated;
            externalHost = source.externalHost;
            externalTransportPortsAutoAdjustment = source.externalTransportPortsAutoAdjustment;
            portMappingsActivated = source.portMappingsActivated;
            externalTransportPort = source.externalTransportPort;
            externalTransportTlsPort = source.externalTransportTlsPort;
            firstExternalUdpPort = source.firstExternalUdpPort;
            firstExternalTcpPort = source.firstExternalTcpPort;
            deactivatedWarning = source.deactivatedWarning;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;

            return this;
        }

        public boolean isActivated() {
            return activated;
        }

        public Builder setActivated(boolean activated) {
            this.activated = activated;

            return this;
        }

        public PbOptional<InMapStaticOptionsHost> getExternalHost() {
            return externalHost;
        }

        /**
         * The PbOptional overloads are the only way to clear a value, by passing an empty
         * optional; the other overloads always make the value present.
         */
        public Builder setExternalHost(PbOptional<InMapStaticOptionsHost> externalHost) {
            PbArguments.checkNotNull(externalHost, "externalHost");

            this.externalHost = externalHost;

            return this;
        }

        public Builder setExternalHost(InMapStaticOptionsHost externalHost) {
            return setExternalHost(PbOptional.of(externalHost));
        }

        /**
         * Converts the text with InMapStaticOptionsHost.newInstance here, at set time, and then
         * delegates to the object overload.
         */
        public Builder setExternalHost(String externalHost) {
            return setExternalHost(InMapStaticOptionsHost.newInstance(externalHost));
        }

        public NatTraversalExternalTransportPortsAutoAdjustment getExternalTransportPortsAutoAdjustment() {
            return externalTransportPortsAutoAdjustment;
        }

        /**
         * This option is not optional, so it cannot be cleared; null is rejected.
         */
        public Builder setExternalTransportPortsAutoAdjustment(
                NatTraversalExternalTransportPortsAutoAdjustment externalTransportPortsAutoAdjustment) {
            PbArguments.checkNotNull(externalTransportPortsAutoAdjustment, "externalTransportPortsAutoAdjustment");

            this.externalTransportPortsAutoAdjustment = externalTransportPortsAutoAdjustment;

            return this;
        }

        public boolean isPortMappingsActivated() {
            return portMappingsActivated;
        }

        public Builder setPortMappingsActivated(boolean portMappingsActivated) {
            this.portMappingsActivated = portMappingsActivated;

            return this;
        }

        public PbOptional<SipsnPort> getExternalTransportPort() {
            return externalTransportPort;
        }

        public Builder setExternalTransportPort(PbOptional<SipsnPort> externalTransportPort) {
            PbArguments.checkNotNull(externalTransportPort, "externalTransportPort");

            this.externalTransportPort = externalTransportPort;

            return this;
        }

        public Builder setExternalTransportPort(SipsnPort externalTransportPort) {
            return setExternalTransportPort(PbOptional.of(externalTransportPort));
        }

        /**
         * Wraps the number with SipsnPort.newInstance here, at set time, before it is stored as a
         * present value.
         */
        public Builder setExternalTransportPort(int externalTransportPort) {
            return setExternalTransportPort(SipsnPort.newInstance(externalTransportPort));
        }

        public PbOptional<SipsnPort> getExternalTransportTlsPort() {
            return externalTransportTlsPort;
        }

        public Builder setExternalTransportTlsPort(PbOptional<SipsnPort> externalTransportTlsPort) {
            PbArguments.checkNotNull(externalTransportTlsPort, "externalTransportTlsPort");

            this.externalTransportTlsPort = externalTransportTlsPort;

            return this;
        }

        public Builder setExternalTransportTlsPort(SipsnPort externalTransportTlsPort) {
            return setExternalTransportTlsPort(PbOptional.of(externalTransportTlsPort));
        }

        public Builder setExternalTransportTlsPort(int externalTransportTlsPort) {
            return setExternalTransportTlsPort(SipsnPort.newInstance(externalTransportTlsPort));
        }

        public PbOptional<UdpPort> getFirstExternalUdpPort() {
            return firstExternalUdpPort;
        }

        public Builder setFirstExternalUdpPort(PbOptional<UdpPort> firstExternalUdpPort) {
            PbArguments.checkNotNull(firstExternalUdpPort, "firstExternalUdpPort");

            this.firstExternalUdpPort = firstExternalUdpPort;

            return this;
        }

        public Builder setFirstExternalUdpPort(UdpPort firstExternalUdpPort) {
            return setFirstExternalUdpPort(PbOptional.of(firstExternalUdpPort));
        }

        /**
         * Wraps the number with UdpPort.newInstance and then delegates to the object overload.
         */
        public Builder setFirstExternalUdpPort(int firstExternalUdpPort) {
            return setFirstExternalUdpPort(UdpPort.newInstance(firstExternalUdpPort));
        }

        public PbOptional<TcpPort> getFirstExternalTcpPort() {
            return firstExternalTcpPort;
        }

        public Builder setFirstExternalTcpPort(PbOptional<TcpPort> firstExternalTcpPort) {
            PbArguments.checkNotNull(firstExternalTcpPort, "firstExternalTcpPort");

            this.firstExternalTcpPort = firstExternalTcpPort;

            return this;
        }

        public Builder setFirstExternalTcpPort(TcpPort firstExternalTcpPort) {
            return setFirstExternalTcpPort(PbOptional.of(firstExternalTcpPort));
        }

        /**
         * Wraps the number with TcpPort.newInstance and then delegates to the object overload.
         */
        public Builder setFirstExternalTcpPort(int firstExternalTcpPort) {
            return setFirstExternalTcpPort(TcpPort.newInstance(firstExternalTcpPort));
        }

        public PbOptional<String> getDeactivatedWarning() {
            return deactivatedWarning;
        }

        public Builder setDeactivatedWarning(PbOptional<String> deactivatedWarning) {
            PbArguments.checkNotNull(deactivatedWarning, "deactivatedWarning");
            this.deactivatedWarning = deactivatedWarning;
            return this;
        }

        /**
         * Null is rejected before asString is called; the option keeps only the resulting HTML
         * text as a present String.
         */
        public Builder setDeactivatedWarning(SafeHtml deactivatedWarning) {
            PbArguments.checkNotNull(deactivatedWarning, "deactivatedWarning");
            return setDeactivatedWarning(PbOptional.of(deactivatedWarning.asString()));
        }

        /**
         * Each call returns a new immutable instance, so the builder can keep being changed and
         * built again.
         */
        public NatTraversalPageOptions build() {
            return new NatTraversalPageOptions(this);
        }

        /**
         * Builds an instance only to serialize it, so the result matches what build().store()
         * would give.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A builder's hash and equality come from the instance it would build at that moment.
            // Two builders with the same settings are therefore equal, and a builder's hash
            // changes whenever a setter changes a field.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal;

            if (this == obj) {
                equal = true;
            } else if (obj instanceof Builder) {
                // Compares two builders by building both and comparing the results.
                equal = build().equals(((Builder) obj).build());
            } else {
                equal = false;
            }

            return equal;
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
