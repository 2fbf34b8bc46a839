/*
 * Has no fields, so an instance carries nothing beyond its own type.
 */
package com.dallavel.gplayer.model;

public class PlayingVideoChangedEvent { }
