// Stand-in for the host platform: the base of a form plug-in; the host hands it the view and model and calls its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.host.HostView;

/**
 * The event methods react to nothing unless a plug-in overrides them, as on the host.
 */
public abstract class AbstractFormPlugin implements ClickListener {

    private IFormView view;
    private IDataModel model;

    public void initialize(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return model;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /**
     * Only works when the view is a HostView, otherwise the cast throws; the platform finds the
     * controls through any form view.
     */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((HostView) view).control(key).addClickListener(this);
        }
    }

    public void registerListener(EventObject e) {
        // no default reaction
    }

    public void afterCreateNewData(EventObject e) {
        // no default reaction
    }

    public void afterBindData(EventObject e) {
        // no default reaction
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // no default reaction
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // no default reaction
    }

    @Override
    public void click(EventObject evt) {
        // no default reaction
    }

    public void closedCallBack(ClosedCallBackEvent event) {
        // no default reaction
    }

    public void confirmCallBack(MessageBoxClosedEvent event) {
        // no default reaction
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // no default reaction
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // no default reaction
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        // no default reaction
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // no default reaction
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // no default reaction
    }
}
