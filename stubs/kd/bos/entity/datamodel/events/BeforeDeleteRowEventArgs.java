// Stand-in for the host platform: the cancellable event before rows are deleted from an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.CancelEventArgs;

public class BeforeDeleteRowEventArgs extends CancelEventArgs {

    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        super(entryProp);
        this.rowIndexs = rowIndexs;
    }

    public EntryProp getEntryProp() {
        return (EntryProp) getSource();
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
