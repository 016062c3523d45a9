package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir.StirOptions;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Path expression for a STIR
 *
 * @param <RE>  the type of the expression root
 * @param <BOE> the type of the base of the element of the expression
 * @param <PE>  the type of the parent element of the expression
 */
public interface StirPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends ObjectChildPath<RE, BOE, PE, Stir> {

  /**
   * Narrowed so relocation keeps access to digitalIdentityAndTrustPath().
   */
  @Override
  StirPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);


  /**
   * The digital identity and trust object is reached via the name stored in the STIR's
   * configuration.
   */
  SubDigitalIdentityAndTrustPath<RE, BOE, Stir> digitalIdentityAndTrustPath();


  /**
   * Implementation of a sub digital identity and trust path element for a {@code Stir}.
   *
   * @param <RE>  the type of the root element of the path expression
   * @param <BOE> the base type of the elements
   *
   * @see Stir
   * @see DigitalIdentityAndTrust
   */
  final class DigitalIdentityAndTrustPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubDigitalIdentityAndTrustPathImpl<RE, BOE, Stir> {

    /**
     * The qualifier for a digital identity and trust path of a stir.
     */
    public static final String QUALIFIER = StirOptions.Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress().toString();


    /**
     * Create a new DigitalIdentityAndTrustPathImpl.
     *
     * @param parentPath the parent path for the element represented by this path
     */
    DigitalIdentityAndTrustPathImpl(StirPath<RE, BOE, ?> parentPath) {
      // The parent must be a StirPath; getParentPath casts back to it.
      super(parentPath);
    }


    @Override
    public StirPath<RE, BOE, ?> getParentPath() {
      // Holds because the constructor accepts only a StirPath.
      return (StirPath<RE, BOE, ?>) super.getParentPath();
    }


    @Override
    public PbOptional<DigitalIdentityAndTrust> getElement(ConfigStatusConfiguration configuration) {
      // An empty name is forwarded to the table lookup, so a missing STIR leads to a lookup with
      // no name.
      return getObjectTable(configuration).digitalIdentityAndTrusts().get(getName(configuration));
    }


    @Override
    public String getQualification() {
      // The qualifier is the address of the STIR option holding the referenced name.
      return QUALIFIER;
    }


    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // Resolves the STIR first, since the reference is part of its configuration.
      final PbOptional<Stir> parentObject = getParentPath().getElement(configuration);
      if(parentObject.isPresent()) {
        return parentObject.get().getConfig().getDigitalIdentityAndTrustName();
      }
      else {
        // No STIR means no name, not an exception.
        return PbOptional.empty();
      }
    }


    @Override
    public DigitalIdentityAndTrustPathImpl<RE, BOE> relocate(
      CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      // Relocates the owning STIR and rebuilds this element on it; no state of its own is kept.
      final StirPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new DigitalIdentityAndTrustPathImpl<>(newParentPath);
    }

  }


}
