/*
 * Annotated marker class read by the data-binding build step.
 */
package com.quateza.dsmobleps;

import android.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
