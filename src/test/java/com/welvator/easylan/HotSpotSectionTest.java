/*
 * Runs the shared jobs on HotSpotSection, whose hotspot names start NameFamily and whose StartScan
 * and first GetScanResult give null.
 */
package com.welvator.easylan;

import com.welvator.PluginJobs;

public class HotSpotSectionTest extends PluginJobs {

    public HotSpotSectionTest() {
        super(HotSpotSection.class, () -> HotSpotSection.wificonfiguration, "NameFamily", null, null);
    }
}
