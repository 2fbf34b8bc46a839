/*
 * A File subclass that only subclasses or same-package code can construct.
 */
package com.dallavel.gplayer.filetree;

import java.io.File;

public class PlaceholderFile extends File{


    protected PlaceholderFile() {
        super("");
    }

}
