/*
 * Stand-in for the platform's operation service. An operation loads the data entities, calls the
 * plug-ins and validators that operation-registry.properties names for the entity and operation
 * key (as the platform's metadata would; ENTITY.OPERATION.name is the operation's name), runs the built-in action of "save" or "delete"
 * (or of a status operation: ENTITY.OPERATION.set=FIELD=VALUE;... sets those fields and stores the entities), and
 * returns the result. The hooks run in the platform's order: onPreparePropertys, onAddValidators,
 * the validators (by priority), beginOperationTransaction, the built-in action,
 * endOperationTransaction, afterExecuteOperationTransaction, onReturnOperation. A data entity with
 * an Error or FatalError message stays out of the transaction.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    private static final Properties REGISTRY = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream("operation-registry.properties")) {
            if (in != null) {
                REGISTRY.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        List<Object> ids = new ArrayList<>(Arrays.asList(pkIds));
        Map<String, DynamicObject> loaded = new HashMap<>();
        for (DynamicObject obj : EntitySql.load(entityNumber, new QFilter[]{new QFilter("id", "in", ids)}, null)) {
            loaded.put(String.valueOf(obj.getPkValue()), obj);
        }
        List<DynamicObject> dataEntities = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = loaded.get(String.valueOf(id));
            if (obj != null) {
                dataEntities.add(obj);
            }
        }
        return execute(operationKey, entityNumber, dataEntities.toArray(new DynamicObject[0]), option);
    }

    /** Runs an operation on data entities in hand (as a form submits them) rather than on stored ones. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return execute(operationKey, entityNumber, dataEntities, option);
    }

    /** Runs an operation on data entities already in hand, as SaveServiceHelper.saveOperate does. */
    static OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperateOption opOption = option == null ? OperateOption.create() : option;
        // The operation is the thread's current one while it runs; a nested operation restores the outer one.
        OperationContext previous = OperationContext.set(new OperationContext(operationKey, opOption));
        try {
            return run(operationKey, entityNumber, dataEntities, opOption);
        } finally {
            OperationContext.set(previous);
        }
    }

    private static OperationResult run(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption opOption) {
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (Object registered : registered(entityNumber, operationKey)) {
            if (registered instanceof AbstractOperationServicePlugIn) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) registered;
                plugIn.setOption(opOption);
                plugIn.setOperationResult(result);
                plugIns.add(plugIn);
            } else {
                validators.add((AbstractValidator) registered);
            }
        }

        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIns.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs(dataEntities, validators);
        plugIns.forEach(p -> p.onAddValidators(addValidators));

        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i], i);
            if (dataEntities[i].containsProperty("billno")) {
                result.getBillNos().put(dataEntities[i].getPkValue(), dataEntities[i].getString("billno"));
            }
        }
        Set<Integer> rejected = new HashSet<>();
        List<AbstractValidator> ordered = new ArrayList<>(addValidators.getValidators());
        ordered.sort(Comparator.comparing(AbstractValidator::getValidatePriority));
        for (AbstractValidator validator : ordered) {
            validator.setEntityKey(entityNumber);
            validator.setOperateKey(operationKey);
            validator.setOption(opOption);
            validator.setOperationName(REGISTRY.getProperty(entityNumber + "." + operationKey + ".name", operationKey));
            validator.setDataEntities(extended);
            validator.initializeConfiguration();
            validator.validate();
            List<OperateErrorInfo> infos = validator.getValidateResult().getAllErrorInfo();
            if (!infos.isEmpty()) {
                result.getValidateResult().addValidateError(validator.getValidateResult());
            }
            for (OperateErrorInfo info : infos) {
                if (!ErrorLevel.Warning.name().equals(info.getLevel())) {
                    rejected.add(info.getDataEntityIndex());
                    result.setSuccess(false);
                }
            }
        }

        List<DynamicObject> passed = new ArrayList<>();
        for (int i = 0; i < extended.length; i++) {
            if (!rejected.contains(i)) {
                // A validator may have put the stored copy in place of the data entity.
                passed.add(extended[i].getDataEntity());
            }
        }
        DynamicObject[] done = new DynamicObject[0];
        if (!passed.isEmpty()) {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, passed.toArray(new DynamicObject[0]));
            plugIns.forEach(p -> p.beginOperationTransaction(begin));
            done = begin.getDataEntities();
            if ("save".equals(operationKey)) {
                for (DynamicObject obj : done) {
                    EntitySql.save(obj);
                }
            } else if (REGISTRY.containsKey(entityNumber + "." + operationKey + ".set")) {
                // A status operation (ENTITY.OPERATION.set=FIELD=VALUE;...) sets its fields and stores the entities.
                for (DynamicObject obj : done) {
                    for (String pair : REGISTRY.getProperty(entityNumber + "." + operationKey + ".set").split(";")) {
                        obj.set(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                    }
                    EntitySql.save(obj);
                }
            } else if ("delete".equals(operationKey)) {
                List<Object> doneIds = new ArrayList<>();
                for (DynamicObject obj : done) {
                    doneIds.add(obj.getPkValue());
                }
                EntitySql.delete(entityNumber, doneIds);
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(operationKey, done);
            plugIns.forEach(p -> p.endOperationTransaction(end));
        }
        List<Object> successPkIds = new ArrayList<>();
        for (DynamicObject obj : done) {
            successPkIds.add(obj.getPkValue());
        }
        result.setSuccessPkIds(successPkIds);
        if (done.length > 0) {
            AfterOperationArgs after = new AfterOperationArgs(operationKey, done);
            plugIns.forEach(p -> p.afterExecuteOperationTransaction(after));
        }
        ReturnOperationArgs ret = new ReturnOperationArgs(result);
        plugIns.forEach(p -> p.onReturnOperation(ret));
        return result;
    }

    /** An instance made with the class's constructor of as many strings, or of one constant of an enum. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object create(Class<?> clazz, Object[] args) throws ReflectiveOperationException {
        for (java.lang.reflect.Constructor<?> c : clazz.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (args.length == 1 && types.length == 1 && types[0].isEnum()) {
                return c.newInstance(Enum.valueOf((Class) types[0], (String) args[0]));
            }
        }
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        return clazz.getDeclaredConstructor(types).newInstance(args);
    }

    /** New instances of the plug-ins and validators registered as ENTITY.OPERATION=CLASS[(ARG[,ARG...])],... */
    private static List<Object> registered(String entityNumber, String operationKey) {
        List<Object> instances = new ArrayList<>();
        String names = REGISTRY.getProperty(entityNumber + "." + operationKey, "");
        for (String name : EntitySql.splitTop(names)) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            try {
                int bracket = name.indexOf('(');
                if (bracket < 0) {
                    instances.add(Class.forName(name).getDeclaredConstructor().newInstance());
                } else {
                    // Each argument is a string; the class has a constructor of as many strings (or, for one
                    // argument, of a constant of an enum).
                    Object[] args = Arrays.stream(name.substring(bracket + 1, name.length() - 1).split(",")).map(String::trim).toArray();
                    instances.add(create(Class.forName(name.substring(0, bracket)), args));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + name + " for " + entityNumber + "." + operationKey, e);
            }
        }
        return instances;
    }
}
