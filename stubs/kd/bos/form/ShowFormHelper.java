// Stand-in for the host platform: builds the parameter of a lookup list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * Only the entity is kept here; the platform also applies the multi-select, F7 style and
     * lookup arguments.
     */
    public static ListShowParameter createShowListForm(String entity, boolean multiSelect, int f7Style, boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        return parameter;
    }
}
