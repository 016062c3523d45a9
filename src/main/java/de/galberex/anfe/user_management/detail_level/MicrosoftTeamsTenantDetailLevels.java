/*
 * Represents four detail levels (general, object, settings and replication) as an immutable value
 * that only the nested Builder creates, with a round trip through PbStore. The Builder begins with
 * LOW for all four. setGeneral assigns its level to all four fields, so the object, settings and
 * replication setters must follow it to have any effect. store saves each level at the address of
 * its Values constant, and restore reads those addresses back via DetailLevel.fromString, keeping
 * LOW for any entry it cannot use.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MicrosoftTeamsTenantDetailLevels {

	/**
	 * Created from an untouched Builder, so all four levels are LOW; getDefaultInstance returns it
	 * and isDefault compares with it.
	 */
	private static final MicrosoftTeamsTenantDetailLevels DEFAULT_INSTANCE = new MicrosoftTeamsTenantDetailLevels( Builder.newInstance() );

	public static MicrosoftTeamsTenantDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Levels whose entries are missing, or not accepted by DetailLevel.fromString, stay at LOW.
	 */
	public static MicrosoftTeamsTenantDetailLevels restore( PbStore store ) {
		return Builder.restore( store ).build();
	}

	/**
	 * Builder.setGeneral writes this level into the three other fields too; all four are non-null
	 * because every Builder setter rejects null, as hashCode and equals assume.
	 */
	private final de.galberex.anfe.user_management.detail_level.DetailLevel general;

	private final de.galberex.anfe.user_management.detail_level.DetailLevel object;

	private final de.galberex.anfe.user_management.detail_level.DetailLevel settings;

	private final de.galberex.anfe.user_management.detail_level.DetailLevel replication;

	/**
	 * Hash cached on first computation, with 0 meaning not yet computed, so a hash that is really
	 * 0 is recomputed every time.
	 */
	private int hash;

	private MicrosoftTeamsTenantDetailLevels( Builder builder ) {
		super();

		PbArguments.checkNotNull( builder, "builder" );

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
	}

	public de.galberex.anfe.user_management.detail_level.DetailLevel getGeneral() {
		return general;
	}

	public de.galberex.anfe.user_management.detail_level.DetailLevel getObject() {
		return object;
	}

	public de.galberex.anfe.user_management.detail_level.DetailLevel getSettings() {
		return settings;
	}

	public de.galberex.anfe.user_management.detail_level.DetailLevel getReplication() {
		return replication;
	}

	/**
	 * True only when every level is LOW, matching the default instance.
	 */
	public boolean isDefault() {
		return equals( DEFAULT_INSTANCE );
	}

	/**
	 * Each level is written at its Values address, the same address Builder.restore reads it from.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue( Values.GENERAL.getAddress(), general );
		storeBuilder.setValue( Values.OBJECT.getAddress(), object );
		storeBuilder.setValue( Values.SETTINGS.getAddress(), settings );
		storeBuilder.setValue( Values.REPLICATION.getAddress(), replication );
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf( this );
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if ( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + replication.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( !(obj instanceof MicrosoftTeamsTenantDetailLevels) ) {
			return false;
		}
		MicrosoftTeamsTenantDetailLevels other = (MicrosoftTeamsTenantDetailLevels) obj;
		// Shortcut: if both sides already cached a hash and the hashes differ, the values cannot
		// be equal.
		if ( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) ) {
			return false;
		}
		if ( !general.equals( other.general ) ) {
			return false;
		}
		if ( !object.equals( other.object ) ) {
			return false;
		}
		if ( !settings.equals( other.settings ) ) {
			return false;
		}
		if ( !replication.equals( other.replication ) ) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable collection of the four levels; each build() call produces a new immutable instance
	 * from them.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf( MicrosoftTeamsTenantDetailLevels source ) {
			return new Builder( source );
		}

		public static Builder restore( PbStore store ) {
			PbArguments.checkNotNull( store, "store" );

			Builder builder = newInstance();

			// Order matters: setGeneral also overwrites object, settings and replication, so it
			// runs first and the specific entries that follow replace the value it cascaded. For
			// example, a store with only general and settings entries yields object and
			// replication at the stored general level and settings at its own stored level.
			PbOptional<DetailLevel> general = DetailLevel.fromString( store.getValue( Values.GENERAL.getAddress() ) );
			if ( general.isPresent() ) {
				builder.setGeneral( general.get() );
			}

			PbOptional<DetailLevel> object = DetailLevel.fromString( store.getValue( Values.OBJECT.getAddress() ) );
			if ( object.isPresent() ) {
				builder.setObject( object.get() );
			}

			PbOptional<DetailLevel> settings = DetailLevel.fromString( store.getValue( Values.SETTINGS.getAddress() ) );
			if ( settings.isPresent() ) {
				builder.setSettings( settings.get() );
			}

			PbOptional<DetailLevel> replication = DetailLevel.fromString( store.getValue( Values.REPLICATION.getAddress() ) );
			if ( replication.isPresent() ) {
				builder.setReplication( replication.get() );
			}

			return builder;
		}

		private DetailLevel general;

		private DetailLevel object;

		private DetailLevel settings;

		private DetailLevel replication;

		private Builder() {
			super();

			general = DetailLevel.LOW;
			object = DetailLevel.LOW;
			settings = DetailLevel.LOW;
			replication = DetailLevel.LOW;
		}

		private Builder( MicrosoftTeamsTenantDetailLevels source ) {
			super();

			PbArguments.checkNotNull( source, "source" );

			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return general;
		}

		/**
		 * Overwrites object, settings and replication with the same level, discarding earlier
		 * choices there, so it belongs before the specific setters.
		 */
		public Builder setGeneral( DetailLevel general ) {
			PbArguments.checkNotNull( general, "general" );

			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;

			return this;
		}

		public DetailLevel getObject() {
			return object;
		}

		public Builder setObject( DetailLevel object ) {
			PbArguments.checkNotNull( object, "object" );

			this.object = object;

			return this;
		}

		public DetailLevel getSettings() {
			return settings;
		}

		public Builder setSettings( DetailLevel settings ) {
			PbArguments.checkNotNull( settings, "settings" );

			this.settings = settings;

			return this;
		}

		public DetailLevel getReplication() {
			return replication;
		}

		public Builder setReplication( DetailLevel replication ) {
			PbArguments.checkNotNull( replication, "replication" );

			this.replication = replication;

			return this;
		}

		public MicrosoftTeamsTenantDetailLevels build() {
			return new MicrosoftTeamsTenantDetailLevels( this );
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new value for each call, so hash and equality follow the builder's current
		 * fields and agree with the built instance.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals( Object obj ) {
			if ( obj == this ) {
				return true;
			}
			if ( !(obj instanceof Builder) ) {
				return false;
			}

			Builder other = (Builder) obj;
			return build().equals( other.build() );
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Assigns each level its store address; store writes these keys and restore reads them.
	 */
	private enum Values implements PbStoreField {
		GENERAL( "general" ),
		OBJECT( "object" ),
		SETTINGS( "settings" ),
		REPLICATION( "replication" );

		private final PbStoreAddress address;

		private Values( String address ) {
			PbArguments.checkNotNull( address, "address" );

			this.address = PbStoreAddress.newInstance( address );
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
