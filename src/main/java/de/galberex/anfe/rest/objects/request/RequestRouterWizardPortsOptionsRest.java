/*
 * Builds the ports-page options of a request-router wizard from either an IPCX struct or a JSON
 * object. Both paths fill the transport port, TLS port and UDP and TCP port ranges of a
 * PortsPageOptions builder. A range that is present but lacks a bound becomes the range 10000 to
 * 13000, while a missing range leaves the builder's range unset. The struct path sets both
 * transport ports unconditionally, whereas the JSON path sets each only when its integer key is
 * present. Top-level scalar keys and range bounds come from Values, range object keys from Stores.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.wizard.PortsPageOptions;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardPortOptions;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.sipsn.SipsnPort;

public class RequestRouterWizardPortsOptionsRest {

    public static PortsPageOptions fromIpcxStruct(AnfeIpcxRequestRouterWizardPortOptions restStruct) {
        PbArguments.checkNotNull(restStruct, "json");

        final PortsPageOptions.Builder builder = PortsPageOptions.Builder.newInstance();

        // Both ports are set on every call from the struct's optionals through
        // PbDefaultable.ofOptional, unlike the ranges below, which are set only when present.
        builder.setTransportPort(PbDefaultable.ofOptional(restStruct.getUdpTcpPort()));
        builder.setTransportTlsPort(PbDefaultable.ofOptional(restStruct.getTlsPort()));

        // A port range with a missing bound is replaced by the default range.
        if (restStruct.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(udpPortRangeFromRestStruct(restStruct.getUdpPortRange().get()));
        }
        if (restStruct.getTcpPortRange().isPresent()) {
            // Overload resolution picks the AnfeIpcxTcpPortRange version of tcpPortRangeFromJson
            // here, not the one that reads JSON.
            builder.setTcpPortRange(tcpPortRangeFromJson(restStruct.getTcpPortRange().get()));
        }

        return builder.build();
    }

    /**
     * Both bounds are needed: a struct with first port 20000 and no last port yields 10000 to
     * 13000, not 20000 to 13000; no ordering of the two bounds is checked here.
     */
    private static InUdpPortRange udpPortRangeFromRestStruct(final AnfeIpcxUdpPortRange restStruct) {
        PbArguments.checkNotNull(restStruct, "json");
        final PbOptional<UdpPort> firstPort = restStruct.getFirstPort();
        final PbOptional<UdpPort> lastPort = restStruct.getLastPort();
        if (!firstPort.isPresent() || !lastPort.isPresent()) {
            // set default ranges, if not set.
            return InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000));
        }
        return InUdpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

    /**
     * The struct counterpart for TCP, with the same all-or-nothing rule and the same 10000 to
     * 13000 default.
     */
    private static InTcpPortRange tcpPortRangeFromJson(final AnfeIpcxTcpPortRange restStruct) {
        PbArguments.checkNotNull(restStruct, "json");
        final PbOptional<TcpPort> firstPort = restStruct.getFirstPort();
        final PbOptional<TcpPort> lastPort = restStruct.getLastPort();
        if (!firstPort.isPresent() || !lastPort.isPresent()) {
            // set default ranges, if not set.
            return InTcpPortRange.newInstance(TcpPort.newInstance(10000), TcpPort.newInstance(13000));
        }
        return InTcpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

    /**
     * Each part is set only when its key is present, so an empty JSON object builds options with
     * nothing set.
     */
    public static PortsPageOptions fromJson(final JsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PortsPageOptions.Builder builder = PortsPageOptions.Builder.newInstance();
        {
            // getInt returns an optional, and that optional itself is passed to SipsnPort.fromInt.
            final PbOptional<Integer> udpTcpPort = json.getInt(Values.UDP_TCP_PORT.getName());
            if (udpTcpPort.isPresent()) {
                builder.setTransportPort(PbDefaultable.ofOptional(
                    SipsnPort.fromInt(udpTcpPort)));
            }
        }
        {
            final PbOptional<Integer> tlsPort = json.getInt(Values.TLS_PORT.getName());
            if (tlsPort.isPresent()) {
                builder.setTransportTlsPort(PbDefaultable.ofOptional(
                    SipsnPort.fromInt(tlsPort)));
            }
        }
        { // UDP Port Range
            final PbOptional<JsonObject> udpPortRange = json.getObject(Stores.UDP_PORT_RANGE.getName());
            if (udpPortRange.isPresent()) {
                builder.setUdpPortRange(udpPortRangeFromJson(udpPortRange.get()));
            }
        }
        { // TCP Port Range
            final PbOptional<JsonObject> tcpPortRange = json.getObject(Stores.TCP_PORT_RANGE.getName());
            if (tcpPortRange.isPresent()) {
                builder.setTcpPortRange(tcpPortRangeFromJson(tcpPortRange.get()));
            }
        }
        
        return builder.build();
    }

    
    /**
     * Bounds are read from the "firstPort" and "lastPort" keys of the range object; if either
     * gives no port, the whole range falls back to 10000 to 13000.
     */
    private static InUdpPortRange udpPortRangeFromJson(final JsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PbOptional<UdpPort> firstPort = UdpPort.fromInt(json.getInt(Values.FIRST_PORT.getName()));
        final PbOptional<UdpPort> lastPort = UdpPort.fromInt(json.getInt(Values.LAST_PORT.getName()));
        
        if (firstPort.isPresent() && lastPort.isPresent()) {
            return InUdpPortRange.newInstance(firstPort.get(), lastPort.get());
        }
        
        return InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000));
    }

    
    /**
     * Differs from the struct overload of the same name only by its JsonObject parameter, and
     * applies the same fallback.
     */
    private static InTcpPortRange tcpPortRangeFromJson(final JsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PbOptional<TcpPort> firstPort = TcpPort.fromInt(json.getInt(Values.FIRST_PORT.getName()));
        final PbOptional<TcpPort> lastPort = TcpPort.fromInt(json.getInt(Values.LAST_PORT.getName()));
        
        if (firstPort.isPresent() && lastPort.isPresent()) {
            return InTcpPortRange.newInstance(firstPort.get(), lastPort.get());
        }
        
        return InTcpPortRange.newInstance(TcpPort.newInstance(10000), TcpPort.newInstance(13000));
    }

    /*
     * Value names
     */
    private enum Values {
        
        /**
         * FIRST_PORT and LAST_PORT are keys inside a range object; UDP_TCP_PORT and TLS_PORT are
         * top-level keys.
         */
        FIRST_PORT("firstPort"),
        LAST_PORT("lastPort"),
        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort");
        
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Values(final String name) {
            this.name = name;
        }
    
        /**
         * getName and toString return the same text; the lookups in this class use getName.
         */
        public String getName() {
            return name;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }

    /*
     * State stores
     */
    private enum Stores {
        
        /**
         * Top-level keys whose values are nested range objects holding the FIRST_PORT and
         * LAST_PORT keys.
         */
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange");
        
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Stores(final String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
}
