/* Stand-in for the platform's form view: its model, controls, page cache, messages and shown forms. */
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey, OperateOption option);
}
