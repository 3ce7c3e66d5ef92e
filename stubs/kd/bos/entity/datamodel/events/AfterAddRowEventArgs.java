// Stand-in for the host platform: the event after rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs {

    private final EntryProp entryProp;
    private final int insertRow;

    /** insertRow is -1 when the rows were appended. */
    public AfterAddRowEventArgs(EntryProp entryProp, int insertRow) {
        this.entryProp = entryProp;
        this.insertRow = insertRow;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public int getInsertRow() {
        return insertRow;
    }
}
