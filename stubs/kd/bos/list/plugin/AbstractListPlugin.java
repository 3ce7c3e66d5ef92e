// Stand-in for the host platform: the base of a list plug-in, whose events set the list's filters.
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void setFilter(SetFilterEvent e) {
        // no default reaction
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        // no default reaction
    }
}
