// Stand-in for the host platform: column values for creating many entry rows at once.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            columns.put(field, new ArrayList<>());
        }
    }

    /** Appends the values to the field's column, creating the column when new. */
    public void addField(String field, Object... values) {
        columns.computeIfAbsent(field, k -> new ArrayList<>()).addAll(Arrays.asList(values));
    }

    /** Appends one value to each column, in field order. */
    public void addRow(Object... values) {
        int i = 0;
        for (List<Object> column : columns.values()) {
            column.add(i < values.length ? values[i] : null);
            i++;
        }
    }

    public Map<String, List<Object>> getColumns() {
        return columns;
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }
}
