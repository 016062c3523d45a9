/*
 * Lists three database states, each pairing a lowercase display name with a fixed numeric id.
 * toString returns that name, id() returns the id, and both fromString overloads look up a
 * constant through PbIdEnums over values() and return a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.db_directory;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDatabaseState
	implements PbIdEnum {
	
	//
	
	OPENING( "opening", 0L ), //
	OPEN( "open", 1L ), // 
	ERROR( "error", 2L );
	
	//
	
	@Override
	public String toString() {
		
		return name;
		}
	
	@Override
	public long id() {
		
		return id;
		}
	
	//
	
	public static PbOptional< AnfeIpcxDatabaseState > fromString( String value ) {
		
		return PbIdEnums.fromString( value, values() );
		}
	
	public static PbOptional< AnfeIpcxDatabaseState > fromString( PbOptional< String > value ) {
		
		return PbIdEnums.fromString( value, values() );
		}
	
	//
	
	private AnfeIpcxDatabaseState( String name, long id ) {
		
		this.name = name;
		this.id = id;
		}

	//
		
	private final String name;
	/**
	 * The id is set explicitly per constant rather than taken from the ordinal.
	 */
	private final long id;
	}
