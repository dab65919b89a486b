/*
 * Stand-in for the platform's operate option: the variables that come with an operation.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = new HashMap<>(variables);
    }

    public String getVariableValue(String name, String defaultValue) {
        String value = variables.get(name);
        return value == null ? defaultValue : value;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
