/*
 * Converts a JSON object into a monitor message-history query request by reading three optional
 * string fields: a system filter, a session filter and a result format. Each field is set on the
 * builder only when present, so absent fields keep the builder's defaults. The private Values enum
 * supplies the JSON key names.
 */
package de.galberex.anfe.rest.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;

public class QueryMessageHistoryRequestDataRest
{

    /**
     * The result format string goes through MessageHistoryMessageFormat.fromString and is set only
     * when that yields a value. Time format and UTC offset are not read here.
     */
    public static AnynodeMonitorQueryMessageHistoryRequestData fromJson(final JsonObject json)
    {
        AnynodeMonitorQueryMessageHistoryRequestData.Builder builder =
                AnynodeMonitorQueryMessageHistoryRequestData.Builder.newInstance();

        PbOptional<String> filterSystemIdentifier =
                json.getString(Values.FILTER_SYSTEM_IDENTIFIER.toString());
        if (filterSystemIdentifier.isPresent())
        {
            builder.setFilterSystemIdentifier(filterSystemIdentifier);
        }

        PbOptional<String> filterSessionIdentifier =
                json.getString(Values.FILTER_SESSION_IDENTIFIER.toString());
        if (filterSessionIdentifier.isPresent())
        {
            builder.setFilterSessionIdentifier(filterSessionIdentifier);
        }

        PbOptional<MessageHistoryMessageFormat> resultFormat =
                MessageHistoryMessageFormat.fromString(json.getString(Values.RESULT_FORMAT.toString()));
        if (resultFormat.isPresent())
        {
            builder.setResultFormat(resultFormat.get().toAnmMonitorMessageHistoryResultFormat());
        }


        return builder.build();
    }

    /**
     * Each constant wraps its JSON key as a PbStoreAddress; toString returns that address's text,
     * which fromJson uses for lookups.
     */
    private enum Values implements PbStoreField
    {
        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
        FILTER_SESSION_IDENTIFIER("filterSessionIdentifier"),
        RESULT_FORMAT("resultFormat");

        private final PbStoreAddress address;

        Values(final String address)
        {
            // Rejects a null key before building the store address.
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

        @Override
        public String toString()
        {
            return this.address.toString();
        }

    }

}
