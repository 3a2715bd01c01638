/*
 * Runs the shared jobs on PluginTest: no hotspot prefix, StartScan gives true, and five null
 * results come first.
 */
package com.welvator.namefamily;

import com.welvator.PluginJobs;

public class PluginTestTest extends PluginJobs {

    public PluginTestTest() {
        super(PluginTest.class, () -> PluginTest.wificonfiguration, "", true, new String[5]);
    }
}
