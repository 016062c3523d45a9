/*
 * Converts a connector's TLS settings between the domain object, a JSON object and the IPC struct.
 * The settings are the protocol set, hostname verification, client-certificate demand, private
 * key, own certificate, extra certificates and trusted certificates. Protocols are emitted only
 * when not the default, the key and certificate only when present, and the two certificate lists
 * only when non-empty, while the two booleans are always written. Reading differs by source:
 * fromJson drops a key or certificate that fails to parse and carries on, whereas fromIpcxStruct
 * throws PbRestorationException on the first PEM it cannot parse. Protocol sets are handled by
 * WebServerTlsProtocolSetRest, and key and certificate JSON by the key and certificate REST
 * helpers.
 */
package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe.rest.ms_teams_sba.CryPkeyPrivateRest;
import de.galberex.anfe.rest.ms_teams_sba.CryX509CertificateListRest;
import de.galberex.anfe.rest.ms_teams_sba.CryX509CertificateRest;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorTlsOptions;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPem;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPemList;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.web_server.WebServerConnectorTlsOptions;

public class WebServerConnectorTlsOptionsRest
{
  /**
   * JSON keys for the two boolean settings.
   */
  private enum Values
  {
    HOSTNAME_VERIFICATION("hostnameVerification"),
    DEMAND_CLIENT_CERTIFICATE("demandClientCertificate")
    ;

    private final String name;

    private Values(final String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    public String toString()
    {
      return name;
    }
  }

  /**
   * JSON keys for the protocol set and the key and certificate stores. fromJson reads the same
   * names it writes, so renaming a string stops JSON written under the old name from being read.
   */
  private enum Stores
  {
    PROTOCOLS("protocols"),
    PRIVATE_KEY("privateKey"),
    CERITICATE("certificate"),
    EXTRA_CERTICIATES("extraCertificates"),
    TRUSTED_CERTIFICATES("trustedCertificates"),
    ;

    private final String name;

    private Stores(final String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    public String toString()
    {
      return name;
    }
  }

  /**
   * Both booleans are always written, so even the JSON for options with nothing else set holds
   * hostnameVerification and demandClientCertificate.
   */
  public static JsonObject toJson(final WebServerConnectorTlsOptions tlsOptions)
  {
    final JsonObject.Builder jsonObjectBuilder = JsonObject.Builder.newInstance();

    if(!(tlsOptions.getProtocols().isDefault()))
    {
      // Only a non-default protocol set is written. On reading, a missing protocols key leaves the
      // builder's protocol setting untouched.
      jsonObjectBuilder.putArray(Stores.PROTOCOLS.getName(), WebServerTlsProtocolSetRest.setToJson(tlsOptions.getProtocols().get()));
    }

    jsonObjectBuilder.putBool(Values.HOSTNAME_VERIFICATION.getName(), tlsOptions.isHostnameVerification());
    jsonObjectBuilder.putBool(Values.DEMAND_CLIENT_CERTIFICATE.getName(), tlsOptions.isDemandClientCertificate());

    if(tlsOptions.getPrivateKey().isPresent())
    {
      jsonObjectBuilder.putObject(Stores.PRIVATE_KEY.getName(), CryPkeyPrivateRest.toJson(tlsOptions.getPrivateKey().get()));
    }

    if(tlsOptions.getCertificate().isPresent())
    {
      jsonObjectBuilder.putObject(Stores.CERITICATE.getName(), CryX509CertificateRest.toJson(tlsOptions.getCertificate().get()));
    }

    if(!tlsOptions.getExtraCertificates().isEmpty())
    {
      jsonObjectBuilder.putArray(Stores.EXTRA_CERTICIATES.getName(), CryX509CertificateListRest.toJsonList(tlsOptions.getExtraCertificates()));
    }

    if(!tlsOptions.getTrustedCertificates().isEmpty())
    {
      jsonObjectBuilder.putArray(Stores.TRUSTED_CERTIFICATES.getName(), CryX509CertificateListRest.toJsonList(tlsOptions.getTrustedCertificates()));
    }

    return jsonObjectBuilder.build();
  }

  /**
   * Selects the same fields as toJson, but the key and certificates travel as PEM text in
   * AnfeIpcxCryPem wrappers instead of as JSON objects.
   */
  public static AnfeIpcxWebServerConnectorTlsOptions toIpcxStruct(final WebServerConnectorTlsOptions tlsOptions)
  {
    final AnfeIpcxWebServerConnectorTlsOptions.Builder anfeIpcxTlsOptionsBuilder =  AnfeIpcxWebServerConnectorTlsOptions.Builder.newInstance();

    if(!(tlsOptions.getProtocols().isDefault()))
    {
      anfeIpcxTlsOptionsBuilder.setProtocols(WebServerTlsProtocolSetRest.toIpcxStruct(tlsOptions.getProtocols().get()));
    }

    anfeIpcxTlsOptionsBuilder.setHostnameVerification(tlsOptions.isHostnameVerification());
    anfeIpcxTlsOptionsBuilder.setDemandClientCertificate(tlsOptions.isDemandClientCertificate());

    if(tlsOptions.getPrivateKey().isPresent())
    {
      // The private key goes out as the text of its PEM, and fromIpcxStruct parses it back with
      // CryPem.fromString.
      anfeIpcxTlsOptionsBuilder.setPrivateKey(AnfeIpcxCryPem.Builder.newInstance()
                                              .setPem(tlsOptions.getPrivateKey().get().getPem().toString())
                                              .build());
    }

    if(tlsOptions.getCertificate().isPresent())
    {
      anfeIpcxTlsOptionsBuilder.setCertificate(AnfeIpcxCryPem.Builder.newInstance()
                                                    .setPem(tlsOptions.getCertificate().get().getPem().toString())
                                                    .build());
    }

    if(!tlsOptions.getExtraCertificates().isEmpty())
    {
      // Each certificate is wrapped separately and added in iteration order. An empty list is
      // never sent, so the receiver sees the field as absent.
      final AnfeIpcxCryPemList.Builder extraCertificates = AnfeIpcxCryPemList.Builder.newInstance();

      for(final CryX509Certificate certificate: tlsOptions.getExtraCertificates())
      {
        extraCertificates.add(AnfeIpcxCryPem.Builder.newInstance()
                                  .setPem(certificate.getPem().toString())
                                  .build());
      }

      anfeIpcxTlsOptionsBuilder.setExtraCertificates(extraCertificates.build());
    }

    if(!tlsOptions.getTrustedCertificates().isEmpty())
    {
      final AnfeIpcxCryPemList.Builder trustedCertificates = AnfeIpcxCryPemList.Builder.newInstance();
      for(final CryX509Certificate certificate: tlsOptions.getTrustedCertificates())
      {
        trustedCertificates.add(AnfeIpcxCryPem.Builder.newInstance()
                                    .setPem(certificate.getPem().toString())
                                    .build());
      }
      anfeIpcxTlsOptionsBuilder.setTrustedCertificates(trustedCertificates.build());
    }

    return anfeIpcxTlsOptionsBuilder.build();
  }

  /**
   * Every key is optional, and an absent key leaves that builder field untouched, so an empty
   * object builds options with nothing set.
   */
  public static WebServerConnectorTlsOptions fromJson(final JsonObject tlsOptionsJson)
  {
    PbArguments.checkNotNull(tlsOptionsJson, "jsonObject");

    final WebServerConnectorTlsOptions.Builder tlsOptionsBuilder = WebServerConnectorTlsOptions.Builder.newInstance();

    final PbOptional<JsonArray> protocolsJson = tlsOptionsJson.getArray(Stores.PROTOCOLS.getName());

    if(protocolsJson.isPresent())
    {
      tlsOptionsBuilder.setProtocols(WebServerTlsProtocolSetRest.setFromJson(protocolsJson.get()));
    }

    final PbOptional<Boolean> hostnameVerification = tlsOptionsJson.getBool(Values.HOSTNAME_VERIFICATION.getName());

    if(hostnameVerification.isPresent())
    {
      tlsOptionsBuilder.setHostnameVerification(hostnameVerification.get());
    }

    final PbOptional<Boolean> demandClientCertificate = tlsOptionsJson.getBool(Values.DEMAND_CLIENT_CERTIFICATE.getName());

    if(demandClientCertificate.isPresent())
    {
      tlsOptionsBuilder.setDemandClientCertificate(demandClientCertificate.get());
    }

    final PbOptional<JsonObject> privateKeyJson = tlsOptionsJson.getObject(Stores.PRIVATE_KEY.getName());

    if(privateKeyJson.isPresent())
    {
      // A key whose parsing throws PbException is left unset instead of failing the whole read, so
      // the result can lack a key that the JSON contained.
      try
      {
        tlsOptionsBuilder.setPrivateKey(CryPkeyPrivateRest.fromJson(privateKeyJson.get()));
      }
      catch (final PbException e)
      {
        //  skip invalid key
      }
    }

    final PbOptional<JsonObject> certificateJson = tlsOptionsJson.getObject(Stores.CERITICATE.getName());

    if(certificateJson.isPresent())
    {
      // Same tolerance as for the private key: a certificate that cannot be parsed leaves the
      // certificate unset.
      try
      {
        tlsOptionsBuilder.setCertificate(CryX509CertificateRest.fromJson(certificateJson.get()));
      }
      catch (final PbException e)
      {
        //  skip invalid certificate
      }
    }

    final PbOptional<JsonArray> extraCertificateJson = tlsOptionsJson.getArray(Stores.EXTRA_CERTICIATES.getName());

    if(extraCertificateJson.isPresent())
    {
      // List parsing is handed over whole to CryX509CertificateListRest. No PbException is caught
      // here, unlike for the single key and certificate.
      tlsOptionsBuilder.setExtraCertificates(CryX509CertificateListRest.fromJson(extraCertificateJson.get()));
    }

    final PbOptional<JsonArray> trustedCertificatesJson = tlsOptionsJson.getArray(Stores.TRUSTED_CERTIFICATES.getName());

    if(trustedCertificatesJson.isPresent())
    {
      tlsOptionsBuilder.setTrustedCertificates(CryX509CertificateListRest.fromJson(trustedCertificatesJson.get()));
    }

    return tlsOptionsBuilder.build();
  }

  /**
   * Counterpart to fromJson: the first PEM that CryPem.fromString cannot parse aborts the restore
   * with PbRestorationException, so no partially filled options are returned.
   */
  public static WebServerConnectorTlsOptions fromIpcxStruct(final AnfeIpcxWebServerConnectorTlsOptions tlsOptions)
                                                                                  throws PbRestorationException
  {
    final WebServerConnectorTlsOptions.Builder tlsOptionsBuilder = WebServerConnectorTlsOptions.Builder.newInstance();

    if(tlsOptions.getProtocols().isPresent())
    {
      tlsOptionsBuilder.setProtocols(WebServerTlsProtocolSetRest.fromIpcxStruct(tlsOptions.getProtocols().get()));
    }

    // Booleans are copied only when the IPC struct carries them; otherwise the builder's setting
    // stays.
    if(tlsOptions.getHostnameVerification().isPresent())
    {
      tlsOptionsBuilder.setHostnameVerification(tlsOptions.getHostnameVerification().get());
    }

    if(tlsOptions.getDemandClientCertificate().isPresent())
    {
      tlsOptionsBuilder.setDemandClientCertificate(tlsOptions.getDemandClientCertificate().get());
    }

    if(tlsOptions.getPrivateKey().isPresent())
    {
      // fromString yields an empty optional for text it cannot read as PEM, and that case becomes
      // a restoration error instead of a missing key.
      final PbOptional<CryPem> pem = CryPem.fromString(tlsOptions.getPrivateKey().get().getPem());

      if(!pem.isPresent())
      {
        throw PbRestorationException.newInstance("Ivalid private key pem");
      }

      tlsOptionsBuilder.setPrivateKey(CryPkeyPrivate.fromPem(pem));
    }

    if(tlsOptions.getCertificate().isPresent())
    {
      final PbOptional<CryPem> pem = CryPem.fromString(tlsOptions.getCertificate().get().getPem());

      if(!pem.isPresent())
      {
        throw PbRestorationException.newInstance("Invalid ceritificate pem");
      }

      tlsOptionsBuilder.setCertificate(CryX509Certificate.newInstance(pem.get()));
    }

    // An absent list and an empty list are treated alike and leave the field unset, matching
    // toIpcxStruct, which never sends an empty list.
    if(tlsOptions.getExtraCertificates().isPresent() && !tlsOptions.getExtraCertificates().get().isEmpty())
    {
      final CryX509CertificateList.Builder extraCertificatesBuilder = CryX509CertificateList.Builder.newInstance();

      // Certificates are added in IPC order. A single bad entry stops the whole restore instead of
      // being skipped.
      for(final AnfeIpcxCryPem ipcxPem : tlsOptions.getExtraCertificates().get() )
      {
        final PbOptional<CryPem> pem = CryPem.fromString(ipcxPem.getPem());

        if(!pem.isPresent())
        {
          throw PbRestorationException.newInstance("Invalid extra certificate pem");
        }

        extraCertificatesBuilder.add(CryX509Certificate.newInstance(pem.get()));
      }

      tlsOptionsBuilder.setExtraCertificates(extraCertificatesBuilder.build());
    }

    // Same handling as for the extra certificates, applied to the trusted list.
    if(tlsOptions.getTrustedCertificates().isPresent() && !tlsOptions.getTrustedCertificates().get().isEmpty())
    {
      final CryX509CertificateList.Builder trustedCertificatessBuilder = CryX509CertificateList.Builder.newInstance();

      for(final AnfeIpcxCryPem ipcxPem : tlsOptions.getTrustedCertificates().get() )
      {
        final PbOptional<CryPem> pem = CryPem.fromString(ipcxPem.getPem());

        if(!pem.isPresent())
        {
          throw PbRestorationException.newInstance("Invalid trusted certificate pem");
        }

        trustedCertificatessBuilder.add(CryX509Certificate.newInstance(pem.get()));
      }

      tlsOptionsBuilder.setTrustedCertificates(trustedCertificatessBuilder.build());
    }

    return tlsOptionsBuilder.build();
  }
}
