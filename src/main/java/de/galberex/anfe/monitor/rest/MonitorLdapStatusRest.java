/*
 * Maps one MonitorLdapStatus to a JSON object and back, with key names held in the public Values
 * enum. toJson writes the connection details, timestamps formatted through DateTimeIsoFormat, the
 * cache and search counters, and eight query delay and duration figures. copyWithJson reads back
 * only the connection details, timestamps and counters, laying each present and parsable key over
 * a copy of the given status. fromJson does the same over the default instance.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorLdapStatus;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anynodemon.status.LdapEncryptionType;
import de.galberex.anynodemon.status.LdapState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.tcp.TcpPort;

public final class MonitorLdapStatusRest {

	private MonitorLdapStatusRest(){}
	
	public static JsonObject toJson(MonitorLdapStatus status){
		return toJson(status, DateTimeIsoFormat.getDefault());
	}
	
	/**
	 * Unsigned values and the port are written as plain int or long. The optional fields (port,
	 * encryption and both timestamps) are left out when absent rather than written as null.
	 */
	public static JsonObject toJson(MonitorLdapStatus status, DateTimeIsoFormat iso){
		PbArguments.checkNotNull(status, "status");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// The status comment goes under the NAME key, whose JSON spelling is "displayName".
		builder.putString(Values.NAME.toString(), status.getComment());
		// The state is written through its toString, and copyWithJson parses it back with
		// LdapState.fromString.
		builder.putString(Values.STATE.toString(), status.getState().toString());
		builder.putString(Values.HOSTNAME.toString(), status.getHostname());
		PbOptional<TcpPort> port = status.getHostPort();
		if(port.isPresent()){
			builder.putInt(Values.PORT.toString(), port.get().intValue());
		}
		builder.putString(Values.USERNAME.toString(), status.getUsername());
		PbOptional<LdapEncryptionType> encryption = status.getEncryptionType();
		if(encryption.isPresent()){
			builder.putString(Values.ENCRYPTION.toString(), encryption.get().toString());
		}
		PbOptional<DateTime> establishTime = status.getEstablishTime();
		if(establishTime.isPresent()){
			// Times are rendered with the caller's format iso, so their string form depends on
			// that argument.
			builder.putString(Values.ESTABLISH_TIME.toString(), DateTimeIsoFormat.dateToString(establishTime.get(), iso));
		}
		PbOptional<DateTime> lastSearchTime = status.getLastSearchTime();
		if(lastSearchTime.isPresent()){
			builder.putString(Values.LAST_SEARCH_TIME.toString(), DateTimeIsoFormat.dateToString(lastSearchTime.get(), iso));
		}
		builder.putInt(Values.CACHED_ITEMS.toString(), status.getCachedItems().intValue());
		builder.putLong(Values.SEARCH_COUNT.toString(), status.getSearchCount().longValue());

		// These eight figures are written on every call, but copyWithJson does not read them, so
		// they are never restored from JSON.
		builder.putInt(Values.QUERY_DELAY_WARNINGS.toString(), status.getExecutionDelayWarning().intValue());
		builder.putInt(Values.QUERY_DELAY_CRITICAL.toString(), status.getExecutionDelayCritical().intValue());
		builder.putInt(Values.QUERY_DURATION_WARNINGS.toString(), status.getExecutionTimeWarning().intValue());
		builder.putInt(Values.QUERY_DURATION_CRITICAL.toString(), status.getExecutionTimeCritical().intValue());
		builder.putInt(Values.QUERY_DELAY_AVG.toString(), status.getExecutionDelayAverage().intValue());
		builder.putInt(Values.QUERY_DELAY_PEAK.toString(), status.getExecutionDelayPeak().intValue());
		builder.putInt(Values.QUERY_DURATION_AVG.toString(), status.getExecutionTimeAverage().intValue());
		builder.putInt(Values.QUERY_DURATION_PEAK.toString(), status.getExecutionTimePeak().intValue());
		
		return builder.build();
	}
	
	public static MonitorLdapStatus fromJson(JsonObject object){
		return copyWithJson(MonitorLdapStatus.getDefaultInstance(), object);
	}
	
	/**
	 * Each key overwrites its field only when it is present and parses; absent keys keep the
	 * values of source. For example, {"hostname":"ldap1"} changes only the hostname of source.
	 */
	public static MonitorLdapStatus copyWithJson(MonitorLdapStatus source, JsonObject object){
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		MonitorLdapStatus.Builder builder = source.newBuilder();
		PbOptional<String> name = object.getString(Values.NAME.toString());
		if(name.isPresent()){
			builder.setComment(name.get());
		}
		PbOptional<LdapState> state = LdapState.fromString(object.getString(Values.STATE.toString()));
		if(state.isPresent()){
			builder.setState(state.get());
		}
		PbOptional<String> hostname = object.getString(Values.HOSTNAME.toString());
		if(hostname.isPresent()){
			builder.setHostname(hostname.get());
		}
		// The port, encryption type and both timestamps are handed to the builder as PbOptional
		// values, not unwrapped.
		PbOptional<TcpPort> hostPort = TcpPort.fromInt(object.getInt(Values.PORT.toString()));
		if(hostPort.isPresent()){
			builder.setHostPort(hostPort);
		}
		PbOptional<String> username = object.getString(Values.USERNAME.toString());
		if(username.isPresent()){
			builder.setUsername(username.get());
		}
		PbOptional<LdapEncryptionType> encryptionType = LdapEncryptionType.fromString(object.getString(Values.ENCRYPTION.toString()));
		if(encryptionType.isPresent()){
			builder.setEncryptionType(encryptionType);
		}
		// Timestamps are parsed with DateTimeIsoFormat.dateFromString, which takes no format
		// argument, unlike the toJson path.
		PbOptional<DateTime> establishTime = DateTimeIsoFormat.dateFromString(object.getString(Values.ESTABLISH_TIME.toString()));
		if(establishTime.isPresent()){
			builder.setEstablishTime(establishTime);
		}
		PbOptional<DateTime> lastSearchTime = DateTimeIsoFormat.dateFromString(object.getString(Values.LAST_SEARCH_TIME.toString()));
		if(lastSearchTime.isPresent()){
			builder.setLastSearchTime(lastSearchTime);
		}
		PbOptional<PbIntUnsigned> cachedItems = PbIntUnsigned.fromInt(object.getInt(Values.CACHED_ITEMS.toString()));
		if(cachedItems.isPresent()){
			builder.setCachedItems(cachedItems.get());
		}
		PbOptional<PbLongUnsigned> searchCount = PbLongUnsigned.fromLong(object.getLong(Values.SEARCH_COUNT.toString()));
		if(searchCount.isPresent()){
			builder.setSearchCount(searchCount.get());
		}
		return builder.build();
	}
	
	/**
	 * Public, unlike the Values enums of the sibling classes, so code outside this class can name
	 * these keys. Constant and key names differ in places; for example, QUERY_DELAY_CRITICAL is
	 * "queryDelayCriticalWarning".
	 */
	public static enum Values {
		NAME("displayName"),
		NAME_INTERNAL("nameInternal"),
		STATE("state"),
		HOSTNAME("hostname"),
		PORT("port"),
		USERNAME("username"),
		ENCRYPTION("encryption"),
		ESTABLISH_TIME("establishTime"),
		LAST_SEARCH_TIME("lastSearchTime"),
		CACHED_ITEMS("cachedItems"),
		SEARCH_COUNT("searchCount"),
		RESULT("result"),
		MAX_RECONNECT_INTERVAL("maxReconnectInterval"),
		MAX_CACHE_DURATION("maxCacheDuration"),
		PAGE_SIZE("pageSize"),
		QUERY_DELAY_WARNINGS("queryDelayWarnings"),
		QUERY_DELAY_CRITICAL("queryDelayCriticalWarning"),
		QUERY_DURATION_WARNINGS("queryDurationWarnings"),
		QUERY_DURATION_CRITICAL("queryDurationCriticalWarning"),
		QUERY_DELAY_AVG("queryDelayAverage"),
		QUERY_DELAY_PEAK("queryDelayPeak"),
		QUERY_DURATION_AVG("queryDurationAverage"),
		QUERY_DURATION_PEAK("queryDurationPeak");
		private final String name;
		private Values(String name){
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@java.lang.Override
		public String toString() {
			return this.name;
		}
	}
}
