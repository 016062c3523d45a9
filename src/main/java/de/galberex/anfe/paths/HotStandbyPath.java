/*
 * Declares a path to a hot standby object, with child paths to its master and slave options. The
 * two nested classes read their element from the parent's HotStandby configuration and return
 * empty when the parent object is absent. They relocate by relocating the parent and wrapping it
 * again.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HotStandbyPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, HotStandby> {

	@Override
	HotStandbyPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	HotStandbyMasterOptionsPath<RE, BOE, HotStandby> masterPath();
	HotStandbySlaveOptionsPath<RE, BOE, HotStandby> slavePath();

	/**
	 * Master options path under a hot standby path; its QUALIFIER is the string form of the master
	 * store address in HotStandbyOptions.
	 */
	final class MasterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends HotStandbyMasterOptionsPathImpl<RE, BOE, HotStandby> {

		public static final String QUALIFIER = HotStandbyOptions.Stores.MASTER.getAddress().toString();

		MasterPathImpl(HotStandbyPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		/**
		 * The cast holds because the constructor only accepts a HotStandbyPath.
		 */
		@Override
		public HotStandbyPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<HotStandbyMasterOptions> getElement(ConfigStatusConfiguration configuration) {
			// A missing HotStandby gives empty here; otherwise the result is whatever getMaster
			// returns, which is a PbOptional of its own.
			PbOptional<HotStandby> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getMaster();
			}

			return PbOptional.empty();
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public MasterPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			HotStandbyPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			return new MasterPathImpl<>(newParentPath);
		}
	}

	/**
	 * Mirror of MasterPathImpl for the slave options: it reads getSlave and uses the slave store
	 * address as its QUALIFIER.
	 */
	final class SlavePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends HotStandbySlaveOptionsPathImpl<RE, BOE, HotStandby> {

		public static final String QUALIFIER = HotStandbyOptions.Stores.SLAVE.getAddress().toString();

		SlavePathImpl(HotStandbyPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public HotStandbyPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<HotStandbySlaveOptions> getElement(ConfigStatusConfiguration configuration) {
			PbOptional<HotStandby> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getSlave();
			}

			return PbOptional.empty();
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public SlavePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Only the parent is relocated, and the new child is bound to it.
			HotStandbyPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			return new SlavePathImpl<>(newParentPath);
		}
	}
}
