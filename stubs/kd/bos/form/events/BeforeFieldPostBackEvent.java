// Stand-in for the host platform: the cancellable event before a posted field value is taken; its source is the control.
package kd.bos.form.events;

import kd.bos.form.control.Control;

public class BeforeFieldPostBackEvent extends CancelEventArgs {

    private final String value;
    private final int rowIndex;

    public BeforeFieldPostBackEvent(Control source, String value, int rowIndex) {
        super(source);
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public String getKey() {
        return ((Control) getSource()).getKey();
    }

    public Object getValue() {
        return value;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
