package de.galberex.anfe_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.web_server.WebServerConnectorType;

/** Job 15: the tool "websrv fallback-port" as the host runs it, and the web server's use of the stored fallback port. */
class WebsrvFallbackPortToolTest {

  @Test
  void theToolStoresTheFallbackPortThatTheWebServerOpensWhileNoConnectorIsStored(@TempDir final File state) throws Exception {
    assertEquals(0, ToolRun.run(state, "websrv", "fallback-port", "18443"));
    final WebApplicationServerOptions options = webServer(state);
    assertEquals(18443, options.getFallbackPort().get().intValue());
    assertTrue(options.getConnectors().isEmpty());
    // The web server options made from the restored options hold one connector, on the fallback port,
    // the same one each time (the web server keeps it open over option changes) ...
    assertEquals(List.of(18443), ports(options));
    // Two extractions must give equal connectors, identifier included. Otherwise the web server
    // would see a change and reopen the fallback connector.
    assertEquals(options.extractWebServerOptions(PbDefaultable.of("webapp")).getConnectors(),
        options.extractWebServerOptions(PbDefaultable.of("webapp")).getConnectors());
    // ... and only while no connector is stored.
    final WebApplicationServerConnector stored = WebApplicationServerConnector.Builder
        .newInstance(PbIdentifier.newRandomInstance(), WebServerConnectorType.HTTP).setPort(18444).build();
    // Once a connector is stored, only that one is used and the fallback port stays closed.
    assertEquals(List.of(18444), ports(options.newBuilder().setConnectors(
        WebApplicationServerConnectorTable.copyOf(List.of(stored))).build()));

    // An invalid port fails the tool before anything is written.
    assertEquals(1, ToolRun.run(state, "websrv", "fallback-port", "70000"));
    // The earlier port still being stored shows the failed run wrote nothing.
    assertEquals(18443, webServer(state).getFallbackPort().get().intValue());
  }

  private static WebApplicationServerOptions webServer(final File state) throws Exception {
    return WebBackendOptions.restore(ToolRun.frontendOptions(state), PbRestoreOptions.SERIALIZATION_INSTANCE).getWebServer();
  }

  private static List<Integer> ports(final WebApplicationServerOptions options) {
    // Each connector is mapped to its port, and get() assumes every extracted connector has one.
    return options.extractWebServerOptions(PbDefaultable.of("webapp")).getConnectors().values().stream()
        .map(c -> c.getPort().get().intValue()).collect(Collectors.toList());
  }
}
