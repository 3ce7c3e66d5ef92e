// Stand-in for the host platform: the event fired after the conversion of a push.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterConvertEventArgs extends ConvertEventArgs {

    public AfterConvertEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        super(targetExtDataEntitySet);
    }
}
