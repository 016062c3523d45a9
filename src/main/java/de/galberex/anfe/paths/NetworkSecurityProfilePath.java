/*
 * Declares the path to a network security profile, plus a nested path to the digital identity and
 * trust object the profile refers to. The profile's setting holds one of two variants. The
 * sub-path follows it only when it holds the first variant, a record name, and looks that name up
 * among the object table's digital identity and trust entries. Otherwise the path resolves to
 * empty. Relocation rebuilds the sub-path on top of the relocated profile path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkSecurityProfilePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, NetworkSecurityProfile>
{

   @Override
   NetworkSecurityProfilePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   SubDigitalIdentityAndTrustPath<RE, BOE, NetworkSecurityProfile> digitalIdentityAndTrustPath();

   final class DigitalIdentityAndTrustPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubDigitalIdentityAndTrustPathImpl<RE, BOE, NetworkSecurityProfile>
   {

      /**
       * Taken from the address of the option that carries the identity-and-trust name, and used as
       * this sub-path's qualification.
       */
      public static final String QUALIFIER = NetworkSecurityProfileOptions.Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress().toString();

      DigitalIdentityAndTrustPathImpl(NetworkSecurityProfilePath<RE, BOE, ?> parentPath)
      {
         super(parentPath);
      }

      @Override
      public NetworkSecurityProfilePath<RE, BOE, ?> getParentPath()
      {
         // The constructor accepts only a NetworkSecurityProfilePath, and this cast relies on
         // that.
         return (NetworkSecurityProfilePath<RE, BOE, ?>) super.getParentPath();
      }

      @Override
      public PbOptional<DigitalIdentityAndTrust> getElement(ConfigStatusConfiguration configuration)
      {
         // Resolves the name first. When the profile holds the other variant, the lookup receives
         // an empty name.
         return getObjectTable(configuration).digitalIdentityAndTrusts().get(getName(configuration));
      }

      @Override
      public String getQualification()
      {
         return QUALIFIER;
      }

      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
      {
         PbOptional<NetworkSecurityProfile> parentObject = getParentPath().getElement(configuration);
         // Both checks are needed. Without a profile there is nothing to read, and when the
         // setting holds its second variant there is no name to follow. For example, a present
         // profile whose setting holds the second variant gives an empty result.
         if(parentObject.isPresent() && parentObject.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV1())
         {
            // The first variant is a bare record name, so it is wrapped here. This differs from
            // the sub-paths whose getter already returns an optional.
            return PbOptional.of(parentObject.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
         }
         return PbOptional.empty();
      }

      @Override
      public DigitalIdentityAndTrustPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
      {
         // Relocation happens on the parent path, so the rebuilt sub-path reads the setting of the
         // profile at the new base object.
         NetworkSecurityProfilePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
         return new DigitalIdentityAndTrustPathImpl<>(newParentPath);
      }

   }

}
