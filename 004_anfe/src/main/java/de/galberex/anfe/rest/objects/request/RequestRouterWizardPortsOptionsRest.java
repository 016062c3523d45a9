/*
 * Turns the JSON of the ports page into PortsPageOptions. fromJson reads two optional top-level
 * ports and two optional nested range objects, and calls a builder setter only for keys that are
 * present, so an absent key leaves the builder's own default in place. The nested range objects go
 * through udpPortRangeFromJson and tcpPortRangeFromJson, which read firstPort and lastPort and
 * fall back to a fixed 10000 to 13000 range when either end cannot be taken. The two private enums
 * hold the JSON key names used for reading.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.wizard.PortsPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnPort;

public class RequestRouterWizardPortsOptionsRest {

    public static PortsPageOptions fromJson(final PbJsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PortsPageOptions.Builder builder = PortsPageOptions.Builder.newInstance();
        {
            final PbOptional<Integer> udpTcpPort = json.getInt(Values.UDP_TCP_PORT.getName());
            if (udpTcpPort.isPresent()) {
                // The whole PbOptional is handed to SipsnPort.fromInt and the result is wrapped by
                // PbDefaultable.ofOptional, so the setter receives a defaultable value rather than
                // a bare port.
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
            final PbOptional<PbJsonObject> udpPortRange = json.getObject(Stores.UDP_PORT_RANGE.getName());
            // An empty range object still counts as present: it produces the 10000 to 13000
            // fallback, whereas a missing key leaves the builder's range untouched.
            if (udpPortRange.isPresent()) {
                builder.setUdpPortRange(udpPortRangeFromJson(udpPortRange.get()));
            }
        }
        { // TCP Port Range
            final PbOptional<PbJsonObject> tcpPortRange = json.getObject(Stores.TCP_PORT_RANGE.getName());
            if (tcpPortRange.isPresent()) {
                builder.setTcpPortRange(tcpPortRangeFromJson(tcpPortRange.get()));
            }
        }
        
        return builder.build();
    }
    
    private static InUdpPortRange udpPortRangeFromJson(final PbJsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PbOptional<UdpPort> firstPort = UdpPort.fromInt(json.getInt(Values.FIRST_PORT.getName()));
        final PbOptional<UdpPort> lastPort = UdpPort.fromInt(json.getInt(Values.LAST_PORT.getName()));
        
        // Both ends are needed; with only one given, e.g. {"firstPort": 20000}, the given end is
        // dropped and the range becomes 10000 to 13000.
        if (firstPort.isPresent() && lastPort.isPresent()) {
            return InUdpPortRange.newInstance(firstPort.get(), lastPort.get());
        }
        
        return InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000));
    }
    
    private static InTcpPortRange tcpPortRangeFromJson(final PbJsonObject json) {
        PbArguments.checkNotNull(json, "json");
        
        final PbOptional<TcpPort> firstPort = TcpPort.fromInt(json.getInt(Values.FIRST_PORT.getName()));
        final PbOptional<TcpPort> lastPort = TcpPort.fromInt(json.getInt(Values.LAST_PORT.getName()));
        
        // Same rule as the UDP helper: both ends, or the fixed 10000 to 13000 TCP range.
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
         * FIRST_PORT and LAST_PORT are looked up inside a nested range object, UDP_TCP_PORT and
         * TLS_PORT at the top level of the ports JSON.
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
         * Keys of the nested objects that hold the UDP and TCP port ranges.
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
