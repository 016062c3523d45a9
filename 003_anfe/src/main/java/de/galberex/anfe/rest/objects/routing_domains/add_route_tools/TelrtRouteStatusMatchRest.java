/*
 * Converts a route status match between the domain object, the interprocess struct and a JSON
 * object, in both directions. Each form carries an optional SIP status code set as its string
 * form, plus the set of non-success telephony statuses as a list. The two private enums supply the
 * JSON keys. Both outgoing conversions always write a status list, even an empty one, while both
 * incoming ones set the status set only when a list is present and skip entries that cannot be
 * mapped.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRouteStatusMatch;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.route.TelrtRouteStatusMatch;

public class TelrtRouteStatusMatchRest {
  /**
   * Holds the JSON key for the SIP status codes string; toString returns that key.
   */
  private enum Values {
    SIP_STATUS_CODES("sipStatusCodes");
    Values(String name) {
      this.name = name;
    }

    final String name;

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Holds the JSON key for the status array, built the same way as Values.
   */
  private enum Stores {
    TEL_STATUS_LIST("telStatusList");
    Stores(String name) {
      this.name = name;
    }

    final String name;

    @Override
    public String toString() {
      return name;
    }
  }

  public static AnfeIpcxTelrtRouteStatusMatch toIpcxStruct(TelrtRouteStatusMatch source) {
    PbArguments.checkNotNull(source, "source");
    AnfeIpcxTelrtRouteStatusMatch.Builder builder = AnfeIpcxTelrtRouteStatusMatch.Builder.newInstance();
    // Absent SIP codes leave the builder field unset instead of writing an empty string.
    if (source.getSipStatusCodes().isPresent()) {
      builder.setSipStatusCodes(source.getSipStatusCodes().get().toString());
    }
    // The status list built here is passed to the main builder alongside the SIP status codes.
    AnfeIpcxTelStatusList.Builder telStatusListBuilder = AnfeIpcxTelStatusList.Builder.newInstance();
    // Only known flags are converted, and the set's iteration order becomes the list order.
    for (TelStatusNoSuccess status : source.getStatusSet().getKnownFlags()) {
      telStatusListBuilder.add(AnfeIpcxTelStatus.fromXzwo(status.asTelStatus()));
    }
    builder.setTelStatusList(telStatusListBuilder.build());
    return builder.build();
  }

  public static PbJsonObject toJson(TelrtRouteStatusMatch object) {
    PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
    if (object.getSipStatusCodes().isPresent()) {
      builder.putString(Values.SIP_STATUS_CODES.toString(), object.getSipStatusCodes().get().toString());
    }
    PbJsonArray.Builder arrayBuilder = PbJsonArray.Builder.newInstance();
    // The index places entries at 0, 1, 2 in iteration order, so two known statuses fill positions
    // 0 and 1.
    int i = 0;
    for (TelStatusNoSuccess status : object.getStatusSet().getKnownFlags()) {
      arrayBuilder.setString(i++, TelStatusRest.telStatusToString(status));
    }
    builder.putArray(Stores.TEL_STATUS_LIST.toString(), arrayBuilder.build());
    return builder.build();
  }

  public static TelrtRouteStatusMatch fromIpcxStruct(AnfeIpcxTelrtRouteStatusMatch source) {
    PbArguments.checkNotNull(source, "source");
    TelrtRouteStatusMatch.Builder builder = TelrtRouteStatusMatch.Builder.newInstance();
    if (source.getSipStatusCodes().isPresent()) {
      builder.setSipStatusCodes(SipsnStatusCodeFrom400To999Set.fromString(source.getSipStatusCodes()));
    }
    if (source.getTelStatusList().isPresent()) {
      // Each addKnownFlags result is reassigned to statusSet, so the set grows from the empty
      // instance only through those returned values.
      PbFlagSet<TelStatusNoSuccess> statusSet = PbFlagSet.getEmptyInstance();
      for (AnfeIpcxTelStatus status : source.getTelStatusList().get()) {
        // A status with no non-success counterpart yields an empty optional and is dropped.
        PbOptional<TelStatusNoSuccess> statusNoSuccess = TelStatusNoSuccess.fromTelStatus(AnfeIpcxTelStatus.toXzwo(status));
        if (statusNoSuccess.isPresent()) {
          statusSet = statusSet.addKnownFlags(statusNoSuccess.get());
        }
      }
      // A present but empty list still sets an empty status set, whereas an absent list leaves the
      // builder untouched.
      builder.setStatusSet(statusSet);
    }
    return builder.build();
  }

  public static TelrtRouteStatusMatch fromJson(PbJsonObject json) {
    TelrtRouteStatusMatch.Builder builder = TelrtRouteStatusMatch.Builder.newInstance();
    // The optional key lookup is passed straight to fromString, and the codes are set only when
    // the result is present.
    PbOptional<SipsnStatusCodeFrom400To999Set> sipStatusCodes = SipsnStatusCodeFrom400To999Set.fromString(json.getString(Values.SIP_STATUS_CODES.toString()));
    if (sipStatusCodes.isPresent()) {
      builder.setSipStatusCodes(sipStatusCodes);
    }
    PbOptional<PbJsonArray> telStatusArray = json.getArray(Stores.TEL_STATUS_LIST.toString());
    if (telStatusArray.isPresent()) {
      PbFlagSet<TelStatusNoSuccess> statusSet = PbFlagSet.getEmptyInstance();
      for (int i = 0; i < telStatusArray.get().size(); i++) {
        // Unrecognised strings are skipped rather than failing the whole conversion.
        PbOptional<TelStatusNoSuccess> status = TelStatusRest.stringToStatus(telStatusArray.get().getString(i));
        if (status.isPresent()) {
          statusSet = statusSet.addKnownFlags(status.get());
        }
      }
      builder.setStatusSet(statusSet);
    }
    return builder.build();
  }
}
