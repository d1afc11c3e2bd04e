package app.training2;

import c.m.e_2;

/**
 * This class is empty and exists only to carry the annotation below.
 */
@e_2
public class RetainedMarker {}
