/*
 * Picks the IQuery used for the voucher list from a set of registered factories. Factories are
 * kept in a TreeMap keyed by priority, so they are tried in ascending priority order. The first
 * factory whose enable accepts the context builds the query, which then receives the context's
 * data entity types.
 */
package kd.fi.gl.formplugin.voucher.list.query;

import java.util.Optional;
import java.util.TreeMap;

import kd.bos.entity.list.IQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.query.fac.DefaultIdQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.fac.DefaultSqlQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.fac.FirstPageQueryFactory;
import kd.fi.gl.formplugin.voucher.list.query.fac.MultiOrgQueryFactory;

public class VoucherQueryFactory {

    private final static Log LOGGER = LogFactory.getLog(VoucherQueryFactory.class);

    /**
     * The TreeMap keeps keys sorted, so iterating values visits lower priority numbers first.
     */
    private final static TreeMap<Integer, IQueryFactory> FACTORY_MAP = new TreeMap<>();

    static {
        register(new MultiOrgQueryFactory());
        register(new FirstPageQueryFactory());
        register(new DefaultSqlQueryFactory());
        register(new DefaultIdQueryFactory());
    }

    /**
     * A null factory is ignored. A factory whose priority is already registered replaces the
     * earlier one, because the map holds one entry per key.
     */
    public static void register(IQueryFactory factory) {
        if (factory == null) {
            return;
        }
        FACTORY_MAP.put(factory.priority(), factory);
    }

    public static IQuery getVoucherQuery(VoucherListContext ctx) {
        Optional<IQueryFactory> first = FACTORY_MAP.values().stream().filter(x -> x.enable(ctx)).findFirst();
        // When no factory accepts the context, the context is logged and an
        // IllegalArgumentException is thrown.
        if (!first.isPresent()) {
            LOGGER.error("not find query factory by ctx: {}", ctx.toLog());
            throw new IllegalArgumentException("not find query factory");
        }

        IQuery query = first.get().build(ctx);
        // Entity types are set here for every factory's query, so individual factories don't need
        // to set them.
        query.setDataEntityTypes(ctx.getDataEntityTypes());
        return query;
    }
}
