package de.galberex.xzwo.media.process;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * Each constant has a wire name that toString returns and fromString parses, and a numeric id
 * exposed through PbIdEnum.
 */
public enum MediaProcessSilenceFlag implements PbIdEnum {
    
    /**
     * Silence frames of the specified RMS noise level are generated.
     */
    
    GENERATE_SILENCE("MEDIA_PROCESS_SILENCE_FLAG_GENERATE_SILENCE", 1L),
    
    /**
     * Continuous white noise is generated.
     */
    
    GENERATE_NOISE("MEDIA_PROCESS_SILENCE_FLAG_GENERATE_NOISE", 2L),
    
    /**
     * Silence events are generated. Implies {@code GENERATE_NOISE}.
     */
    
    GENERATE_EVENT("MEDIA_PROCESS_SILENCE_FLAG_GENERATE_EVENT", 4L);
    
    /**
     * This shadows Enum.name() only inside this class. toString returns this prefixed form, not
     * the constant's Java name.
     */
    private final String name;
    
    private final long id;
    
    MediaProcessSilenceFlag(String name, long id) {
        
        this.name = name;
        this.id = id;
    }
    
    /**
     * Returns a string representation.
     */
    
    @Override
    public String toString() {

        return name;
    }
    
    public long id() {

        return id;
    }
    
    /**
     * Parses the string representation.
     * 
     * @param string A string.
     */
    
    public static PbOptional<MediaProcessSilenceFlag> fromString(String string) {
        
        // The lookup runs over every constant from values(), so adding a constant makes it
        // parseable here with no other change.
        return PbIdEnums.fromString(string, values());
    }
    
    /**
     * Parses the string representation.
     * 
     * @param string A string.
     */
    
    public static PbOptional<MediaProcessSilenceFlag> fromString(PbOptional<String> string) {
        
        // This overload takes an optional string, so a caller can pass an absent value straight
        // through without unwrapping it first.
        return PbIdEnums.fromString(string, values());
    }
    
    /**
     * Normalizes the flags so that flags implied by a higher flag are removed.
     * 
     * @param values A set of flags.
     */
    
    public static ImmutableSet<MediaProcessSilenceFlag> normalize(Iterable<MediaProcessSilenceFlag> values) {
        
        // The copy below walks the input once into a mutable EnumSet, so the input is never
        // changed.
        PbArguments.checkNotNull(values, "values");
        
        EnumSet<MediaProcessSilenceFlag> newValues = PbEnumSets.copyOf(values, MediaProcessSilenceFlag.class);
        
        // Flags rank EVENT over NOISE over SILENCE. Only the highest flag present survives, so
        // {SILENCE, NOISE} normalizes to {NOISE}.
        if (newValues.contains(MediaProcessSilenceFlag.GENERATE_EVENT)) {
        
            // EVENT drops both lower flags. An empty input falls through every branch and comes
            // back empty.
            newValues.remove(MediaProcessSilenceFlag.GENERATE_SILENCE);
            newValues.remove(MediaProcessSilenceFlag.GENERATE_NOISE);
        }
        
        else if (newValues.contains(MediaProcessSilenceFlag.GENERATE_NOISE)) {
            
            newValues.remove(MediaProcessSilenceFlag.GENERATE_SILENCE);
        }
        
        else if (newValues.contains(MediaProcessSilenceFlag.GENERATE_SILENCE)) {
            
            // No more to remove
        }
        
        // When nothing was removed, the original iterable is wrapped instead of the working copy;
        // both yield the same immutable enum set.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
