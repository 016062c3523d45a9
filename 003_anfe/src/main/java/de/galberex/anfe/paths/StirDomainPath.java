package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.stir_domain.StirDomainOptions;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Path expression for a STIR domain
 *
 * @param <RE>  the type of the expression root
 * @param <BOE> the type of the base of the element of the expression
 * @param <PE>  the type of the parent element of the expression
 */
public interface StirDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends ObjectChildPath<RE, BOE, PE, StirDomain> {

  /**
   * The STIR is reached through the domain's configured STIR name, not through a direct child
   * position.
   */
  SubStirPath<RE, BOE, StirDomain> stirPath();

  /**
   * Narrowed so a relocated domain path still offers stirPath().
   */
  @Override
  StirDomainPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  /**
   * Implementation of a sub stir path element for a {@code StirDomain}.
   *
   * @param <RE>  the type of the root element of the path expression
   * @param <BOE> the base type of the elements
   *
   * @see StirDomain
   * @see Stir
   */
  final class StirPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStirPathImpl<RE, BOE, StirDomain> {

    /**
     * The qualifier for a stir path of a stir domain.
     */
    public static final String QUALIFIER = StirDomainOptions.Values.STIR_NAME.getAddress().toString();


    /**
     * Create a new StirPathImpl.
     *
     * @param parentPath the parent path for the element represented by this path
     */
    StirPathImpl(StirDomainPath<RE, BOE, ?> parentPath) {
      // The parent must be a StirDomainPath; getParentPath relies on that to cast back.
      super(parentPath);
    }


    @Override
    public StirDomainPath<RE, BOE, ?> getParentPath() {
      // Safe cast in practice because the only constructor accepts a StirDomainPath.
      return (StirDomainPath<RE, BOE, ?>) super.getParentPath();
    }


    @Override
    public PbOptional<Stir> getElement(ConfigStatusConfiguration configuration) {
      // An empty name from getName is passed on to the table lookup, which then decides the result
      // for a missing domain.
      return getObjectTable(configuration).stirs().get(getName(configuration));
    }


    @Override
    public String getQualification() {
      // The qualifier is the address of the STIR name option of a domain, so it names the field
      // the reference comes from.
      return QUALIFIER;
    }


    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // Resolves the domain first; the STIR name lives in its configuration.
      final PbOptional<StirDomain> parentObject = getParentPath().getElement(configuration);
      if(parentObject.isPresent()) {
        return parentObject.get().getConfig().getStirName();
      }
      else {
        // A missing domain yields no name rather than an error.
        return PbOptional.empty();
      }
    }


    @Override
    public StirPathImpl<RE, BOE> relocate(
      CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration) {
      // Relocates the parent and rebuilds, since this element holds no name of its own; the STIR
      // follows the relocated domain.
      final StirDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new StirPathImpl<>(newParentPath);
    }

  }


}
