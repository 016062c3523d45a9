/*
 * Maps a single route establish-accept template between a JSON object, the IPCX routing target
 * template and the template itself, which is built through its Builder. Two private enums fix the
 * JSON key names: scalar fields sit under Values, and nested rewrite and status-match objects
 * under Stores. Nested objects are handed to TelrtRewriteRest and TelrtRouteStatusMatchRest. JSON
 * restoration starts from an existing template and overwrites only the keys present, and fromJson
 * is that same step applied to the default instance.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe.rest.objects.routing_domains.TelrtRewriteRest;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingTargetTemplate;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;

public class RouteEstablishAcceptTemplateRest
{
  /**
   * JSON key names for the scalar fields. toString returns the key rather than the constant name,
   * so callers pass Values.X.toString() to the JSON builder; for example, TARGET_NODE.toString()
   * gives "destinationNodeId".
   */
  private enum Values
  {
    TARGET_NODE("destinationNodeId"),
    ROUTING_FORWARD_PROFILE("routingForwardProfileId"),
    ROUTING_FORWARD_DOMAIN_SELECTION("routingForwardProfileSelection"),
    NEW_ROUTING_FORWARD_DOMAIN_COMMENT("routingForwardProfileDisplayName"),
    ROUTING_FORWARD_DOMAIN_SETTINGS("adjustRoutingForwardProfileSettings"),
    ACCEPT_NEW_ROUTING_FORWARD_DOMAIN_MODE("routingForwardProfileMode"),
    ;

    final String name;

    Values(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * JSON key names for the fields held as nested JSON objects, each converted by its own Rest
   * helper.
   */
  private enum Stores
  {
    SOURCE_REWRITE("sourceDialStringRewriting"),
    ASSERTED_REWRITE("assertedDialStringRewriting"),
    DESTINATION_REWRITE("destinationDialStringRewriting"),
    TRANSFERRER_REWRITE("transferrerDialStringRewriting"),
    ELIN_REWRITE("elinDialStringRewriting"),
    FAILOVER_MATCH("failoverStatusMatch"),
    ;

    final String name;

    Stores(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Each field is written only when present, so an absent optional leaves no key at all. The node
   * and profile names are written as their toString text.
   */
  public static JsonObject toJson(RouteEstablishAcceptTemplate object)
  {
    JsonObject.Builder builder = JsonObject.Builder.newInstance();
    if (object.getTelephonyStackName().isPresent())
    {
      builder.putString(Values.TARGET_NODE.toString(),
          object.getTelephonyStackName().get().toString());
    }
    if (object.getRoutingForwardProfileName().isPresent())
    {
      builder.putString(Values.ROUTING_FORWARD_PROFILE.toString(),
          object.getRoutingForwardProfileName().get().toString());
    }
    if (object.getSourceRewrite().isPresent())
    {
      builder.putObject(Stores.SOURCE_REWRITE.toString(),
          TelrtRewriteRest.toJson(object.getSourceRewrite().get()));
    }
    if (object.getAssertedRewrite().isPresent())
    {
      builder.putObject(Stores.ASSERTED_REWRITE.toString(),
          TelrtRewriteRest.toJson(object.getAssertedRewrite().get()));
    }
    if (object.getDestinationRewrite().isPresent())
    {
      builder.putObject(Stores.DESTINATION_REWRITE.toString(),
          TelrtRewriteRest.toJson(object.getDestinationRewrite().get()));
    }
    if (object.getTransferrerRewrite().isPresent())
    {
      builder.putObject(Stores.TRANSFERRER_REWRITE.toString(),
          TelrtRewriteRest.toJson(object.getTransferrerRewrite().get()));
    }
    if (object.getElinRewrite().isPresent())
    {
      builder.putObject(Stores.ELIN_REWRITE.toString(),
          TelrtRewriteRest.toJson(object.getElinRewrite().get()));
    }
    if (object.getFailoverStatusMatch().isPresent())
    {
      builder.putObject(Stores.FAILOVER_MATCH.toString(),
          TelrtRouteStatusMatchRest.toJson(object.getFailoverStatusMatch().get()));
    }
    return builder.build();
  }

  /**
   * Copies each field from the IPCX struct. The node and profile ids are passed straight to the
   * builder, and every other field is set only when the struct has it.
   */
  public static RouteEstablishAcceptTemplate fromIpcxStruct(AnfeIpcxRoutingTargetTemplate source)
  {
    PbArguments.checkNotNull(source, "source");

    RouteEstablishAcceptTemplate.Builder builder = RouteEstablishAcceptTemplate.Builder.newInstance();
    builder.setTelephonyStackName(source.getDestinationNodeId());
    builder.setRoutingForwardProfileName(source.getRoutingForwardProfileId());
    if (source.getRoutingForwardProfileSelection().isPresent())
    {
      // The IPCX selection is translated constant by constant into
      // RouteCallRoutingForwardProfileSelection. A constant not listed here throws
      // UnimplementedEnumError instead of being dropped.
      switch(source.getRoutingForwardProfileSelection().get())
      {
        case CREATE_NEW:
          builder.setRoutingForwardProfileSelection(
              RouteCallRoutingForwardProfileSelection.CREATE_NEW);
          break;
        case NONE:
          builder.setRoutingForwardProfileSelection(RouteCallRoutingForwardProfileSelection.NONE);
          break;
        case USE_REFERENCE:
          builder.setRoutingForwardProfileSelection(
              RouteCallRoutingForwardProfileSelection.USE_REFERENCE);
          break;
        default:
          throw new UnimplementedEnumError(source.getRoutingForwardProfileSelection().get());
      }
    }
    // When the struct lacks the display name, the settings flag or the mode, the builder keeps its
    // own value for that field.
    if (source.getRoutingForwardProfileDisplayName().isPresent())
    {
      builder.setNewRoutingForwardProfileDomainComment(
          source.getRoutingForwardProfileDisplayName().get());
    }
    if (source.getAdjustRoutingForwardProfileSettings().isPresent())
    {
      builder.setAdjustRoutingForwardDomainSettings(
          source.getAdjustRoutingForwardProfileSettings().get());
    }
    if (source.getRoutingForwardProfileMode().isPresent())
    {
      // The IPCX mode converts itself through asXzwoType, while the JSON path maps strings in
      // mnsForwarderModeFromString.
      builder.setTelephonyForwarderDomainMode(
          source.getRoutingForwardProfileMode().get().asXzwoType());
    }
    if (source.getSourceDialStringRewriting().isPresent())
    {
      builder.setSourceRewrite(TelrtRewriteRest.fromIpcxStruct(
          source.getSourceDialStringRewriting().get()));
    }
    if (source.getAssertedDialStringRewriting().isPresent())
    {
      builder.setAssertedRewrite(TelrtRewriteRest.fromIpcxStruct(
          source.getAssertedDialStringRewriting().get()));
    }
    if (source.getDestinationDialStringRewriting().isPresent())
    {
      builder.setDestinationRewrite(TelrtRewriteRest.fromIpcxStruct(
          source.getDestinationDialStringRewriting().get()));
    }
    if (source.getTransferrerDialStringRewriting().isPresent())
    {
      builder.setTransferrerRewrite(TelrtRewriteRest.fromIpcxStruct(
          source.getTransferrerDialStringRewriting().get()));
    }
    if (source.getElinDialStringRewriting().isPresent())
    {
      builder.setElinRewrite(
          TelrtRewriteRest.fromIpcxStruct(source.getElinDialStringRewriting().get()));
    }
    if (source.getFailoverStatusMatch().isPresent())
    {
      builder.setFailoverStatusMatch(
          TelrtRouteStatusMatchRest.fromIpcxStruct(source.getFailoverStatusMatch().get()));
    }
    return builder.build();
  }

  public static RouteEstablishAcceptTemplate fromJson(JsonObject json)
      throws RestRestorationException
  {
    // Uses the default instance as the base, so any optional key missing from the JSON leaves the
    // default value in place.
    return copyWithJson(json, RouteEstablishAcceptTemplate.getDefaultInstance());
  }

  public static RouteEstablishAcceptTemplate copyWithJson(
      JsonObject json, RouteEstablishAcceptTemplate object)
      throws RestRestorationException
  {
    // Starting from the given object's builder means absent keys keep the object's current values,
    // so a partial JSON can update an existing template.
    RouteEstablishAcceptTemplate.Builder builder = object.newBuilder();

    PbOptional<String> destinationNodeStr = json.getString(Values.TARGET_NODE.toString());
    // The destination node is required. A missing key throws a missing-value error, and a string
    // that CsObjectRecordName cannot parse throws an invalid-value error.
    if (!destinationNodeStr.isPresent())
    {
      throw RestRestorationException.newMissingValueInstance(Values.TARGET_NODE.toString());
    }
    PbOptional<CsObjectRecordName> destinationNodeId =
        CsObjectRecordName.fromString(destinationNodeStr);
    if (!destinationNodeId.isPresent())
    {
      throw RestRestorationException.newInvalidValueInstance(Values.TARGET_NODE.toString());
    }
    builder.setTelephonyStackName(destinationNodeId);

    PbOptional<String> routingForwardProfileStr =
        json.getString(Values.ROUTING_FORWARD_PROFILE.toString());
    // The profile id is optional, but once the key is present its text must parse. An unparseable
    // value is rejected with an invalid-value error, while an absent key is simply skipped.
    if (routingForwardProfileStr.isPresent())
    {
      PbOptional<CsObjectRecordName> routingForwardProfileId =
          CsObjectRecordName.fromString(routingForwardProfileStr);
      if (!routingForwardProfileId.isPresent())
      {
        throw RestRestorationException.newInvalidValueInstance(Values.ROUTING_FORWARD_PROFILE.toString());
      }
      //noinspection OptionalGetWithoutIsPresent
      builder.setRoutingForwardProfileName(routingForwardProfileId.get());
    }

    PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection =
        RouteCallRoutingForwardProfileSelection.fromString(
            json.getString(Values.ROUTING_FORWARD_DOMAIN_SELECTION.toString()));
    // A selection is applied only when fromString returns one; otherwise the base object's
    // selection stays.
    if (acceptForwarderDomainSelection.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setRoutingForwardProfileSelection(acceptForwarderDomainSelection.get());
    }

    PbOptional<String> acceptNewForwarderDomainComment =
        json.getString(Values.NEW_ROUTING_FORWARD_DOMAIN_COMMENT.toString());
    if (acceptNewForwarderDomainComment.isPresent())
    {
      builder.setNewRoutingForwardProfileDomainComment(acceptNewForwarderDomainComment.get());
    }

    PbOptional<Boolean> adjustAcceptForwarderDomainSettings =
        json.getBool(Values.ROUTING_FORWARD_DOMAIN_SETTINGS.toString());
    if (adjustAcceptForwarderDomainSettings.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setAdjustRoutingForwardDomainSettings(adjustAcceptForwarderDomainSettings.get());
    }

    // Mode strings go through the local mapping. An absent key or an unrecognised string gives
    // empty, so the base object's mode is kept with no error.
    PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = mnsForwarderModeFromString(
        json.getString(Values.ACCEPT_NEW_ROUTING_FORWARD_DOMAIN_MODE.toString()));
    if (acceptNewForwarderDomainMode.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setTelephonyForwarderDomainMode(acceptNewForwarderDomainMode.get());
    }

    // Each nested rewrite object is optional and, when present, is restored by
    // TelrtRewriteRest.fromJson. A RestRestorationException from it propagates out of this method
    // before build is reached.
    PbOptional<JsonObject> sourceRewriteJson = json.getObject(Stores.SOURCE_REWRITE.toString());
    if (sourceRewriteJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setSourceRewrite(TelrtRewriteRest.fromJson(sourceRewriteJson.get()));
    }
    PbOptional<JsonObject> assertedRewriteJson = json.getObject(Stores.ASSERTED_REWRITE.toString());
    if (assertedRewriteJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setAssertedRewrite(TelrtRewriteRest.fromJson(assertedRewriteJson.get()));
    }
    PbOptional<JsonObject> destinationRewriteJson =
        json.getObject(Stores.DESTINATION_REWRITE.toString());
    if (destinationRewriteJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setDestinationRewrite(TelrtRewriteRest.fromJson(destinationRewriteJson.get()));
    }
    PbOptional<JsonObject> transferrerRewriteJson =
        json.getObject(Stores.TRANSFERRER_REWRITE.toString());
    if (transferrerRewriteJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setTransferrerRewrite(TelrtRewriteRest.fromJson(transferrerRewriteJson.get()));
    }
    PbOptional<JsonObject> elinRewriteJson = json.getObject(Stores.ELIN_REWRITE.toString());
    if (elinRewriteJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setElinRewrite(TelrtRewriteRest.fromJson(elinRewriteJson.get()));
    }
    PbOptional<JsonObject> failoverStatusMatchJson =
        json.getObject(Stores.FAILOVER_MATCH.toString());
    // The failover match uses the status-match converter, not the rewrite converter.
    if (failoverStatusMatchJson.isPresent())
    {
      //noinspection OptionalGetWithoutIsPresent
      builder.setFailoverStatusMatch(
          TelrtRouteStatusMatchRest.fromJson(failoverStatusMatchJson.get()));
    }

    return builder.build();
  }

  /**
   * Maps JSON mode strings onto MnsForwarderMode constants whose names differ from the strings;
   * for example, "BYPASS" yields PASSTHROUGH and "PASSTHROUGH" yields TERMINATE. Matching is exact
   * and case-sensitive. A null wrapper fails the argument check, and an empty one returns empty.
   */
  private static PbOptional<MnsForwarderMode> mnsForwarderModeFromString(
      PbOptional<String> mode)
  {
    PbArguments.checkNotNull(mode, "mode");
    if (!mode.isPresent())
    {
      return PbOptional.empty();
    }
    switch(mode.get())
    {
      case "TRANSCODING":
        return PbOptional.of(MnsForwarderMode.MEDIA);
      case "BYPASS":
        return PbOptional.of(MnsForwarderMode.PASSTHROUGH);
      case "PASSTHROUGH":
        return PbOptional.of(MnsForwarderMode.TERMINATE);
      case "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS":
        return PbOptional.of(MnsForwarderMode.TERMINATE_PASSTHROUGH);
      // Any other string, including lowercase spellings, returns empty rather than throwing, so
      // copyWithJson keeps the base mode without reporting an error.
      default:
        return PbOptional.empty();
    }
  }
}
