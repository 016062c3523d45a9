/*
 * Filters network security profiles and digital identity/trust records down to those whose linked
 * object information entry should still be applied. Each entry is trimmed to the certificate and
 * SAN changes that would really alter the record's current trust lists. determineAffectedObjects
 * walks the profiles first and then the digital identity/trust records, with the same gate for
 * both: a linked object information id, a loaded database holding that id, and a processing state
 * and stored version that let the entry through. checkOptions then trims each survivor's entry and
 * returns one only if some change remains. The results are collected into a single map keyed by
 * record name, and no state is kept between calls.
 */
package de.galberex.anfe.object_information;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.config_status.object.DigitalIdentityAndTrustTable;
import de.galberex.anfe.config.config_status.object.NetworkSecurityProfileTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.cry.x509.CryX509CertificateList;
import de.galberex.cry.x509.CryX509SanList;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOneOf;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnimplementedEnumError;

/**
 * Helper class to decide which database entries have to be applied/removed.
 */
public class ObjectInformationDbApplicationToDoTaskServiceUtils {

	/**
	 * Returns a map containing all object records of digital identities/trust with its object
	 * information for which changes have to be applied
	 */
	public static CsObjectRecordNameToObjectInformationMap determineAffectedObjects(final NetworkSecurityProfileTable networkSecurityProfles,
		final DigitalIdentityAndTrustTable digitalIdentityAndTrusts,
		final ObjectInformationDbWithLoadInformation objectInformationDbWithLoadInformation) {
		// Null arguments are rejected before any record is looked at, so a partly filled map is
		// never returned for them.
		checkNotNull(networkSecurityProfles, "networkSecurityProfles");
		checkNotNull(digitalIdentityAndTrusts, "digitalIdentityAndTrusts");
		checkNotNull(objectInformationDbWithLoadInformation, "objectInformationDbWithLoadInformation");

		final CsObjectRecordNameToObjectInformationMap.Builder mapBuilder = CsObjectRecordNameToObjectInformationMap.Builder.newInstance();

		for (final NetworkSecurityProfile networkSecurityProfile : networkSecurityProfles) {
			final NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();

			// A record with no linked object information id has nothing to apply and is left out
			// of the map.
			if (!metaData.getObjectInformationId().isPresent()) {
				continue;
			}

			final PbIdentifier objectInformationId = metaData.getObjectInformationId().get();

			// This check runs inside the loop, so when no database is loaded every record is
			// skipped and both loops yield an empty map.
			if (!objectInformationDbWithLoadInformation.getDatabase().isPresent()) {
				continue;
			}

			final PbOptional<ObjectInformation> objectInformation = objectInformationDbWithLoadInformation.getDatabase().get().getInformationTable()
				.get(objectInformationId);
			// An id that the loaded table does not contain is skipped rather than treated as an
			// error.
			if (!objectInformation.isPresent()) {
				continue;
			}

			// With stored version 5, ACTIVE lets an entry of version 5 through (5 > 5 is false)
			// but skips version 4. TEMPORARILY_INACTIVE skips version 5 (5 >= 5) and lets version
			// 6 through. Without a stored version, both states let the entry through. INACTIVE
			// always skips, and an unknown state throws, which aborts the whole computation.
			switch (metaData.getCertificateUpdateServiceProcessingState()) {
			case ACTIVE:
				if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
					// skip if the stored version is newer than the object information version
					if (metaData.getCertificateUpdateServiceVersion().get().intValue() > objectInformation.get().getVersion().intValue()) {
						continue;
					}
				}
				break;
			case INACTIVE:
				continue;
			case TEMPORARILY_INACTIVE:
				if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
					// skip unless the object information version is newer than the stored version
					if (metaData.getCertificateUpdateServiceVersion().get().intValue() >= objectInformation.get().getVersion().intValue()) {
						continue;
					}
				}
				break;
			default:
				throw new PbUnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
			}

			final NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();
			final PbOneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();

			// checks if digital identity/trust has options
			if (setUpOrName.isValueV0() && setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
				final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();

				final PbOptional<ObjectInformation> adjustedObjectInformation = checkOptions(digitalIdentityAndTrustOptions, objectInformation.get());
				if (adjustedObjectInformation.isPresent()) {
					// The key is the profile's own name, not the name of any referenced digital
					// identity/trust record.
					mapBuilder.put(networkSecurityProfile.getName(), adjustedObjectInformation.get());
				}
			}
		}

		// Uses the same gating as the profile loop, but every surviving record is compared against
		// its own config with no set-up check.
		for (final DigitalIdentityAndTrust digitalIdentityAndTrust : digitalIdentityAndTrusts) {
			final DigitalIdentityAndTrustAnynodefeMetaData metaData = digitalIdentityAndTrust.getAnynodefeMetaData();

			if (!metaData.getObjectInformationId().isPresent()) {
				continue;
			}

			final PbIdentifier objectInformationId = metaData.getObjectInformationId().get();

			if (!objectInformationDbWithLoadInformation.getDatabase().isPresent()) {
				continue;
			}

			final PbOptional<ObjectInformation> objectInformation = objectInformationDbWithLoadInformation.getDatabase().get().getInformationTable()
				.get(objectInformationId);
			if (!objectInformation.isPresent()) {
				continue;
			}

			switch (metaData.getCertificateUpdateServiceProcessingState()) {
			case ACTIVE:
				if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
					// skip if the stored version is newer than the object information version
					if (metaData.getCertificateUpdateServiceVersion().get().intValue() > objectInformation.get().getVersion().intValue()) {
						continue;
					}
				}
				break;
			case INACTIVE:
				continue;
			case TEMPORARILY_INACTIVE:
				if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
					// skip unless the object information version is newer than the stored version
					if (metaData.getCertificateUpdateServiceVersion().get().intValue() >= objectInformation.get().getVersion().intValue()) {
						continue;
					}
				}
				break;
			default:
				throw new PbUnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
			}

			final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.getConfig();

			final PbOptional<ObjectInformation> adjustedObjectInformation = checkOptions(digitalIdentityAndTrustOptions, objectInformation.get());
			if (adjustedObjectInformation.isPresent()) {
				mapBuilder.put(digitalIdentityAndTrust.getName(), adjustedObjectInformation.get());
			}
		}

		return mapBuilder.build();
	}

	/**
	 * Checks whether the digital identity/trust options match the object information entry, and return the build object
	 * information to be stored into the map
	 */
	private static PbOptional<ObjectInformation> checkOptions(final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions,
		final ObjectInformation objectInformation) {
		// Becomes true as soon as any add or remove survives the filtering below, and decides
		// whether an entry is returned at all.
		boolean result = false;

		// The builders are created lazily, so a kind of change with no surviving items stays null
		// and is never set on the result.
		ObjectInformationAddCryX509CertificateInfoList.Builder addCertificateInfoListBuilder = null;
		ObjectInformationRemoveCryX509CertificateInfoList.Builder removeCertificateInfoListBuilder = null;
		final CryX509CertificateList currentTrustedCertificates = digitalIdentityAndTrustOptions.getTrustedCertificates();
		// An add is kept only if the certificate is not yet trusted. For example, if the entry
		// adds A and B and A is already trusted, only B is kept.
		for (final ObjectInformationAddCryX509CertificateInfo certificateInfo : objectInformation.getAddTrustedCertificates()) {
			if (!currentTrustedCertificates.contains(certificateInfo.getCertificate())) {
				if (addCertificateInfoListBuilder == null) {
					addCertificateInfoListBuilder = ObjectInformationAddCryX509CertificateInfoList.Builder.newInstance();
				}
				addCertificateInfoListBuilder.add(certificateInfo);
				result = true;
			}
		}
		// A removal is kept only if the certificate is currently trusted, since removing an absent
		// one would change nothing.
		for (final ObjectInformationRemoveCryX509CertificateInfo certificateInfo : objectInformation.getRemoveTrustedCertificates()) {
			if (currentTrustedCertificates.contains(certificateInfo.getCertificate())) {
				if (removeCertificateInfoListBuilder == null) {
					removeCertificateInfoListBuilder = ObjectInformationRemoveCryX509CertificateInfoList.Builder.newInstance();
				}
				removeCertificateInfoListBuilder.add(certificateInfo);
				result = true;
			}
		}

		ObjectInformationAddCryX509SanInfoList.Builder addSanInfoListBuilder = null;
		ObjectInformationRemoveCryX509SanInfoList.Builder removeSanInfoListBuilder = null;
		final CryX509SanList currentTrustedSans = digitalIdentityAndTrustOptions.getTrustedSans();
		// SAN additions are filtered the same way as certificates, against the record's trusted
		// SAN list.
		for (final ObjectInformationAddCryX509SanInfo sanInfo : objectInformation.getAddTrustedSans()) {
			if (!currentTrustedSans.contains(sanInfo.getSan())) {
				if (addSanInfoListBuilder == null) {
					addSanInfoListBuilder = ObjectInformationAddCryX509SanInfoList.Builder.newInstance();
				}
				addSanInfoListBuilder.add(sanInfo);
				result = true;
			}
		}
		// A SAN removal survives only if that SAN is currently trusted.
		for (final ObjectInformationRemoveCryX509SanInfo sanInfo : objectInformation.getRemoveTrustedSans()) {
			if (currentTrustedSans.contains(sanInfo.getSan())) {
				if (removeSanInfoListBuilder == null) {
					removeSanInfoListBuilder = ObjectInformationRemoveCryX509SanInfoList.Builder.newInstance();
				}
				removeSanInfoListBuilder.add(sanInfo);
				result = true;
			}
		}

		// With nothing left to change, an empty result tells the caller not to put the record into
		// the map.
		if (result == false) {
			return PbOptional.empty();
		} else {
			// The trimmed entry keeps the original id and version, so it still identifies the same
			// database entry and version.
			final ObjectInformation.Builder resultBuilder = ObjectInformation.Builder.newInstance(objectInformation.getId())
				.setVersion(objectInformation.getVersion());

			// Only the lists that kept at least one item are set. The others are left unset on the
			// builder.
			if (addCertificateInfoListBuilder != null) {
				resultBuilder.setAddTrustedCertificates(addCertificateInfoListBuilder.build());
			}
			if (removeCertificateInfoListBuilder != null) {
				resultBuilder.setRemoveTrustedCertificates(removeCertificateInfoListBuilder.build());
			}
			if (addSanInfoListBuilder != null) {
				resultBuilder.setAddTrustedSans(addSanInfoListBuilder.build());
			}
			if (removeSanInfoListBuilder != null) {
				resultBuilder.setRemoveTrustedSans(removeSanInfoListBuilder.build());
			}

			return PbOptional.of(resultBuilder.build());
		}
	}
}
