// Stand-in for the host platform: the cancellable event before an operation; its source is the operation.
package kd.bos.form.events;

import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    public BeforeDoOperationEventArgs(AbstractOperate operate) {
        super(operate);
    }
}
