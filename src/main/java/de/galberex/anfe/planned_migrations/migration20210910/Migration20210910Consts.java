package de.galberex.anfe.planned_migrations.migration20210910;

import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Constants that are needed by the migration 20210910.
 */
public final class Migration20210910Consts {

	/*
	 * Object names that are used by the static objects AN_STANDBY_MASTER and
	 * AN_STANDBY_SLAVE.
	 */
	public static final CsObjectRecordName LEGACY_AN_STANDBY_SLAVE =
			CsObjectRecordName
					.newInstance("963e8063-252b-4e2f-b011-16f3e5bf311d");
	/**
	 * Fixed names under which the static objects appear in every configuration; the migration
	 * finds and removes them by these names.
	 */
	public static final CsObjectRecordName LEGACY_AN_STANDBY_MASTER =
			CsObjectRecordName
					.newInstance("bc2a7b7a-11f6-4682-8eee-47ad20d89553");

	/*
	 * Object names that are used by the static conditions for indicating if a
	 * system is up and active or if it is in Standby mode.
	 */
	public static final CsObjectRecordName LEGACY_IS_SYSTEM_ACTIVE_CONDITION =
			CsObjectRecordName
					.newInstance("dcd393b7-1056-425f-a127-c09306fffb8b");
	/**
	 * The four condition names are looked up both to test for references and to remove them when
	 * unused.
	 */
	public static final CsObjectRecordName LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION =
			CsObjectRecordName
					.newInstance("42121cdc-bf69-4172-9d8a-bba8c2e5a5da");
	public static final CsObjectRecordName LEGACY_IS_PRIMARY_SYSTEM_CONDITION =
			CsObjectRecordName
					.newInstance("ed8ceae7-0247-4a67-9a19-7d770b80c5c2");
	public static final CsObjectRecordName LEGACY_IS_REPLICA_SYSTEM_CONDITION =
			CsObjectRecordName
					.newInstance("e609be02-c718-463f-ba6b-08390b92bb63");

	/* This UUID is used to identify generated objects. */
	public static final String GENERATOR_UUID =
			"6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691";

	/**
	 * Prevents instances of this class, which holds only constants.
	 */
	private Migration20210910Consts() {
		/* Prevent objects of this pure static class from being created. */
	}
}
