// Stand-in for the host platform: the base of a plug-in of a standard tree list.
package kd.bos.list.plugin;

public abstract class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
