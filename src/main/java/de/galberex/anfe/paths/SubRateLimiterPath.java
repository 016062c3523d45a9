/*
 * Interface for a rate limiter addressed as a sub path. It merges the rate limiter path, whose
 * parent element is PbOptional<PE>, with the generic sub object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRateLimiterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends RateLimiterPath<RE, BOE, PbOptional<PE>>,
  SubObjectChildPath<RE, BOE, PE, RateLimiter> {

  /**
   * Covariant override that keeps this type after relocation.
   */
  @Override
  SubRateLimiterPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                           ConfigStatusConfiguration statusConf);

}
