/* Stand-in for the platform's operation started from a form or list: an operation with its options. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
