// Stand-in for the host platform: what a form view and a list view share: plug-ins, controls, notifications, children, operations.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public abstract class HostView implements IFormView {

    protected final FormShowParameter parameter;
    protected final Metadata meta;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<HostView> children = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private ConfirmCallBackListener pendingConfirm;
    private HostView parent;
    private Object returnData;
    private boolean closed;
    private String screen;

    protected HostView(FormShowParameter parameter, Metadata meta) {
        this.parameter = parameter;
        this.meta = meta;
    }

    protected void createPlugins(List<String> classNames, IDataModel model) {
        for (String className : classNames) {
            AbstractFormPlugin plugin = Metadata.instance(className);
            plugin.initialize(this, model);
            plugins.add(plugin);
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return meta.entity;
    }

    /**
     * The control of a key: by the metadata's controls, an entry grid, or by the field's type; null for an unknown key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = meta.typeOf(key);
            if ("Image".equals(meta.controls.get(key))) {
                control = new Image(key);
            } else if (meta.entries.containsKey(key)) {
                control = new EntryGrid(key);
            } else if (type != null) {
                control = "date".equals(type) ? new DateEdit(key) : "text".equals(type) ? new TextEdit(key)
                        : List.of("decimal", "integer", "boolean").contains(type) ? new FieldEdit(key) : new BasedataEdit(key);
            }
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /** The control of a key, a plain one (a button) when the metadata has none. */
    public Control control(String key) {
        Control control = getControl(key);
        return control != null ? control : controls.computeIfAbsent(key, Control::new);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is ignored in this stub: the tip is recorded just as the one-argument form
        // records it, while the platform uses the duration to set how long the tip stays on
        // screen.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        // The message type is dropped in this stub, so an error and an information message are
        // recorded the same way, while the platform shows them differently by type.
        notifications.add("message: " + message + " | " + detail);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        // The box options and confirm type are ignored in this stub, and only the latest listener
        // is kept, while the platform uses the options to choose the buttons the user can press.
        notifications.add("confirm: " + message);
        pendingConfirm = listener;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    /** Renders the screen anew from the data. */
    @Override
    public void updateView() {
        screen = toString();
    }

    @Override
    public void updateView(String key) {
        // The key is ignored in this stub and the whole screen is re-rendered, while the
        // platform's updateView with a key refreshes only that control.
        updateView();
    }

    @Override
    public void updateView(String key, int row) {
        // Both key and row are ignored in this stub and the whole screen is re-rendered, unlike
        // the platform, which refreshes just that cell of the entry.
        updateView();
    }

    /** Records the form; a list opens as a child list view, a form with metadata as a child form view. */
    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        HostView child = shown instanceof ListShowParameter ? ListView.open((ListShowParameter) shown)
                : Metadata.of(shown.getFormId()).exists ? FormView.open(shown) : null;
        adopt(child);
    }

    protected void adopt(HostView child) {
        if (child != null) {
            child.parent = this;
            children.add(child);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the view; the parent's plug-in named by the close callback gets the returned data. */
    @Override
    public void close() {
        closed = true;
        if (parent != null) {
            parent.childClosed(this);
        }
    }

    protected void childClosed(HostView child) {
        CloseCallBack callBack = child.parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), child.returnData));
        }
    }

    /** Clicks a control: unless it is disabled, its click listeners get the event. */
    public void click(String key) {
        if (!isEnabled(key)) {
            return;
        }
        Control source = control(key);
        for (ClickListener listener : new ArrayList<>(source.getClickListeners())) {
            listener.click(new EventObject(source));
        }
    }

    /** Answers the pending confirmation through its callback listener. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /** Runs an operation between the plug-ins' before and after events; a business error fails it. */
    @Override
    public void invokeOperation(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        OperationResult result;
        try {
            result = new OperationResult(true, doOperation(key));
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
            result = new OperationResult(false, new ArrayList<>());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key, result);
        plugins.forEach(p -> p.afterDoOperation(after));
    }

    /** Does the operation and gives the pks it succeeded on. */
    protected abstract List<Object> doOperation(String key);

    /** Runs a push operation of the metadata over the sources and opens each target as a child form. */
    protected void push(String key, List<DynamicObject> sources) {
        Map<String, Object> operation = meta.operations.get(key);
        for (DynamicObject target : PushRunner.run(operation, sources)) {
            adopt(FormView.openNew((String) operation.get("push"), target));
        }
    }

    public List<String> getNotifications() {
        return notifications;
    }

    /** Whether the field is enabled on that row: the row's own state, else the field's, else true. */
    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, isEnabled(key));
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<HostView> getChildren() {
        return children;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The screen as last rendered by updateView. */
    public String getScreen() {
        return screen;
    }
}
