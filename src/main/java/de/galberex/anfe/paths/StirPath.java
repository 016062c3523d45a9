/*
 * Path contract for a Stir object, with a nested path that follows the Stir's configured digital
 * identity and trust name to the object it references. DigitalIdentityAndTrustPathImpl resolves
 * the parent Stir, takes its name reference, and looks that name up among the object table's
 * digital identity and trust entries. Relocation moves the parent and rebuilds this node on top of
 * it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir.StirOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StirPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, Stir> {

	@Override
	StirPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
								   final ConfigStatusConfiguration configuration);

	SubDigitalIdentityAndTrustPath<RE, BOE, Stir> digitalIdentityAndTrustPath();

	final class DigitalIdentityAndTrustPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubDigitalIdentityAndTrustPathImpl<RE, BOE, Stir>
	{
		/**
		 * Derived from the address of the option the name is read from, so it labels this link by
		 * that option.
		 */
		public static final String QUALIFIER = StirOptions.Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress().toString();

		DigitalIdentityAndTrustPathImpl(final StirPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public StirPath<RE, BOE, ?> getParentPath() {
			// The narrowing cast relies on the constructor accepting only a StirPath as the
			// parent.
			return (StirPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<DigitalIdentityAndTrust> getElement(ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).digitalIdentityAndTrusts().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			// If the parent Stir is absent there is no reference to follow, so an empty name is
			// returned instead of failing.
			final PbOptional<Stir> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConfig().getDigitalIdentityAndTrustName();
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public DigitalIdentityAndTrustPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
															   final ConfigStatusConfiguration configuration) {
			// The parent is relocated first, so the reference is then read from the relocated
			// Stir.
			final StirPath<RE, BOE, ?> newParentPath =
					getParentPath().relocate(baseObjectName, configuration);
			return new DigitalIdentityAndTrustPathImpl<>(newParentPath);
		}
	}
}
