/*
 * Writes one ConditionStatus as a JSON object whose keys come from the private Values enum.
 * Optional fields are left out when absent.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anynodemon.status.ConditionStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

public final class MonitorConditionStatusRest {

	private MonitorConditionStatusRest(){}
	
	public static JsonElement toJson(ConditionStatus source){
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// The condition comment is written under "displayName" and omitted when absent, so readers
		// of the JSON must treat that key as optional.
		if(source.getConditionComment().isPresent()){
			builder.putString(Values.DISPLAY_NAME.toString(), source.getConditionComment().get());
		}
		// The JSON flag is the inverse of the system flag: a system condition gets userDefined
		// false, and any other condition gets true.
		builder.putBool(Values.USER_DEFINED.toString(), ! source.isConditionSystem());
		builder.putBool(Values.STATE.toString(), source.getConditionValue());
		// Each event id is written only when present, so an object may carry neither id, one of
		// them, or both.
		if(source.getConditionEventIdConditionTrue().isPresent()){
			builder.putInt(Values.EVENT_ID_TRUE.toString(), source.getConditionEventIdConditionTrue().get());
		}
		if(source.getConditionEventIdConditionFalse().isPresent()){
			builder.putInt(Values.EVENT_ID_FALSE.toString(), source.getConditionEventIdConditionFalse().get());
		}
		return builder.build();
	}
	
	private enum Values {
		DISPLAY_NAME("displayName"),
		USER_DEFINED("userDefined"),
		STATE("state"),
		EVENT_ID_TRUE("eventIdTrue"),
		EVENT_ID_FALSE("eventIdFalse");
		
		private final String name;
		
		private Values(String name){
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}
		
		public String toString(){
			return this.name;
		}
		
	}
}
