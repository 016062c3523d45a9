package de.galberex.anfe.proxy_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

/**
 * Job 16: proxy server settings through the running program, saved in the host configuration; SMTP
 * clients, event transport and CDR export up to the core daemon, which is not here.
 */
class ProxyServerTest {

  @Test
  void proxySettingsAreSavedInTheHostConfigurationAndRestoredFromIt() throws Exception {
    final AdminClient rpc = new AdminClient();
    final PbStore before = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
    final PbStore settings = PbStore.Builder.newInstance().setValueBool("proxyServerActivated", true)
        .setValue("host", "proxy.example.test").setValueInt("port", 3128).setValue("proxyType", "SOCKS")
        .setStore("credentials", PbStore.Builder.newInstance().setValue("username", "bob").setValue("password", "s3!cret").build())
        .build();
    final ProxyServerOptions expected = ProxyServerOptions.restore(settings);
    try {
      // The program saves its options; a program started on this host configuration restores them.
      set(rpc, settings);
      final PbStore answer = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
      assertEquals(expected, ProxyServerOptions.restore(answer));
      // The password leaves the program Base64-encoded only.
      final PbStore credentials = answer.getStore("credentials").get();
      assertEquals("czMhY3JldA==", credentials.getValue("passwordBase64").get());
      assertFalse(credentials.getValue("password").isPresent());
    } finally {
      set(rpc, before);
    }
  }

  @Test
  void aHostOrPortThatIsNotValidIsDropped() throws Exception {
    final AdminClient rpc = new AdminClient();
    final PbStore before = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
    try {
      set(rpc, PbStore.Builder.newInstance().setValueBool("proxyServerActivated", true).setValue("host", "x".repeat(64) + ".example")
          .setValueInt("port", 70000).build());
      final PbStore answer = rpc.success("ANYNODEFE_GET_PROXY_SERVER", PbStore.getEmptyInstance());
      assertEquals(true, answer.getValueBool("proxyServerActivated").get());
      assertFalse(answer.getValue("host").isPresent());
      assertFalse(answer.getValue("port").isPresent());
    } finally {
      set(rpc, before);
    }
  }

  @Test
  void smtpEventTransportAndCdrExportAnswerFromTheMonitorConfiguration() throws Exception {
    final AdminClient rpc = new AdminClient();
    for (final String function : new String[] {"ANYNODEFE_GET_SMTP_CLIENTS", "ANYNODEFE_GET_EVENT_TRANSPORT_CONFIG", "ANYNODEFE_GET_CDR_EXPORT_CLIENTS"}) {
      final RpcProtocolSuccessResponse answer = assertInstanceOf(RpcProtocolSuccessResponse.class,
          rpc.call(function, PbStore.getEmptyInstance()), function);
      assertTrue(answer.getPayload().getValue("systemIdentifier").isPresent(), answer.getPayload().toString());
    }
  }

  /** Sets the settings and waits until the program has saved them in the host configuration (as the program reads it at start). */
  private static void set(final AdminClient rpc, final PbStore settings) throws Exception {
    rpc.success("ANYNODEFE_SET_PROXY_SERVER", PbStore.Builder.newInstance().setStore("proxyServerOptions", settings).build());
    final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (!WebBackendOptions.restore(FrontendInstance.readConfig(), PbRestoreOptions.SERIALIZATION_INSTANCE).getProxyServer()
        .equals(ProxyServerOptions.restore(settings))) {
      assertTrue(System.nanoTime() < deadline, "the proxy settings are not saved");
      Thread.sleep(100);
    }
  }
}
