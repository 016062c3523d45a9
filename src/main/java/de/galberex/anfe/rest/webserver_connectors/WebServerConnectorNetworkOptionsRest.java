/*
 * Converts a web server connector's network options (interface, IP version and IP address) between
 * the domain object, a JSON object and the IPC struct. A field is written only when it narrows the
 * binding: an "any" interface, version or address leaves the key or struct field out, and on
 * reading, a missing field leaves that builder field unset. JSON carries the version as the text
 * IPv4 or IPv6 through ipVersionToString and ipVersionFromString, while the IPC struct uses its
 * own V4/V6 enum.
 */
package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxIpAddressVersion;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorNetworkOptions;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.web_server.WebServerConnectorNetworkOptions;

public class WebServerConnectorNetworkOptionsRest
{
 /**
  * JSON keys for the three fields. toJson and fromJson look them up by getName, so renaming a
  * string changes the wire format for both directions.
  */
 private enum Values
 {
   INTF("interfaceIdentifier"),
   IP_VERSION("ipVersion"),
   IP_ADDRESS("ipAddress"),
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
   * Options that accept any interface, any version and any address become an empty JSON object.
   * For example, interface eth0 with any version and any address gives only the
   * interfaceIdentifier key.
   */
  public static JsonObject toJson(final WebServerConnectorNetworkOptions serverOptions)
  {
    final JsonObject.Builder jsonObjectBuilder = JsonObject.Builder.newInstance();

    if(!serverOptions.getInterface().isAnyInterface())
    {
      jsonObjectBuilder.putString(WebServerConnectorNetworkOptionsRest.Values.INTF.getName(), serverOptions.getInterface().get());
    }

    if(!serverOptions.getAddressVersion().isAnyAddressVersion())
    {
      // ipVersionToString returns "" only for "any", which this branch excludes, so the value
      // written here is IPv4 or IPv6.
      jsonObjectBuilder.putString(Values.IP_VERSION.getName(), ipVersionToString(serverOptions.getAddressVersion()));
    }

    if(!serverOptions.getAddress().isAnyAddress())
    {
      jsonObjectBuilder.putString(Values.IP_ADDRESS.getName(), serverOptions.getAddress().get().toString());
    }

    return jsonObjectBuilder.build();
  }

  public static AnfeIpcxWebServerConnectorNetworkOptions toIpcxStruct(final WebServerConnectorNetworkOptions serverOptions)
  {
    final AnfeIpcxWebServerConnectorNetworkOptions.Builder anfePrBuilder = AnfeIpcxWebServerConnectorNetworkOptions.Builder.newInstance();

    if(!serverOptions.getInterface().isAnyInterface())
    {
      anfePrBuilder.setInterfaceIdentifier(serverOptions.getInterface());
    }

    if(!serverOptions.getAddressVersion().isAnyAddressVersion())
    {
      // Any version that is not equal to V4 is sent as V6.
      if (serverOptions.getAddressVersion().get().equals(InAddressVersion.V4))
      {
        anfePrBuilder.setIpVersion(AnfeIpcxIpAddressVersion.V4);
      }
      else
      {
        anfePrBuilder.setIpVersion(AnfeIpcxIpAddressVersion.V6);
      }
    }

    if(!serverOptions.getAddress().isAnyAddress())
    {
      anfePrBuilder.setIpAddress(serverOptions.getAddress());
    }

    return anfePrBuilder.build();
  }

  /**
   * Lenient reader: missing keys are skipped. An unrecognised ipVersion such as "IPv5" is read as
   * "any" and so is not set, rather than rejected.
   */
  public static WebServerConnectorNetworkOptions fromJson(final JsonObject serverOptionsJson)
  {
    PbArguments.checkNotNull(serverOptionsJson, "jsonObject");

    final WebServerConnectorNetworkOptions.Builder networkOptionsBuilder =WebServerConnectorNetworkOptions.Builder.newInstance();

    final PbOptional<String> interfaceIdentifierString = serverOptionsJson.getString(Values.INTF.getName());

    if(interfaceIdentifierString.isPresent())
    {
      networkOptionsBuilder.setInterface(interfaceIdentifierString.get());
    }

    final InAddressVersionFilter ipAddressVersionFilter = ipVersionFromString(serverOptionsJson.getString(Values.IP_VERSION.getName()));

    if(!ipAddressVersionFilter.isAnyAddressVersion())
    {
      networkOptionsBuilder.setAddressVersion(ipAddressVersionFilter);
    }

    // InAddressFilter.fromString parses the optional address text. Only a result that is not "any"
    // is passed to the builder.
    final InAddressFilter ipAddressFilter = InAddressFilter.fromString(serverOptionsJson.getString(Values.IP_ADDRESS.getName()));

    if(!ipAddressFilter.isAnyAddress())
    {
      networkOptionsBuilder.setAddress(ipAddressFilter);
    }

    return networkOptionsBuilder.build();
  }

  /**
   * Inverse of toIpcxStruct: each IPC field that is present is copied, and an IPC version that is
   * not V4 becomes V6.
   */
  public static WebServerConnectorNetworkOptions fromIpcxStruct(final AnfeIpcxWebServerConnectorNetworkOptions serverOptions)
  {
    final WebServerConnectorNetworkOptions.Builder networkOptionsBuilder =WebServerConnectorNetworkOptions.Builder.newInstance();

    if(serverOptions.getInterfaceIdentifier().isPresent())
    {
      networkOptionsBuilder.setInterface(serverOptions.getInterfaceIdentifier().get());
    }

    if(serverOptions.getIpVersion().isPresent())
    {
      if (serverOptions.getIpVersion().get() == AnfeIpcxIpAddressVersion.V4)
      {
        networkOptionsBuilder.setAddressVersion(InAddressVersion.V4);
      }
      else
      {
        networkOptionsBuilder.setAddressVersion(InAddressVersion.V6);
      }
    }

    if(serverOptions.getIpAddress().isPresent())
    {
      networkOptionsBuilder.setAddress(serverOptions.getIpAddress().get());
    }

    return networkOptionsBuilder.build();
  }


  /**
   * Returns "" for the "any" filter. A concrete version gives IPv4 or IPv6, the same spellings
   * that ipVersionFromString accepts.
   */
  public static String ipVersionToString(final InAddressVersionFilter addressVersion)
  {
    PbArguments.checkNotNull(addressVersion, "versionFilter");

    if(addressVersion.isAnyAddressVersion())
    {
      return "";
    }

    switch(addressVersion.get())
    {
      case V4:
        return "IPv4";
      case V6:
        return "IPv6";
      default:
        throw new UnimplementedEnumError(addressVersion.get());
    }
  }

  /**
   * Matches ignoring case, so "ipv6" and "IPV6" both give V6. An absent string, or any other text,
   * gives the any-version filter.
   */
  public static InAddressVersionFilter ipVersionFromString(final PbOptional<String> addressVersionString)
  {
    PbArguments.checkNotNull(addressVersionString, "versionString");

    if(!addressVersionString.isPresent())
    {
      return InAddressVersionFilter.getAnyVersionInstance();
    }

    if(addressVersionString.get().equalsIgnoreCase("IPv4"))
    {
      return InAddressVersionFilter.newInstance(InAddressVersion.V4);
    }
    else if(addressVersionString.get().equalsIgnoreCase("IPv6"))
    {
      return InAddressVersionFilter.newInstance(InAddressVersion.V6);
    }
    else
    {
      return InAddressVersionFilter.getAnyVersionInstance();
    }
  }
}
