// Stand-in for the host platform: the view of a tree list, with its tree model.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView extends IListView {

    ITreeModel getTreeModel();
}
