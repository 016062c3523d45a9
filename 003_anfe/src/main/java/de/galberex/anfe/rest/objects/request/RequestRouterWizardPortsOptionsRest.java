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

public class RequestRouterWizardPortsOptionsRest {

    /**
     * Converts the wizard ports options into a PortsPageOptions. A range that is absent is never
     * set on the builder, so the builder keeps its own value for it.
     */
    public static PortsPageOptions fromIpcxStruct(AnfeIpcxRequestRouterWizardPortOptions restStruct) {
        PbArguments.checkNotNull(restStruct, "json");

        final PortsPageOptions.Builder builder = PortsPageOptions.Builder.newInstance();

        // Both ports go through PbDefaultable.ofOptional, so an absent port is passed on as a
        // defaultable value and is not dropped.
        builder.setTransportPort(PbDefaultable.ofOptional(restStruct.getUdpTcpPort()));
        builder.setTransportTlsPort(PbDefaultable.ofOptional(restStruct.getTlsPort()));

        // A port range with a missing bound is replaced by the default range.
        if (restStruct.getUdpPortRange().isPresent()) {
            builder.setUdpPortRange(udpPortRangeFromRestStruct(restStruct.getUdpPortRange().get()));
        }
        if (restStruct.getTcpPortRange().isPresent()) {
            builder.setTcpPortRange(tcpPortRangeFromJson(restStruct.getTcpPortRange().get()));
        }

        return builder.build();
    }

    private static InUdpPortRange udpPortRangeFromRestStruct(final AnfeIpcxUdpPortRange restStruct) {
        PbArguments.checkNotNull(restStruct, "json");
        final PbOptional<UdpPort> firstPort = restStruct.getFirstPort();
        final PbOptional<UdpPort> lastPort = restStruct.getLastPort();
        // If either bound is missing, the whole range becomes 10000 to 13000. A lone given bound
        // is discarded and never combined with a default.
        if (!firstPort.isPresent() || !lastPort.isPresent()) {
            // set default ranges, if not set.
            return InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000));
        }
        // The order of the bounds is not checked here; it is left to InUdpPortRange.newInstance.
        return InUdpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

    private static InTcpPortRange tcpPortRangeFromJson(final AnfeIpcxTcpPortRange restStruct) {
        PbArguments.checkNotNull(restStruct, "json");
        final PbOptional<TcpPort> firstPort = restStruct.getFirstPort();
        final PbOptional<TcpPort> lastPort = restStruct.getLastPort();
        // Same rule as the UDP case: one missing bound gives the fixed range 10000 to 13000.
        if (!firstPort.isPresent() || !lastPort.isPresent()) {
            // set default ranges, if not set.
            return InTcpPortRange.newInstance(TcpPort.newInstance(10000), TcpPort.newInstance(13000));
        }
        return InTcpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

}
