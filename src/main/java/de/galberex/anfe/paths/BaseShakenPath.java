package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Typesafe access to a {@link Shaken}s contained in {@link ConfigStatusConfiguration}s.
 * 
 * @param <RE> The type of the element the return function leads to.
 * @param <PE> The type of the element the predecessor function leads to.
 * 
 * @see Shaken
 */
public interface BaseShakenPath<RE, PE>
        extends
            ShakenPath<RE, Shaken, PE>,
            BaseObjectChildPath<RE, PE, Shaken> {
    /**
     * Narrows the return type so a relocated path stays a base Shaken path and callers need no
     * cast.
     */
    @Override
    public BaseShakenPath<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);
}
