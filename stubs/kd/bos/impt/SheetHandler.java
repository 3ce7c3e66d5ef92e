// Stand-in for the host platform: receives the rows of a sheet one by one.
package kd.bos.impt;

import java.util.Map;

public interface SheetHandler {

    void handleRow(ParsedRow row);

    /** One physical row: its 0-based number and the text of its non-blank cells by column. */
    class ParsedRow {

        private final int rowNum;
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data;
        }

        public int getRowNum() {
            return rowNum;
        }

        public String get(int col) {
            return data.get(col);
        }

        public Map<Integer, String> getData() {
            return data;
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }
}
