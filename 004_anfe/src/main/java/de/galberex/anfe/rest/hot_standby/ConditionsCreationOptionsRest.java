/*
 * Converts the six hot-standby condition creation flags between ConditionsCreationOptions and a
 * JSON object. The key names come from the Values enum in both directions, so the output of toJson
 * reads back through fromJson with every flag unchanged.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.creation_wizard.ConditionsCreationOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;

public class ConditionsCreationOptionsRest {

    /**
     * Writes every flag, so the result always holds all six keys, each as a JSON boolean.
     */
    public static PbJsonObject toJson(ConditionsCreationOptions source) {
        PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        builder.putBool(Values.IS_MAIN_SYSTEM.getName(), source.isCreateIsMainSystemCondition());
        builder.putBool(Values.IS_STANDBY_SYSTEM.getName(), source.isCreateIsStandbySystemCondition());
        builder.putBool(Values.IS_SYSTEM_ACTIVE.getName(), source.isCreateIsSystemActiveCondition());
        builder.putBool(Values.IS_SYSTEM_NOT_ACTIVE.getName(), source.isCreateIsSystemNotActiveCondition());
        builder.putBool(Values.IS_SYSTEM_INTENT_TO_BECOME_ACTIVE.getName(), source.isCreateIsSystemIntentToBecomeActiveCondition());
        builder.putBool(Values.IS_SYSTEM_NOT_INTENT_TO_BECOME_ACTIVE.getName(), source.isCreateIsNotSystemIntentToBecomeActiveCondition());
        return builder.build();
    }

    /**
     * Starts from a builder made with newInstance(false) and overrides only the flags whose key
     * getBool finds. A missing key keeps the builder's starting value, so an empty object yields
     * that builder's defaults.
     */
    public static ConditionsCreationOptions fromJson(PbJsonObject source) {
        ConditionsCreationOptions.Builder builder = ConditionsCreationOptions.Builder.newInstance(false);

        PbOptional<Boolean> isMainSystem = source.getBool(Values.IS_MAIN_SYSTEM.getName());
        if (isMainSystem.isPresent()) {
            builder.setCreateIsMainSystemCondition(isMainSystem.get());
        }

        PbOptional<Boolean> isStandbySystem = source.getBool(Values.IS_STANDBY_SYSTEM.getName());
        if (isStandbySystem.isPresent()) {
            builder.setCreateIsStandbySystemCondition(isStandbySystem.get());
        }

        PbOptional<Boolean> isSystemActive = source.getBool(Values.IS_SYSTEM_ACTIVE.getName());
        if (isSystemActive.isPresent()) {
            builder.setCreateIsSystemActiveCondition(isSystemActive.get());
        }

        PbOptional<Boolean> isSystemNotActive = source.getBool(Values.IS_SYSTEM_NOT_ACTIVE.getName());
        if (isSystemNotActive.isPresent()) {
            builder.setCreateIsSystemNotActiveCondition(isSystemNotActive.get());
        }

        // Same pattern for the intent flags; the JSON key of the negated one reads
        // createIsNotSystemIntentToBecomeActiveCondition, matching the options getter, not the
        // enum constant.
        PbOptional<Boolean> isSystemIntentToBecomActive = source.getBool(Values.IS_SYSTEM_INTENT_TO_BECOME_ACTIVE.getName());
        if (isSystemIntentToBecomActive.isPresent()) {
            builder.setCreateIsSystemIntentToBecomeActiveCondition(isSystemIntentToBecomActive.get());
        }

        PbOptional<Boolean> isSystemNotIntentToBecomActive = source.getBool(Values.IS_SYSTEM_NOT_INTENT_TO_BECOME_ACTIVE.getName());
        if (isSystemNotIntentToBecomActive.isPresent()) {
            builder.setCreateIsNotSystemIntentToBecomeActiveCondition(isSystemNotIntentToBecomActive.get());
        }

        return builder.build();
    }

    /**
     * JSON key names shared by toJson and fromJson; renaming one changes the format in both
     * directions and breaks reading older objects with that key.
     */
    public enum Values {
        IS_MAIN_SYSTEM("createIsMainSystemCondition"),
        IS_STANDBY_SYSTEM("createIsStandbySystemCondition"),
        IS_SYSTEM_ACTIVE("createIsSystemActiveCondition"),
        IS_SYSTEM_NOT_ACTIVE("createIsSystemNotActiveCondition"),
        IS_SYSTEM_INTENT_TO_BECOME_ACTIVE("createIsSystemIntentToBecomeActiveCondition"),
        IS_SYSTEM_NOT_INTENT_TO_BECOME_ACTIVE("createIsNotSystemIntentToBecomeActiveCondition");

        private final String name;

        Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
