// Small stand-in for the MPAndroidChart library's ViewPortHandler: only passed to value
// formatters here, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
