/*
 * Turns one SystemStatus snapshot of licence and session counts into two outgoing forms: a JSON
 * object and an AnfeIpcxDashboardSystemStatus struct. Both static methods read the same nine
 * counts and apply the same rule for the expiry field, so they stay in step only if a field is
 * added or removed in both. Nothing is shared between calls.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe_ipcx.dashboard.license_usage.AnfeIpcxDashboardSystemStatus;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.base.JsonObject;

public class SystemStatusRest {
	
	/**
	 * Each count is unboxed with intValue and stored under the key string from Values, so
	 * REC_SESSIONS_IN_USE writes "recordingSessionsInUse", not the constant's own name.
	 */
	public static JsonObject toJson(SystemStatus systemStatus) {
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		
		builder.putInt(Values.LICENSES_INSTALLED.toString(), systemStatus.getLicensesInstalled().intValue());
		builder.putInt(Values.SESSIONS_IN_USE.toString(), systemStatus.getSessionsInUse().intValue());
		builder.putInt(Values.SESSIONS_INSTALLED.toString(), systemStatus.getSessionsLicensed().intValue());
		builder.putInt(Values.REC_SESSIONS_IN_USE.toString(), systemStatus.getRecSessionsInUse().intValue());
		builder.putInt(Values.REC_SESSIONS_INSTALLED.toString(), systemStatus.getRecSessionsLicensed().intValue());
		builder.putInt(Values.TEL_TEAMS_SITE_SESSIONS_IN_USE.toString(), systemStatus.getTelteamsSiteSessionsInUse().intValue());
		builder.putInt(Values.TEL_TEAMS_SITE_SESSIONS_INSTALLED.toString(), systemStatus.getTelteamsSiteSessionsLicensed().intValue());
		builder.putInt(Values.WEBRTC_CLIENT_SESSIONS_IN_USE.toString(), systemStatus.getWebrtcClientsInUse().intValue());
		builder.putInt(Values.WEBRTC_CLIENT_SESSIONS_INSTALLED.toString(), systemStatus.getWebrtcClientsLicensed().intValue());
		
		// The expiry key is written only when at least one limited licence exists; with a limited
		// count of 0 the JSON has no nextExpiresInDays key at all, rather than a 0.
		if (systemStatus.getLicensesLimited().intValue() > 0) {
			builder.putInt(Values.NEXT_EXPIRES_IN.toString(), systemStatus.getLicenseExpiresDays().intValue());
		}
		
		return builder.build();
	}
	
	/**
	 * Same field selection as toJson, but the getter results go to the struct builder as they are,
	 * without the intValue step.
	 */
	public static AnfeIpcxDashboardSystemStatus toIpcxStruct(SystemStatus systemStatus) {
		AnfeIpcxDashboardSystemStatus.Builder builder = AnfeIpcxDashboardSystemStatus.Builder.newInstance();
		
		builder.setLicensesInstalled(systemStatus.getLicensesInstalled());
		builder.setSessionsInUse(systemStatus.getSessionsInUse());
		builder.setSessionsInstalled(systemStatus.getSessionsLicensed());
		builder.setRecordingSessionsInUse(systemStatus.getRecSessionsInUse());
		builder.setRecordingSessionsInstalled(systemStatus.getRecSessionsLicensed());
		builder.setTeamsLmoSessionsInUse(systemStatus.getTelteamsSiteSessionsInUse());
		builder.setTeamsLmoSessionsInstalled(systemStatus.getTelteamsSiteSessionsLicensed());
		builder.setWebrtcClientSiteSessionsInUse(systemStatus.getWebrtcClientsInUse());
		builder.setWebrtcClientSessionsInstalled(systemStatus.getWebrtcClientsLicensed());
		
		// Same limited-licence check as in toJson, so both forms carry or omit the expiry field
		// together.
		if (systemStatus.getLicensesLimited().intValue() > 0) {
			builder.setNextExpiresInDays(systemStatus.getLicenseExpiresDays());
		}
		
		return builder.build();
	}
	
	/**
	 * toString is overridden to return the JSON key, because the final Enum.name() would return
	 * the constant name instead.
	 */
	private enum Values {
		LICENSES_INSTALLED("licensesInstalled"),
		SESSIONS_IN_USE("sessionsInUse"),
		SESSIONS_INSTALLED("sessionsInstalled"),
		REC_SESSIONS_IN_USE("recordingSessionsInUse"),
		REC_SESSIONS_INSTALLED("recordingSessionsInstalled"),
		TEL_TEAMS_SITE_SESSIONS_IN_USE("teamsLmoSessionsInUse"),
		TEL_TEAMS_SITE_SESSIONS_INSTALLED("teamsLmoSessionsInstalled"),
		WEBRTC_CLIENT_SESSIONS_IN_USE("webrtcClientSiteSessionsInUse"),
		WEBRTC_CLIENT_SESSIONS_INSTALLED("webrtcClientSessionsInstalled"),
		NEXT_EXPIRES_IN("nextExpiresInDays");
		
		private final String name;
		
		Values(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
}
