/*
 * Stand-in for the platform's part in an operation: it creates the plug-in that the entity's
 * metadata names for the operation key, runs its validators on the rows, raises its events in
 * turn and stores the rows where the metadata says that the operation saves them.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationRunner {

    /** What an operation leaves: the messages, each naming its row, and the rows that went through. */
    public static class Result {
        public final List<String> messages;
        public final List<DynamicObject> rows;
        public final boolean cancelled;

        Result(List<String> messages, List<DynamicObject> rows, boolean cancelled) {
            this.messages = messages;
            this.rows = rows;
            this.cancelled = cancelled;
        }
    }

    public static Result run(String entityNumber, String operationKey, List<DynamicObject> rows,
            Map<String, String> variables) throws IOException, ReflectiveOperationException {
        Properties metadata = new Properties();
        try (InputStream in = OperationRunner.class.getResourceAsStream("/metadata/" + entityNumber + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for the entity " + entityNumber);
            }
            metadata.load(in);
        }
        String plugInClass = metadata.getProperty(operationKey + ".plugin");
        if (plugInClass == null) {
            throw new IllegalArgumentException("no operation " + operationKey + " on " + entityNumber);
        }
        AbstractOperationServicePlugIn plugIn =
                (AbstractOperationServicePlugIn) Class.forName(plugInClass).getDeclaredConstructor().newInstance();
        OperateOption option = new OperateOption(variables);
        plugIn.setOption(option);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());

        ExtendedDataEntity[] entities = new ExtendedDataEntity[rows.size()];
        for (int i = 0; i < entities.length; i++) {
            entities[i] = new ExtendedDataEntity(rows.get(i), i);
        }
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setOption(option);
            validator.setDataEntities(entities);
            validator.validate();
        }
        List<String> messages = new ArrayList<>();
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity entity : entities) {
            String id = entity.getDataEntity().getString("id");
            String rowName = "row " + (entity.getDataEntityIndex() + 1) + (id == null ? "" : " (id " + id + ")");
            for (String message : entity.getMessages()) {
                messages.add(rowName + ": " + message);
            }
            if (entity.getMessages().isEmpty()) {
                passed.add(entity.getDataEntity());
            }
        }

        if (passed.isEmpty()) {
            return new Result(messages, passed, false);
        }
        BeforeOperationArgs before = new BeforeOperationArgs();
        plugIn.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            return new Result(messages, passed, true);
        }
        boolean stores = Boolean.parseBoolean(metadata.getProperty(operationKey + ".store"));
        if (stores) {
            assignIds(entityNumber, passed);
        }
        DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
        if (stores) {
            new HRBaseServiceHelper(entityNumber).update(dataEntities);
        }
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
        return new Result(messages, passed, false);
    }

    /** A new row gets the next id after those of the store and of the rows. */
    private static void assignIds(String entityNumber, List<DynamicObject> rows) {
        // Ids here are one past the largest id in the store or the batch, which is why the tests
        // can expect a new file to be id 2; the platform instead hands out ids that it generates
        // rather than counting up.
        long next = 1;
        for (String id : HRBaseServiceHelper.rows(entityNumber).keySet()) {
            next = Math.max(next, Long.parseLong(id) + 1);
        }
        for (DynamicObject row : rows) {
            next = Math.max(next, row.getLong("id") + 1);
        }
        for (DynamicObject row : rows) {
            if (row.get("id") == null) {
                row.set("id", next++);
            }
        }
    }
}
