/*
 * Converts a TelrtRouteStatusMatch to and from two other forms: a JSON object holding a
 * "sipStatusCodes" string and a "telStatusList" array of status names, and the
 * AnfeIpcxTelrtRouteStatusMatch struct. In both forms the SIP codes are carried as the string form
 * of SipsnStatusCodeFrom400To999Set and parsed back with fromString. Status names go through
 * TelStatusRest for JSON and through the tel-status conversions for the struct. On input, unknown
 * statuses are dropped; on output, the status list is always written, even when it is empty.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.route.TelrtRouteStatusMatch;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRouteStatusMatch;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.pb.PbArguments;
import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatusList;

public class TelrtRouteStatusMatchRest {
  /**
   * Keys for scalar JSON members; toString yields the JSON key.
   */
  private static enum Values {
    SIP_STATUS_CODES("sipStatusCodes");

    private final String name;

    private Values(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Keys for array JSON members; toString yields the JSON key.
   */
  private static enum Stores {
    TEL_STATUS_LIST("telStatusList");

    private final String name;

    private Stores(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
    
  /**
   * Dereferences object directly, so a null argument fails with NullPointerException.
   */
  public static JsonObject toJson(final TelrtRouteStatusMatch object) {
    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    if(object.getSipStatusCodes().isPresent())
      builder.putString(Values.SIP_STATUS_CODES.toString(), object.getSipStatusCodes().get().toString());

    final JsonArray.Builder telStatusListBuilder = JsonArray.Builder.newInstance();

    // The index starts at 0 and goes up by one per flag, so the array has no gaps. Elements follow
    // whatever order getKnownFlags yields.
    int index = 0;
    for (final TelStatusNoSuccess statusnosuccess : object.getStatusSet().getKnownFlags()) { 
      // A flag with no entry in TelStatusRest's table throws here, so the whole conversion fails.
      telStatusListBuilder.setString(index++, TelStatusRest.telStatusToString(statusnosuccess));
    }

    builder.putArray(Stores.TEL_STATUS_LIST.toString(), telStatusListBuilder.build());

    return builder.build();
  }

  public static TelrtRouteStatusMatch fromJson(final JsonObject json) {
    final TelrtRouteStatusMatch.Builder builder = TelrtRouteStatusMatch.Builder.newInstance();

    // A missing key, or a result from fromString that is not present, leaves the builder's default
    // SIP codes untouched.
    final PbOptional<SipsnStatusCodeFrom400To999Set> sipStatusCodes = SipsnStatusCodeFrom400To999Set.fromString(json.getString(Values.SIP_STATUS_CODES.toString()));
    if(sipStatusCodes.isPresent())
      builder.setSipStatusCodes(sipStatusCodes);

    final PbOptional<JsonArray> telStatusList = json.getArray(Stores.TEL_STATUS_LIST.toString());

    if (telStatusList.isPresent()) {
      // addKnownFlags returns a set, and that returned set is reassigned on each pass, which
      // builds the result up one flag at a time.
      PbFlagSet<TelStatusNoSuccess> statusSet = PbFlagSet.<TelStatusNoSuccess>getEmptyInstance();
      // unknown status names are skipped
      for (int i = 0  ; i < telStatusList.get().size()  ; i++) {
        final PbOptional <TelStatusNoSuccess> status = TelStatusRest.stringToStatus(telStatusList.get().getString(i));
        if (status.isPresent()) {
          statusSet=statusSet.addKnownFlags(status.get());
        }
      }
      // A list that is present but holds only unknown names still sets an empty status set. When
      // the key is absent, the builder's default is kept.
      builder.setStatusSet(statusSet);
    }

    return builder.build();
  }


  /**
   * Maps each struct status to a TelStatusNoSuccess by name, via toXzwo(...).toString() and then
   * fromString. A status whose name matches no TelStatusNoSuccess constant is skipped.
   */
  public static TelrtRouteStatusMatch fromIpcxStruct(AnfeIpcxTelrtRouteStatusMatch source) {
    PbArguments.checkNotNull(source, "source");
    TelrtRouteStatusMatch.Builder builder = TelrtRouteStatusMatch.Builder.newInstance();
    if (source.getSipStatusCodes().isPresent()) {
      // The parsed result is passed on whether or not it is present.
      builder.setSipStatusCodes(SipsnStatusCodeFrom400To999Set.fromString(source.getSipStatusCodes()));
    }
    if (source.getTelStatusList().isPresent()) {
      PbFlagSet<TelStatusNoSuccess> statusSet = PbFlagSet.getEmptyInstance();
      for (AnfeIpcxTelStatus status : source.getTelStatusList().get()) {
        PbOptional<TelStatusNoSuccess> statusNoSuccess = TelStatusNoSuccess.fromString(AnfeIpcxTelStatus.toXzwo(status).toString());
        if (statusNoSuccess.isPresent()) {
          statusSet = statusSet.addKnownFlags(statusNoSuccess.get());
        }
      }
      builder.setStatusSet(statusSet);
    }
    return builder.build();
  }


  /**
   * Converts each flag with asTelStatus and then fromXzwo. The status list is always set on the
   * struct, even when it is empty.
   */
  public static AnfeIpcxTelrtRouteStatusMatch toIpcxStruct(TelrtRouteStatusMatch source) {
    PbArguments.checkNotNull(source, "source");
    AnfeIpcxTelrtRouteStatusMatch.Builder builder = AnfeIpcxTelrtRouteStatusMatch.Builder.newInstance();
    if (source.getSipStatusCodes().isPresent()) {
      builder.setSipStatusCodes(source.getSipStatusCodes().get().toString());
    }
    AnfeIpcxTelStatusList.Builder telStatusListBuilder = AnfeIpcxTelStatusList.Builder.newInstance();
    for (TelStatusNoSuccess status : source.getStatusSet().getKnownFlags()) {
      telStatusListBuilder.add(AnfeIpcxTelStatus.fromXzwo(status.asTelStatus()));
    }
    builder.setTelStatusList(telStatusListBuilder.build());
    return builder.build();
  }
}
