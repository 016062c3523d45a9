/*
 * Lists four database kinds, each with an uppercase name and a fixed numeric id from 0 to 3.
 * toString returns that name, which matches the constant name, and the fromString overloads
 * resolve a constant through PbIdEnums, returning a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard.db_directory;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDatabaseType
	implements PbIdEnum {
	
	//
	
	SQLITE( "SQLITE", 0L ), //
	MSSQL( "MSSQL", 1L ), //
	MARIASQL( "MARIASQL", 2L ), //
	POSTGRESQL( "POSTGRESQL", 3L );
	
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
	
	public static PbOptional< AnfeIpcxDatabaseType > fromString( String value ) {
		
		return PbIdEnums.fromString( value, values() );
		}
	
	public static PbOptional< AnfeIpcxDatabaseType > fromString( PbOptional< String > value ) {
		
		return PbIdEnums.fromString( value, values() );
		}
	
	//
	
	private AnfeIpcxDatabaseType( String name, long id ) {
		
		this.name = name;
		this.id = id;
		}

	//
		
	private final String name;
	/**
	 * The id is fixed in each constant's declaration, so reordering the constants leaves id()
	 * unchanged.
	 */
	private final long id;
	}
