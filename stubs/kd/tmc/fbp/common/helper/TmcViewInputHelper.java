// Stand-in for the treasury base layer: sets form values without change events or without marking the data changed.
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class TmcViewInputHelper {

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
        view.updateView(key);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row) {
        model.beginInit();
        model.setValue(key, value, row);
        model.endInit();
        view.updateView(key, row);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(changed);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value, row);
        model.setDataChanged(changed);
    }

    public static void setValWithoutDataChanged(IDataModel model, Map<String, Object> values) {
        values.forEach((key, value) -> setValWithoutDataChanged(model, key, value));
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        view.setVisible(visible, keys);
    }

    /** Marks the fields' controls must-input or not. */
    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            FieldEdit edit = view.getControl(key);
            if (edit != null) {
                edit.setMustInput(mustInput);
            }
        }
    }
}
