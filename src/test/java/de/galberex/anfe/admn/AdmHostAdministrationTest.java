package de.galberex.anfe.admn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.admn.hostname.AnaAdminHostname;
import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.network.GetNetworkInterfacesResponseData;
import de.galberex.in.nw.InNwInterface;
import de.galberex.network.NetworkSystem;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolBadRequestResponse;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

/** Job 14: host administration; interfaces from the operating system, the rest from the admin daemon. */
class AdmHostAdministrationTest {

  private static final PbStore EMPTY = PbStore.Builder.newInstance().build();

  @Test
  void interfacesComeFromTheSystemAndAdminDaemonFunctionsReportItUnavailable() throws Exception {
    final AdminClient client = new AdminClient();
    // NetworkRpcService: both interface lists come from the operating system (the host's
    // SystemInterfaces enumeration for NetworkSystem, and the host's interface vector).
    final String loopback = java.net.NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName();
    final PbStore interfaces = payload(client.call("ANYNODEFE_NETWORK_GET_NETWORK_INTERFACES", EMPTY));
    assertFalse(NetworkSystem.getEnumerator().isDefault());
    assertEquals(loopback, GetNetworkInterfacesResponseData.restore(interfaces).getNetworkInterfaces()
        .getInterfaceByAddress(InAddress.newInstance("127.0.0.1")).get().getIdentifier());
    final InNwInterface nw = InNwInterfaceTable.restore(payload(client.call("ANYNODEFE_NETWORK_GET_NW_INTERFACES", EMPTY)),
        PbRestoreOptions.SERIALIZATION_INSTANCE).getInterfaceByAddress(InAddress.newInstance("127.0.0.1")).get();
    assertEquals(loopback, nw.getIdentifier());
    assertEquals(InNwInterfaceStatus.UP, nw.getState().getStatus().get());

    // Host name and time zone go to the administration daemon, whose stand-in refuses the session.
    assertEquals("Getting hostname failed.", reason(client.call("ANYNODEFE_GET_HOSTNAME", EMPTY)));
    assertEquals("Setting timezone failed.", reason(client.call("ANYNODEFE_ANYNODEAD_SET_TIMEZONE",
        PbStore.Builder.newInstance().setValue("timezone", "Europe/Berlin").build())));
  }

  @Test
  void timeZonesAndHostNamesMustBeValid() throws Exception {
    final AdminClient client = new AdminClient();
    // Only an IANA name exactly as listed is taken; the request ends before the daemon is asked.
    for (final String timezone : new String[] {"europe/berlin", "Europe/Berlin ", "UTC+1"}) {
      assertInstanceOf(RpcProtocolBadRequestResponse.class, client.call("ANYNODEFE_ANYNODEAD_SET_TIMEZONE",
          PbStore.Builder.newInstance().setValue("timezone", timezone).build()), timezone);
    }
    // A host name is one label by the STD3 rules: letters, digits, inner hyphens, at most 63 characters.
    assertTrue(AnaAdminHostname.isOk("anynode-01") && AnaAdminHostname.isOk("a".repeat(63)));
    for (final String hostname : new String[] {"any_node", "-anynode", "anynode-", "any.node", "a".repeat(64)}) {
      assertFalse(AnaAdminHostname.isOk(hostname), hostname);
    }
  }

  private static PbStore payload(final RpcProtocolPacket packet) {
    return ((RpcProtocolSuccessResponse) packet).getPayload();
  }

  private static String reason(final RpcProtocolPacket packet) {
    return ((RpcProtocolRequestErrorResponse) packet).getPayload().getValue("reason").get();
  }
}
