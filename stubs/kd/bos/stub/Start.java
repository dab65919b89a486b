/*
 * The start, part of the platform's stand-in: a command-line front that runs one operation of
 * itc_taxfile on a store file and writes the store back.
 *   <store.json> <operation> <ids|rows.json> [name=value ...]
 * store.json holds the rows of each entity; the third argument is a comma list of itc_taxfile ids,
 * or a JSON file holding an array of rows (for save); each name=value is an option variable.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class Start {

    private static final String ENTITY = "itc_taxfile";
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: <store.json> <operation> <ids|rows.json> [name=value ...]");
            return;
        }
        Path storeFile = Paths.get(args[0]);
        JsonObject store = read(storeFile).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entity : store.entrySet()) {
            for (JsonElement row : entity.getValue().getAsJsonArray()) {
                DynamicObject stored = (DynamicObject) toValue(row);
                HRBaseServiceHelper.rows(entity.getKey()).put(stored.getString("id"), stored);
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        Path rowsFile = Paths.get(args[2]);
        if (Files.isRegularFile(rowsFile)) {
            for (JsonElement row : read(rowsFile).getAsJsonArray()) {
                rows.add((DynamicObject) toValue(row));
            }
        } else {
            rows.addAll(Arrays.asList(new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(args[2].split(","))));
        }
        List<String> variables = Arrays.asList(args).subList(3, args.length);
        OperationRunner.Result result = OperationRunner.run(ENTITY, args[1], rows, variables(variables));
        result.messages.forEach(System.out::println);
        System.out.println(result.rows.size() + " row(s) went through"
                + (result.cancelled ? "; the operation was cancelled and nothing was stored" : ""));

        Set<String> entities = new LinkedHashSet<>(store.keySet());
        entities.add(ENTITY);
        JsonObject written = new JsonObject();
        for (String entity : entities) {
            JsonArray stored = new JsonArray();
            HRBaseServiceHelper.rows(entity).values().forEach(row -> stored.add(toJson(row)));
            written.add(entity, stored);
        }
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(written);
        Files.write(storeFile, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The option variables of name=value arguments. */
    public static Map<String, String> variables(List<String> namesAndValues) {
        Map<String, String> variables = new HashMap<>();
        for (String variable : namesAndValues) {
            int equals = variable.indexOf('=');
            variables.put(variable.substring(0, equals), variable.substring(equals + 1));
        }
        return variables;
    }

    private static JsonElement read(Path file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** An object is a row or a reference, an integral number a long, a date text a date. */
    private static Object toValue(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            DynamicObject row = new DynamicObject();
            json.getAsJsonObject().entrySet().forEach(entry -> row.set(entry.getKey(), toValue(entry.getValue())));
            return row;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        try {
            return DateUtils.parseDateStrictly(primitive.getAsString(), new String[] {DATE_TIME, DATE});
        } catch (ParseException notADate) {
            return primitive.getAsString();
        }
    }

    private static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            JsonObject json = new JsonObject();
            row.getNames().forEach(name -> json.add(name, toJson(row.get(name))));
            return json;
        }
        if (value instanceof Date) {
            Date date = (Date) value;
            boolean midnight = DateUtils.truncate(date, Calendar.DATE).equals(date);
            return new JsonPrimitive(DateFormatUtils.format(date, midnight ? DATE : DATE_TIME));
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString());
    }
}
