// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.operation;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import standin.Store;

/**
 * Runs an entity operation through the plug-ins and validators that operations.properties
 * registers for it, then does the operation's own work on the valid entities.
 */
public class OperationServiceHelper {

    /**
     * Plug-ins and validators come from the operations.properties resource, keyed
     * "entity.operation" with comma-separated class names, whereas the platform takes them from
     * the operation's metadata on the entity.
     */
    private static final Properties REGISTRY = new Properties();

    static {
        try (Reader in = new InputStreamReader(
                OperationServiceHelper.class.getResourceAsStream("/operations.properties"), StandardCharsets.UTF_8)) {
            REGISTRY.load(in);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** New instances of the classes registered under "entity.operation". */
    public static List<Object> registered(String key) throws ReflectiveOperationException {
        List<Object> created = new ArrayList<>();
        for (String name : REGISTRY.getProperty(key, "").split(",")) {
            if (!name.trim().isEmpty()) {
                created.add(Class.forName(name.trim()).newInstance());
            }
        }
        return created;
    }

    public static OperationResult executeOperate(String operationKey, String entity, Object[] objects) {
        return executeOperate(operationKey, entity, objects, OperateOption.create());
    }

    /** The objects are DynamicObjects, or pks of stored ones. */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] objects,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> all = new ArrayList<>();
        for (Object object : objects) {
            DynamicObject data = object instanceof DynamicObject ? (DynamicObject) object : Store.get(entity, object);
            if (data != null) {
                all.add(data);
            }
        }
        try {
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            List<AbstractValidator> validators = new ArrayList<>();
            for (Object created : registered(entity + "." + operationKey)) {
                if (created instanceof AbstractValidator) {
                    validators.add((AbstractValidator) created);
                } else {
                    AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) created;
                    plugIn.setBillEntityType(new DynamicObjectType(entity));
                    plugIn.setOption(option);
                    plugIns.add(plugIn);
                }
            }
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepare));
            AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs(validators);
            plugIns.forEach(plugIn -> plugIn.onAddValidators(addValidators));

            List<ExtendedDataEntity> valid = new ArrayList<>();
            all.forEach(data -> valid.add(new ExtendedDataEntity(data)));
            ExtendedDataEntity[] extended = valid.toArray(new ExtendedDataEntity[0]);
            if (!"true".equals(option.getVariableValue("ignoreValidation"))) {
                for (AbstractValidator validator : validators) {
                    if (validator.getEntityKey() == null) {
                        validator.setEntityKey(entity);
                    }
                    validator.setOperateKey(operationKey);
                    validator.setOperationName(operationKey);
                    validator.setOption(option);
                    validator.setDataEntities(extended);
                    validator.validate();
                    validator.getErrors().forEach((data, messages) -> {
                        valid.remove(data);
                        messages.forEach(message -> result.getAllErrorOrValidateInfo().add(() -> message));
                    });
                }
            }
            if (valid.isEmpty() && !all.isEmpty()) {
                result.setSuccess(false);
                return result;
            }

            BeforeOperationArgs before = new BeforeOperationArgs(operationKey, all.toArray(new DynamicObject[0]), valid);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beforeExecuteOperationTransaction(before);
                if (before.isCancel()) {
                    result.setSuccess(false);
                    result.setMessage(before.getCancelMessage());
                    return result;
                }
            }
            DynamicObject[] dataEntities = new DynamicObject[valid.size()];
            for (int i = 0; i < dataEntities.length; i++) {
                dataEntities[i] = valid.get(i).getDataEntity();
                Store.assignId(dataEntities[i]);
            }
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(dataEntities);
            // beginOperationTransaction and endOperationTransaction are raised here with no
            // database transaction around them, so when a later plug-in throws, the store changes
            // already made by doOperation stay in place. The platform runs this stage inside one
            // transaction and rolls it back.
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(begin));
            doOperation(operationKey, entity, dataEntities);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(dataEntities);
            plugIns.forEach(plugIn -> plugIn.endOperationTransaction(end));
            AfterOperationArgs after = new AfterOperationArgs(dataEntities);
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(after));
            for (DynamicObject dataEntity : dataEntities) {
                result.getSuccessPkIds().add(dataEntity.getPkValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        if (!result.getAllErrorOrValidateInfo().isEmpty()) {
            result.setSuccess(false);
        }
        return result;
    }

    /** The operation's own work: delete removes; the others set their status and save. */
    private static void doOperation(String operationKey, String entity, DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            String statusKey = dataEntity.containsProperty("billstatus") ? "billstatus" : "status";
            switch (operationKey) {
                case "delete":
                case "dodel":
                    Store.delete(entity, dataEntity.getPkValue());
                    continue;
                case "submit":
                    dataEntity.set(statusKey, "B");
                    break;
                case "audit":
                    dataEntity.set(statusKey, "C");
                    break;
                case "unaudit":
                    dataEntity.set(statusKey, "A");
                    break;
                case "enable":
                    dataEntity.set("enable", "1");
                    break;
                case "disable":
                    dataEntity.set("enable", "0");
                    break;
                default:
                    break;
            }
            Store.save(dataEntity);
        }
    }
}
