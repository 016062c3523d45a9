/*
 * Base for engines driven by repeated process calls, with release as an optional no-op cleanup
 * hook.
 */
package de.galberex.pb;

public abstract class PbStateEngine {
    
    public abstract void process();
    
    public void release() {
        // Empty.
    }
    
}
