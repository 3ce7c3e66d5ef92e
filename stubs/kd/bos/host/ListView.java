// Stand-in for the host platform: opens a list of a form's rows as the host would, with its list plug-ins, filters and selection.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends HostView implements ITreeListView {

    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final List<QFilter> filters;
    private final List<QFilter> treeFilter;
    private final List<Object> selected = new ArrayList<>();

    private ListView(ListShowParameter parameter) {
        super(parameter, Metadata.of(parameter.getBillFormId()));
        filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        treeFilter = new ArrayList<>(filters);
    }

    /** Opens the list with its preselected row, if stored: the list plug-ins set up the common filter columns, then the filters. */
    public static ListView open(ListShowParameter parameter) {
        ListView view = new ListView(parameter);
        if (Store.load(view.meta.entity, parameter.getSelectedRow()) != null) {
            view.select(parameter.getSelectedRow());
        }
        view.createPlugins(view.meta.listPlugins, null);
        view.meta.filterColumns.forEach((field, value) -> view.filterColumns.add(new CommonFilterColumn(field, value)));
        FilterContainerInitArgs init = new FilterContainerInitArgs(new FilterContainerInitEvent(view.filterColumns));
        view.plugins.forEach(p -> ((AbstractListPlugin) p).filterContainerInit(init));
        SetFilterEvent setFilter = new SetFilterEvent(view.filters);
        view.plugins.forEach(p -> ((AbstractListPlugin) p).setFilter(setFilter));
        return view;
    }

    /** The stored rows that the list's filters let through. */
    public List<DynamicObject> getRows() {
        return Store.find(meta.entity, filters.toArray(new QFilter[0]));
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public void select(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.stream(pks).map(Store::pk).collect(Collectors.toList()));
    }

    /** Picks rows in a lookup list: they go back to the parent and the list closes. */
    public void pick(Object... pks) {
        select(pks);
        returnDataToParent(getSelectedRows());
        close();
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : selected) {
            DynamicObject row = Store.load(meta.entity, pk);
            rows.add(new ListSelectedRow(pk, row.getString("name"), row.getString("billno")));
        }
        return rows;
    }

    @Override
    public ITreeModel getTreeModel() {
        return () -> treeFilter;
    }

    /** Refreshes the tree through the tree list plug-ins. */
    public void refreshNode() {
        RefreshNodeEvent event = new RefreshNodeEvent(this);
        plugins.stream().filter(p -> p instanceof AbstractTreeListPlugin)
                .forEach(p -> ((AbstractTreeListPlugin) p).refreshNode(event));
    }

    /** The tree's nodes: the stored rows that the tree filter lets through. */
    public List<DynamicObject> getNodes() {
        return Store.find(meta.entity, treeFilter.toArray(new QFilter[0]));
    }

    @Override
    protected List<Object> doOperation(String key) {
        if (meta.operations.containsKey(key)) {
            push(key, selected.stream().map(pk -> Store.load(meta.entity, pk)).collect(Collectors.toList()));
        }
        return new ArrayList<>(selected);
    }

    @Override
    public String toString() {
        return getBillFormId() + " list: " + getRows().stream().map(r -> String.valueOf(r.getPkValue()))
                .collect(Collectors.joining(", ")) + "\n" + String.join("\n", getNotifications());
    }
}
