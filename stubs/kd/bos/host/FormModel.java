// Stand-in for the host platform: the data model of an open form; value changes and row changes fire the plug-ins' events.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormModel extends AbstractFormDataModel {

    private final Metadata meta;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;

    FormModel(Metadata meta, DynamicObject data, List<AbstractFormPlugin> plugins) {
        this.meta = meta;
        this.data = data;
        this.plugins = plugins;
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        if (initDepth == 0) {
            plugins.forEach(event);
        }
    }

    @Override
    public Object getValue(String key) {
        String entry = meta.entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = meta.entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = meta.entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        Object newValue = meta.convert(key, value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        target.set(key, newValue);
        dataChanged = true;
        fire(p -> p.propertyChanged(new PropertyChangedArgs(() -> key, new ChangeData(row, oldValue, newValue))));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /** The form's entity, whatever table the data came from. */
    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(meta.entity);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, getEntryRowCount(entry) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int createNewEntryRow(String entry) {
        return insertEntryRow(entry, -1);
    }

    /** Inserts a new row at the position, or appends it for -1; the new row becomes the current row. */
    @Override
    public int insertEntryRow(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? rows.size() : row;
        rows.add(index, meta.newRow(entry));
        currentRows.put(entry, index);
        dataChanged = true;
        fire(p -> p.afterAddRow(new AfterAddRowEventArgs(new EntryProp(entry), row)));
        return index;
    }

    @Override
    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (int i = 0; i < values.getCount(); i++) {
            DynamicObject row = meta.newRow(entry);
            for (Map.Entry<String, List<Object>> column : values.getColumns().entrySet()) {
                if (i < column.getValue().size()) {
                    row.set(column.getKey(), meta.convert(column.getKey(), column.getValue().get(i)));
                }
            }
            rows.add(row);
        }
        if (values.getCount() > 0) {
            dataChanged = true;
            fire(p -> p.afterAddRow(new AfterAddRowEventArgs(new EntryProp(entry), -1)));
        }
    }

    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(new EntryProp(entry), rows);
        fire(p -> p.beforeDeleteRow(before));
        if (before.isCancel()) {
            return;
        }
        DynamicObjectCollection entryRows = getEntryEntity(entry);
        Arrays.stream(rows).boxed().sorted((a, b) -> b - a).forEach(i -> entryRows.remove((int) i));
        dataChanged = true;
        fire(p -> p.afterDeleteRow(new AfterDeleteRowEventArgs(new EntryProp(entry))));
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** Reloads the stored bill of that pk into the model. */
    @Override
    public void load(Object pk) {
        data = Store.load(meta.entity, pk);
        meta.normalise(data);
        currentRows.clear();
        dataChanged = false;
    }
}
