package kd.fi.gl.voucher.relation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The bills a voucher was generated from: the rows of gl_voucherrelation (source bill srcentity,
 * voucher targentity, relation type).
 */
public class VoucherRelationHelper {

    public static List<VchRelationId> getVoucherRelationIds(Long vchId) {
        List<VchRelationId> ids = new ArrayList<>(2);
        // Ordered by relation id. A voucher with no relations gives an empty list, never null.
        for (DynamicObject row : QueryServiceHelper.query("gl_voucherrelation", "srcentity,targentity,type",
                new QFilter[]{new QFilter("targentity", "=", vchId)}, "id")) {
            // srcentity is the bill and targentity is the voucher itself.
            ids.add(new VchRelationId(row.getLong("srcentity"), row.getLong("targentity"), row.getString("type")));
        }
        return ids;
    }
}
