/*
 * Empty class that exists only to carry the BindingBuildInfo annotation.
 */
package app.training2;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class RetainedMarker {}
