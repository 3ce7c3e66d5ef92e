// Stand-in for the host platform: the view of an open form, as the plug-ins use it.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    String getEntityId();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String key);

    void returnDataToParent(Object data);

    void close();
}
