// Stand-in for the host platform: opens a form as the host would, fires its plug-ins' events and takes the user's actions.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.control.Image;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class FormView extends HostView {

    private final FormModel model;
    private final Map<FormShowParameter, Object[]> lookups = new HashMap<>();

    private FormView(FormShowParameter parameter, Metadata meta, DynamicObject data) {
        super(parameter, meta);
        this.model = new FormModel(meta, data, plugins);
    }

    /** Opens the form: a bill parameter with a pk loads that bill from the store, else the data is new. */
    public static FormView open(FormShowParameter parameter) {
        Metadata meta = Metadata.of(parameter.getFormId());
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk == null) {
            return start(parameter, meta, meta.newObject(), true);
        }
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            parameter.setStatus(OperationStatus.EDIT);
        }
        DynamicObject data = Store.load(meta.entity, pk);
        meta.normalise(data);
        return start(parameter, meta, data, false);
    }

    /** Opens the form in ADDNEW with the given data, as a push does. */
    public static FormView openNew(String formId, DynamicObject data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        Metadata meta = Metadata.of(formId);
        meta.normalise(data);
        return start(parameter, meta, data, true);
    }

    private static FormView start(FormShowParameter parameter, Metadata meta, DynamicObject data, boolean isNew) {
        FormView view = new FormView(parameter, meta, data);
        view.createPlugins(meta.plugins, view.model);
        EventObject event = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(event));
        if (isNew) {
            view.plugins.forEach(p -> p.afterCreateNewData(event));
        }
        view.plugins.forEach(p -> p.afterBindData(event));
        return view;
    }

    public FormModel getModel() {
        return model;
    }

    /** Posts a value typed into a field; for an entry field, on its current row. */
    public void postBack(String key, String value) {
        String entry = meta.entryOf(key);
        postBack(key, value, entry == null ? 0 : model.getEntryCurrentRowIndex(entry));
    }

    /** Posts a value typed into a field on a row; unless the field is disabled there or a plug-in cancels, the model takes it. */
    public void postBack(String key, String value, int row) {
        if (!isEnabled(key, row)) {
            return;
        }
        String entry = meta.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(control(key), value, row);
        plugins.forEach(p -> p.beforeFieldPostBack(event));
        if (!event.isCancel()) {
            model.setValue(key, value, row);
        }
    }

    /** Opens the lookup list of a reference field; picking in it sets the field. Null when a plug-in cancels. */
    public ListView f7(String key, int row) {
        String entry = meta.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        BasedataEdit edit = getControl(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(meta.typeOf(key), false, 0, true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> key, list);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        lookups.put(list, new Object[]{key, row});
        showForm(list);
        return (ListView) getChildren().get(getChildren().size() - 1);
    }

    /** Uploads a file to a control: its upload listeners get the file's path. */
    public void upload(String key, String url) {
        Image image = getControl(key);
        for (UploadListener listener : image.getUploadListeners()) {
            listener.upload(new UploadEvent(image, new Object[]{url}));
        }
    }

    @Override
    protected void childClosed(HostView child) {
        Object[] lookup = lookups.remove(child.parameter);
        if (lookup == null) {
            super.childClosed(child);
        } else if (child.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) child.getReturnData();
            model.setValue((String) lookup[0], rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue(), (int) lookup[1]);
        }
    }

    @Override
    protected List<Object> doOperation(String key) {
        DynamicObject data = model.getDataEntity();
        switch (key) {
            case "submit":
            case "audit":
            case "unaudit":
                data.set("billstatus", "submit".equals(key) ? "B" : "audit".equals(key) ? "C" : "A");
                save(data);
                break;
            case "save":
                save(data);
                break;
            case "refresh":
                model.load(data.getPkValue());
                EventObject event = new EventObject(this);
                plugins.forEach(p -> p.afterBindData(event));
                break;
            default:
                if (meta.operations.containsKey(key)) {
                    push(key, List.of(data));
                }
        }
        Object pk = model.getDataEntity().getPkValue();
        return pk == null ? List.of() : List.of(pk);
    }

    private void save(DynamicObject data) {
        Store.save(data);
        model.setDataChanged(false);
        parameter.setStatus(OperationStatus.EDIT);
    }

    /** The screen: header values, entry rows, notifications. */
    @Override
    public String toString() {
        StringBuilder screen = new StringBuilder(parameter.getFormId() + " [" + parameter.getStatus() + "]\n");
        meta.fields.keySet().forEach(f -> screen.append("  ").append(f).append(" = ").append(show(model.getValue(f))).append('\n'));
        meta.entries.forEach((entry, fields) -> {
            DynamicObjectCollection rows = model.getEntryEntity(entry);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                screen.append("  ").append(entry).append('[').append(i).append("]:");
                fields.keySet().forEach(f -> screen.append(' ').append(f).append('=').append(show(row.get(f))));
                screen.append('\n');
            }
        });
        getNotifications().forEach(n -> screen.append("  ! ").append(n).append('\n'));
        return screen.toString();
    }

    private static String show(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            return object.get("name") != null ? object.getString("name") + "(" + object.getPkValue() + ")" : String.valueOf(object.getPkValue());
        }
        return String.valueOf(value);
    }
}
