/*
 * Converts the six condition-creation flags between the config object, JSON and the IPC struct.
 * The Values enum fixes the JSON key for each flag, so toJson and fromJson read and write the same
 * keys. toJson always writes all six booleans. Both readers start from a builder created with
 * newInstance(false) and override only the flags present in the input, so any flag missing there
 * keeps the builder's initial value. The IPC struct is only read here, never written.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.creation_wizard.ConditionsCreationOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxConditionsCreationOptions;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public class ConditionsCreationOptionsRest {
	/**
	 * Each constant holds the JSON key for one flag; changing a key changes both toJson output and
	 * what fromJson recognises. The last key puts "Not" before "System", matching the getter name
	 * rather than the constant name.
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
			return this.name;
		}
	}

	public static JsonObject
	toJson(ConditionsCreationOptions source) {
		// Every flag is written unconditionally, so the result always has exactly six boolean
		// entries, whatever their values.
		JsonObject.Builder jsonBuilder
				= JsonObject.Builder.newInstance();
		jsonBuilder.putBool(Values.IS_MAIN_SYSTEM.getName(),
				source.isCreateIsMainSystemCondition());
		jsonBuilder.putBool(Values.IS_STANDBY_SYSTEM.getName(),
				source.isCreateIsStandbySystemCondition());
		jsonBuilder.putBool(Values.IS_SYSTEM_ACTIVE.getName(),
				source.isCreateIsSystemActiveCondition());
		jsonBuilder.putBool(Values.IS_SYSTEM_NOT_ACTIVE.getName(),
				source.isCreateIsSystemNotActiveCondition());
		jsonBuilder.putBool(Values.IS_SYSTEM_INTENT_TO_BECOME_ACTIVE.getName(),
				source.isCreateIsSystemIntentToBecomeActiveCondition());
		jsonBuilder.putBool(Values.IS_SYSTEM_NOT_INTENT_TO_BECOME_ACTIVE.getName(),
				source.isCreateIsNotSystemIntentToBecomeActiveCondition());
		return jsonBuilder.build();
	}

	public static ConditionsCreationOptions
	fromIpcxStruct(AnfeIpcxConditionsCreationOptions restStruct) {
		// The same starting builder as fromJson, so a struct and a JSON object carrying the same
		// present flags produce the same options.
		final ConditionsCreationOptions.Builder builder =
				ConditionsCreationOptions.Builder.newInstance(false);
		// Each flag is set only when the struct holds it; an empty struct gives the builder's
		// initial options.
		if (restStruct.getCreateIsMainSystemCondition().isPresent()) {
			builder.setCreateIsMainSystemCondition(restStruct.getCreateIsMainSystemCondition().get());
		}
		if (restStruct.getCreateIsStandbySystemCondition().isPresent()) {
			builder.setCreateIsStandbySystemCondition(restStruct.getCreateIsStandbySystemCondition().get());
		}
		if (restStruct.getCreateIsSystemActiveCondition().isPresent()) {
			builder.setCreateIsSystemActiveCondition(restStruct.getCreateIsSystemActiveCondition().get());
		}
		if (restStruct.getCreateIsSystemNotActiveCondition().isPresent()) {
			builder.setCreateIsSystemNotActiveCondition(restStruct.getCreateIsSystemNotActiveCondition().get());
		}
		if (restStruct.getCreateIsSystemIntentToBecomeActiveCondition().isPresent()) {
			builder.setCreateIsSystemIntentToBecomeActiveCondition(restStruct.getCreateIsSystemIntentToBecomeActiveCondition().get());
		}
		if (restStruct.getCreateIsNotSystemIntentToBecomeActiveCondition().isPresent()) {
			builder.setCreateIsNotSystemIntentToBecomeActiveCondition(restStruct.getCreateIsNotSystemIntentToBecomeActiveCondition().get());
		}
		return builder.build();
	}

    /**
     * Keys are looked up by exact name; a missing key leaves that flag at the builder's initial
     * value, and unknown keys are ignored.
     */
    public static ConditionsCreationOptions fromJson(JsonObject source) {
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

        PbOptional<Boolean> isSystemIntentToBecomActive = source.getBool(Values.IS_SYSTEM_INTENT_TO_BECOME_ACTIVE.getName());
        if (isSystemIntentToBecomActive.isPresent()) {
            builder.setCreateIsSystemIntentToBecomeActiveCondition(isSystemIntentToBecomActive.get());
        }

        // The lookup uses the "createIsNotSystemIntentToBecomeActiveCondition" key, the same one
        // toJson writes for this flag.
        PbOptional<Boolean> isSystemNotIntentToBecomActive = source.getBool(Values.IS_SYSTEM_NOT_INTENT_TO_BECOME_ACTIVE.getName());
        if (isSystemNotIntentToBecomActive.isPresent()) {
            builder.setCreateIsNotSystemIntentToBecomeActiveCondition(isSystemNotIntentToBecomActive.get());
        }

        return builder.build();
    }
}
