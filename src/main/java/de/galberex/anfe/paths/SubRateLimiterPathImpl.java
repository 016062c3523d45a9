/*
 * Abstract base for rate limiter sub paths. It binds the sort to RateLimiter.SORT and leaves
 * relocate to concrete subclasses; the remaining behaviour comes from SubObjectChildPathImpl.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubRateLimiterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectChildPathImpl<RE, BOE, PE, RateLimiter>
  implements SubRateLimiterPath<RE, BOE, PE> {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  SubRateLimiterPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, RateLimiter.SORT);
  }

  @Override
  public abstract SubRateLimiterPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                               ConfigStatusConfiguration statusConf);

}
