// Stand-in for the host platform: the event fired after the field mapping of a push.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterFieldMappingEventArgs extends ConvertEventArgs {

    public AfterFieldMappingEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        super(targetExtDataEntitySet);
    }
}
