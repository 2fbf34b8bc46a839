/*
 * Holds one boolean, fixed at construction and readable through a public final field.
 */
package com.dallavel.gplayer.model;

public class BoolFlag {
    public final boolean enabled;
    public BoolFlag(boolean enabled){
        this.enabled = enabled;
    }
}
