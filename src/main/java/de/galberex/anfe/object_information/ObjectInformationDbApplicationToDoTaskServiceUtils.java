/*
 * Works out, for each network security profile and each digital identity and trust entry, which
 * pending trust changes from the loaded object information database would still alter that entry.
 * determineAffectedObjects walks both tables in turn and looks up each entry's linked
 * ObjectInformation by id. It filters the entry on its certificate update processing state and
 * version, then calls checkOptions to cut the information down to the certificate and SAN changes
 * that differ from the entry's current trusted lists. Entries that remain are collected under
 * their record name in one map built per call; the class keeps no state between calls.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.config.config_status.object.DigitalIdentityAndTrustTable;
import de.galberex.anfe.config.config_status.object.NetworkSecurityProfileTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class ObjectInformationDbApplicationToDoTaskServiceUtils {

   /**
    * Returns an empty map when the database has not been loaded, because every entry of both
    * tables then stops at the database check. Entries with no linked object information id, or
    * whose id is not in the information table, are skipped the same way. Profiles are put into the
    * builder before digital identity and trust entries.
    */
   public static CsObjectRecordNameToObjectInformationMap determineAffectedObjects(final NetworkSecurityProfileTable networkSecurityProfles, final DigitalIdentityAndTrustTable digitalIdentityAndTrusts, final ObjectInformationDbWithLoadInformation objectInformationDbWithLoadInformation) {

      PbArguments.checkNotNull(networkSecurityProfles, "networkSecurityProfles");
      PbArguments.checkNotNull(digitalIdentityAndTrusts, "digitalIdentityAndTrusts");
      PbArguments.checkNotNull(objectInformationDbWithLoadInformation, "objectInformationDbWithLoadInformation");

      final CsObjectRecordNameToObjectInformationMap.Builder mapBuilder = CsObjectRecordNameToObjectInformationMap.Builder.newInstance();

      for (final NetworkSecurityProfile networkSecurityProfile : networkSecurityProfles) {

         final NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();

         if (!metaData.getObjectInformationId().isPresent()) {
            continue;
         }

         final PbIdentifier objectInformationId = metaData.getObjectInformationId().get();

         // The database check sits inside the loop, so an absent database makes each iteration
         // skip rather than ending the method early.
         if (!objectInformationDbWithLoadInformation.getDatabase().isPresent()) {
            continue;
         }

         final PbOptional<ObjectInformation> objectInformation = objectInformationDbWithLoadInformation.getDatabase().get().getInformationTable().get(objectInformationId);

         if (!objectInformation.isPresent()) {
            continue;
         }

         // Skip objects whose information has already been processed for this version
         switch (metaData.getCertificateUpdateServiceProcessingState()) {

            // ACTIVE keeps the entry when no version is recorded or the recorded version is at
            // most the information's version. For example, recorded 3 against information version
            // 3 or 4 proceeds, while recorded 5 against version 4 is skipped.
            case ACTIVE:
               if (!metaData.getCertificateUpdateServiceVersion().isPresent()) {
                  break;
               }
               if (metaData.getCertificateUpdateServiceVersion().get().intValue() <= objectInformation.get().getVersion().intValue()) {
                  break;
               }
               continue;

            // TEMPORARILY_INACTIVE compares strictly: recorded 3 is skipped against information
            // version 3 and proceeds only from version 4 upward. An unrecorded version still
            // proceeds.
            case TEMPORARILY_INACTIVE:
               if (!metaData.getCertificateUpdateServiceVersion().isPresent()) {
                  break;
               }
               if (metaData.getCertificateUpdateServiceVersion().get().intValue() < objectInformation.get().getVersion().intValue()) {
                  break;
               }
               continue;

            // INACTIVE entries are never reported, whatever their versions.
            case INACTIVE:
               continue;

            // Any other state value throws UnimplementedEnumError instead of being skipped.
            default:
               throw new UnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
         }

         final NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();

         final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();

         // Only profiles whose set-up is the first alternative of the OneOf and equals
         // SET_UP_BELOW go on. A profile holding a record name in the second alternative is
         // skipped here.
         if (!setUpOrName.isValueV0()) {
            continue;
         }

         if (!setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
            continue;
         }

         // For such profiles the private options hold the trusted certificates and SANs that
         // checkOptions compares against.
         final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();

         final PbOptional<ObjectInformation> adjustedObjectInformation = checkOptions(digitalIdentityAndTrustOptions, objectInformation.get());

         if (!adjustedObjectInformation.isPresent()) {
            continue;
         }

         mapBuilder.put(networkSecurityProfile.getName(), adjustedObjectInformation.get());
      }

      for (final DigitalIdentityAndTrust digitalIdentityAndTrust : digitalIdentityAndTrusts) {

         final DigitalIdentityAndTrustAnynodefeMetaData metaData = digitalIdentityAndTrust.getAnynodefeMetaData();

         if (!metaData.getObjectInformationId().isPresent()) {
            continue;
         }

         final PbIdentifier objectInformationId = metaData.getObjectInformationId().get();

         if (!objectInformationDbWithLoadInformation.getDatabase().isPresent()) {
            continue;
         }

         final PbOptional<ObjectInformation> objectInformation = objectInformationDbWithLoadInformation.getDatabase().get().getInformationTable().get(objectInformationId);

         if (!objectInformation.isPresent()) {
            continue;
         }

         // The state and version filter is the same as the one applied to profiles above.
         switch (metaData.getCertificateUpdateServiceProcessingState()) {

            case ACTIVE:
               if (!metaData.getCertificateUpdateServiceVersion().isPresent()) {
                  break;
               }
               if (metaData.getCertificateUpdateServiceVersion().get().intValue() <= objectInformation.get().getVersion().intValue()) {
                  break;
               }
               continue;

            case TEMPORARILY_INACTIVE:
               if (!metaData.getCertificateUpdateServiceVersion().isPresent()) {
                  break;
               }
               if (metaData.getCertificateUpdateServiceVersion().get().intValue() < objectInformation.get().getVersion().intValue()) {
                  break;
               }
               continue;

            case INACTIVE:
               continue;

            default:
               throw new UnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
         }

         // A digital identity and trust entry carries its options directly and needs no set-up
         // check, unlike a profile.
         final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.getConfig();

         final PbOptional<ObjectInformation> adjustedObjectInformation = checkOptions(digitalIdentityAndTrustOptions, objectInformation.get());

         if (!adjustedObjectInformation.isPresent()) {
            continue;
         }

         mapBuilder.put(digitalIdentityAndTrust.getName(), adjustedObjectInformation.get());
      }

      return mapBuilder.build();
   }

   /**
    * Filters the information's four change lists against the current options. An addition is kept
    * only if its certificate or SAN is not yet trusted, and a removal only if it is. For example,
    * with trusted certificates {A} and additions A and B, only B is kept. Returns empty when
    * nothing is kept; otherwise returns a new ObjectInformation with the same id and version
    * holding only the kept entries.
    */
   private static PbOptional<ObjectInformation> checkOptions(final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions, final ObjectInformation objectInformation) {

      // Set as soon as any of the four loops keeps an entry. It decides between the empty result
      // and a rebuilt information.
      boolean result = false;

      // Each list builder is created lazily on its first kept entry, so a change category with
      // nothing kept is never set on the result.
      ObjectInformationAddCryX509CertificateInfoList.Builder addCertificateInfoListBuilder = null;
      ObjectInformationRemoveCryX509CertificateInfoList.Builder removeCertificateInfoListBuilder = null;

      final CryX509CertificateList currentTrustedCertificates = digitalIdentityAndTrustOptions.getTrustedCertificates();

      for (final ObjectInformationAddCryX509CertificateInfo certificateInfo : objectInformation.getAddTrustedCertificates()) {
         if (!currentTrustedCertificates.contains(certificateInfo.getCertificate())) {
            if (addCertificateInfoListBuilder == null) {
               addCertificateInfoListBuilder = ObjectInformationAddCryX509CertificateInfoList.Builder.newInstance();
            }
            addCertificateInfoListBuilder.add(certificateInfo);
            result = true;
         }
      }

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

      for (final ObjectInformationAddCryX509SanInfo sanInfo : objectInformation.getAddTrustedSans()) {
         if (!currentTrustedSans.contains(sanInfo.getSan())) {
            if (addSanInfoListBuilder == null) {
               addSanInfoListBuilder = ObjectInformationAddCryX509SanInfoList.Builder.newInstance();
            }
            addSanInfoListBuilder.add(sanInfo);
            result = true;
         }
      }

      for (final ObjectInformationRemoveCryX509SanInfo sanInfo : objectInformation.getRemoveTrustedSans()) {
         if (currentTrustedSans.contains(sanInfo.getSan())) {
            if (removeSanInfoListBuilder == null) {
               removeSanInfoListBuilder = ObjectInformationRemoveCryX509SanInfoList.Builder.newInstance();
            }
            removeSanInfoListBuilder.add(sanInfo);
            result = true;
         }
      }

      // A linked information whose changes are all already reflected in the options produces no
      // map entry for the caller.
      if (!result) {
         return PbOptional.empty();
      }

      // The result starts from the source id and version only. Each of the four lists below is set
      // only when its builder was created.
      final ObjectInformation.Builder resultBuilder = ObjectInformation.Builder.newInstance(objectInformation.getId()).setVersion(objectInformation.getVersion());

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
