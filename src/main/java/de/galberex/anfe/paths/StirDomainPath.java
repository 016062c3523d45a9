/*
 * Path contract for a StirDomain object, plus a nested path that follows the domain's configured
 * stir name to the Stir it references. StirPathImpl first resolves the parent StirDomain and reads
 * its stir name, then looks that name up among the object table's stirs. Relocation moves the
 * parent and rebuilds the child on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.stir_domain.StirDomainOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StirDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, StirDomain> {

	SubStirPath<RE, BOE, StirDomain> stirPath();

	@Override
	StirDomainPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
										 final ConfigStatusConfiguration configuration);

	final class StirPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStirPathImpl<RE, BOE, StirDomain>
	{
		/**
		 * The qualifier is the string form of the stir-name option's address, so this link is
		 * labelled by the option it is read from.
		 */
		public static final String QUALIFIER = StirDomainOptions.Values.STIR_NAME.getAddress().toString();

		StirPathImpl(final StirDomainPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public StirDomainPath<RE, BOE, ?> getParentPath() {
			return (StirDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<Stir> getElement(ConfigStatusConfiguration configuration) {
			// The name is empty when the parent domain is missing, and it is passed to the lookup
			// unchanged.
			return getObjectTable(configuration).stirs().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<StirDomain> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getStirName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public StirPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
											  final ConfigStatusConfiguration configuration) {
			// The parent is relocated first, so the next getName call reads the reference from the
			// relocated domain.
			final StirDomainPath<RE, BOE, ?> newParentPath =
					getParentPath().relocate(baseObjectName, configuration);
			return new StirPathImpl<>(newParentPath);
		}
	}
}
