/*
 * Lists the session-count caps a filter can apply. Each cap has a string label, which toString
 * returns, and a numeric id from 0 to 5. Both fromString overloads hand the raw or optional text,
 * plus every constant, to IdEnums for lookup.
 */
package de.galberex.anfe.monitor.active_sessions;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

public enum MonitorActiveSessionLimit implements IdEnum {
	
	/**
	 * MonitorActiveSessionsFilter.apply turns NONE into an empty list and UNLIMITED into the whole
	 * source list.
	 */
	NONE("ACTIVE_SESSION_COUNT_NONE", 0),
	
	COUNT_10("ACTIVE_SESSION_COUNT_10", 1),
	
	COUNT_25("ACTIVE_SESSION_COUNT_25", 2),
	
	COUNT_50("ACTIVE_SESSION_COUNT_50", 3),
	
	COUNT_100("ACTIVE_SESSION_COUNT_100", 4),
	
	UNLIMITED("ACTIVE_SESSION_COUNT_UNLIMITED", 5);
	
	private final String name;
	private final long   id;
	
	
	MonitorActiveSessionLimit(String name, long id) {
		this.name = name;
		this.id = id;
	}
	
	
	@Override
	public String toString() {
		return name;
	}
	
	
	public long id() {
		return id;
	}
	
	
	public static Optional<MonitorActiveSessionLimit> fromString(String value) {
		return IdEnums.fromString(value, values());
	}
	
	
	public static Optional<MonitorActiveSessionLimit> fromString(Optional<String> value) {
		return IdEnums.fromString(value, values());
	}
}
