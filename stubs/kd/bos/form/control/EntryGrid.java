// Stand-in for the host platform: the grid of an entry, keeping its rows' back colours.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class EntryGrid extends Control {

    private final Map<Integer, String> rowBackcolors = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void setRowBackcolor(String color, int[] rows) {
        for (int row : rows) {
            rowBackcolors.put(row, color);
        }
    }

    public String getRowBackcolor(int row) {
        return rowBackcolors.get(row);
    }
}
