/* Stand-in for the platform's save operation of a form. */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.AbstractOperate;

public class Save extends AbstractOperate {
    public Save(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
