// Stand-in for the host platform: the event of refreshing a node of a tree list.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RefreshNodeEvent extends EventObject {

    public RefreshNodeEvent(Object source) {
        super(source);
    }
}
