// Stand-in for the host platform: the base of the conversion events, carrying the target data objects.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public abstract class ConvertEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    protected ConvertEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
