/*
 * Converts a UserConfig to a JSON object holding two nested objects, mainPage and
 * callHistoryExportWizard, by handing them to MainPageOptionsRest and
 * CallHistoryExportWizardOptionsRest. toJson always writes both nested objects and passes the date
 * format only to the call history part. copyWithJson replaces a nested part only when its key
 * holds an object, and fromJson runs it on the default config.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.api.call_history.export.wizard.CallHistoryExportWizardOptions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.MainPageOptions;
import de.galberex.anfe.user_management.UserConfig;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class UserConfigRest {

    public static JsonObject toJson(final UserConfig source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }


    public static JsonObject toJson(final UserConfig source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder obuilder = JsonObject.Builder.newInstance();

        {
            final MainPageOptions mainPage = source.getMainPage();
            final JsonObject object = MainPageOptionsRest.toJson(mainPage);
            obuilder.putObject(Stores.MAIN_PAGE.toString(), object);
        }

        {
            final CallHistoryExportWizardOptions callHistoryExportWizard = source.getCallHistoryExportWizard();
            final JsonObject object = CallHistoryExportWizardOptionsRest.toJson(callHistoryExportWizard, iso);
            obuilder.putObject(Stores.CALL_HISTORY_EXPORT.toString(), object);
        }

        return obuilder.build();
    }


    public static UserConfig fromJson(final JsonObject object) {
        return copyWithJson(UserConfig.getDefaultInstance(), object);
    }


    /**
     * A nested object that is present is parsed with fromJson from that part's default, not merged
     * onto source's current part. Example: a source whose main page has showUnboundSettings true,
     * merged with {"mainPage":{}}, ends with the default main page options. Leaving out mainPage
     * keeps the true value.
     */
    public static UserConfig copyWithJson(final UserConfig source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final UserConfig.Builder builder = source.newBuilder();

        {
            String name = Stores.MAIN_PAGE.toString();
            PbOptional<JsonObject> optional = object.getObject(name);
            if (optional.isPresent()) {
                MainPageOptions value = MainPageOptionsRest.fromJson(optional.get());
                builder.setMainPage(value);
            }
        }

        {
            String name = Stores.CALL_HISTORY_EXPORT.toString();
            PbOptional<JsonObject> optional = object.getObject(name);
            if (optional.isPresent()) {
                CallHistoryExportWizardOptions options
                        = CallHistoryExportWizardOptionsRest.fromJson(optional.get());
                builder.setCallHistoryExportWizard(options);
            }
        }

        return builder.build();
    }


    private UserConfigRest() {
    }


    /**
     * Names of the nested object keys, returned by toString.
     */
    private enum Stores {
        MAIN_PAGE("mainPage"),
        CALL_HISTORY_EXPORT("callHistoryExportWizard");


        private final String name;

        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }


        @Override
        public String toString() {
            return name;
        }
    }
}
