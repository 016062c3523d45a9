/*
 * Converts sets of web application server request-domain flags between the in-process strict flag
 * set, a JSON array of name strings and the IPC struct. Each flag has one fixed name: flagToString
 * writes it and stringToFlag reads it back, so setToJson and setFromJson round-trip the three
 * known flags. The IPC direction maps each enum constant to the same-named constant and throws
 * UnimplementedEnumError for a constant with no case. The overloads that take an optional,
 * possibly lenient flag set first reduce it to a strict set of its known flags.
 */
package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe.web_application_server.WebApplicationServerRequestDomainFlag;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerRequestDomainFlag;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerRequestDomainFlagSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbFlagSet;

public class WebApplicationServerRequestDomainFlagRest
{
  /**
   * Wire names shared by flagToString and stringToFlag, so changing one changes the JSON format in
   * both directions and stops arrays written with the old name from being read.
   */
  private static final String ACME_STRING = "ACME";
  private static final String GUI_STRING = "GUI";
  private static final String REST_API_STRING = "REST_API";
  
  /**
   * Writes one string per flag at consecutive indices from 0, so a set of GUI and REST_API gives a
   * two-element array and an empty set gives an empty array. Element order follows the set's
   * iteration order.
   */
  public static JsonArray setToJson(final PbStrictFlagSet<WebApplicationServerRequestDomainFlag> webServerRequestDomainSet)
  {
    final JsonArray.Builder jsonArrayBuilder = JsonArray.Builder.newInstance();
    int index = 0;

    for (final WebApplicationServerRequestDomainFlag webServerRequestDomain : webServerRequestDomainSet)
    {
      jsonArrayBuilder.setString(index++, flagToString(webServerRequestDomain));
    }

    return jsonArrayBuilder.build();
  }

  /**
   * Lenient reader: an element that getString yields no value for, or that is not an exact,
   * case-sensitive flag name, is skipped. For example, ["ACME", "acme", "GUI"] yields {ACME, GUI},
   * and repeated names collapse into one flag.
   */
  public static PbStrictFlagSet<WebApplicationServerRequestDomainFlag> setFromJson(final JsonArray jsonArray)
  {
    PbArguments.checkNotNull(jsonArray, "jsonArray");

    PbStrictFlagSet<WebApplicationServerRequestDomainFlag> webServerRequestDomainSet = PbStrictFlagSet.getEmptyInstance();

    for (int i = 0; i < jsonArray.size(); i++)
    {
      final PbOptional<WebApplicationServerRequestDomainFlag> webServerRequestDomain = stringToFlag(jsonArray.getString(i));

      if (webServerRequestDomain.isPresent())
      {
        // The set returned by addFlags is the one kept, so the loop reassigns the variable instead
        // of relying on the call to change the set in place.
        webServerRequestDomainSet = webServerRequestDomainSet.addFlags(webServerRequestDomain.get());
      }
    }

    return webServerRequestDomainSet;
  }

  /**
   * Each IPC flag maps to the same-named domain flag. A constant with no case fails with
   * UnimplementedEnumError instead of being dropped, unlike the JSON reader, which skips unknown
   * names.
   */
  public static PbStrictFlagSet<WebApplicationServerRequestDomainFlag> fromIpcxStruct(
    final AnfeIpcxWebApplicationServerRequestDomainFlagSet webApplicationServerRequestDomains)
  {
    PbStrictFlagSet<WebApplicationServerRequestDomainFlag> requestDomainSet = PbStrictFlagSet.getEmptyInstance();

    for (final AnfeIpcxWebApplicationServerRequestDomainFlag webApplicationServerRequestDomain : webApplicationServerRequestDomains)
    {
      switch (webApplicationServerRequestDomain)
      {
        case ACME:
          requestDomainSet = requestDomainSet.addFlags(WebApplicationServerRequestDomainFlag.ACME);
          break;
        case GUI:
          requestDomainSet = requestDomainSet.addFlags(WebApplicationServerRequestDomainFlag.GUI);
          break;
        case REST_API:
          requestDomainSet = requestDomainSet.addFlags(WebApplicationServerRequestDomainFlag.REST_API);
          break;
        default:
          throw new UnimplementedEnumError(webApplicationServerRequestDomain);
      }
    }

    return requestDomainSet;
  }
  
  /**
   * Inverse of stringToFlag for the three known flags. setToJson calls it for each element.
   */
  public static String flagToString(final WebApplicationServerRequestDomainFlag flag)
  {
    PbArguments.checkNotNull(flag, "flag");

    switch (flag)
    {
      case ACME:
        return ACME_STRING;
      case GUI:
        return GUI_STRING;
      case REST_API:
        return REST_API_STRING;
      default:
        throw new UnimplementedEnumError(flag);
    }
  }

  /**
   * Returns empty both when no string is given and when the string matches no flag name exactly,
   * so callers cannot tell the two cases apart. "REST_API" gives REST_API, while "rest_api" or
   * "REST-API" gives empty.
   */
  public static PbOptional<WebApplicationServerRequestDomainFlag> stringToFlag(final PbOptional<String> flagName)
  {
    PbArguments.checkNotNull(flagName, "str");

    if (!flagName.isPresent())
    {
      return PbOptional.empty();
    }

    if (flagName.get().equals(ACME_STRING))
    {
      return PbOptional.of(WebApplicationServerRequestDomainFlag.ACME);
    }

    if (flagName.get().equals(GUI_STRING))
    {
      return PbOptional.of(WebApplicationServerRequestDomainFlag.GUI);
    }

    if (flagName.get().equals(REST_API_STRING))
    {
      return PbOptional.of(WebApplicationServerRequestDomainFlag.REST_API);
    }

    return PbOptional.empty();
  }

  /**
   * Copies each flag into the IPC builder under the same-named IPC constant, so an empty set gives
   * an IPC set with no entries.
   */
  public static AnfeIpcxWebApplicationServerRequestDomainFlagSet toIpcxStruct(
    final PbStrictFlagSet<WebApplicationServerRequestDomainFlag> requestDomains)
  {
    final AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder anfeIpcxRequestDomainBuilder =
      AnfeIpcxWebApplicationServerRequestDomainFlagSet.Builder.newInstance();

    for (final WebApplicationServerRequestDomainFlag requestDomain : requestDomains)
    {
      switch (requestDomain)
      {
        case ACME:
          anfeIpcxRequestDomainBuilder.add(AnfeIpcxWebApplicationServerRequestDomainFlag.ACME);
          break;

        case GUI:
          anfeIpcxRequestDomainBuilder.add(AnfeIpcxWebApplicationServerRequestDomainFlag.GUI);
          break;

        case REST_API:
          anfeIpcxRequestDomainBuilder.add(AnfeIpcxWebApplicationServerRequestDomainFlag.REST_API);
          break;

        default:
          throw new UnimplementedEnumError(requestDomain);
      }
    }

    return anfeIpcxRequestDomainBuilder.build();
  }

  /**
   * For the request domains of a connector: its known flags, or an empty array when the connector
   * has no set at all.
   */
  public static JsonArray setToJson(final PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> webServerRequestDomainSet)
  {
    return setToJson(toStrictFlagSet(webServerRequestDomainSet));
  }

  /**
   * Same reduction as the JSON overload above: an absent set produces an empty IPC set.
   */
  public static AnfeIpcxWebApplicationServerRequestDomainFlagSet toIpcxStruct(
    final PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> requestDomains)
  {
    return toIpcxStruct(toStrictFlagSet(requestDomains));
  }

  /**
   * An absent set becomes the empty strict set. A present one is narrowed to getKnownFlags, so
   * only its known flags reach the JSON and IPC conversions.
   */
  private static PbStrictFlagSet<WebApplicationServerRequestDomainFlag> toStrictFlagSet(
    final PbOptional<PbFlagSet<WebApplicationServerRequestDomainFlag>> requestDomains)
  {
    if (!requestDomains.isPresent())
    {
      return PbStrictFlagSet.getEmptyInstance();
    }
    return requestDomains.get().getKnownFlags();
  }
}
