// Stand-in for the host platform: the base of a bill-conversion plug-in, told its target type by the push runner.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {

    private MainEntityType tgtMainType;

    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        // no default reaction: a conversion plug-in overrides this
    }

    public void afterConvert(AfterConvertEventArgs e) {
        // no default reaction: a conversion plug-in overrides this
    }
}
