// Stand-in for the host platform: a common (always shown) filter column of a list.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName, Object defaultValue) {
        super(fieldName, defaultValue);
    }
}
