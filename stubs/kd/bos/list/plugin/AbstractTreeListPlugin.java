// Stand-in for the host platform: the base of a tree list plug-in.
package kd.bos.list.plugin;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }

    public void refreshNode(RefreshNodeEvent e) {
        // no default reaction
    }
}
