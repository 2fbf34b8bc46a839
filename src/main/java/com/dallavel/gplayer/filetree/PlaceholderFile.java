package com.dallavel.gplayer.filetree;

import java.io.File;
import java.net.URI;

/**
 * A File subclass only this package or subclasses can construct.
 */
public class PlaceholderFile extends File{


    protected PlaceholderFile() {
        super((URI)null);
    }

}
