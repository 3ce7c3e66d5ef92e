// Stand-in for the host platform: the base of the form data model, adding batch row creation.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IBillModel {

    public abstract void batchCreateNewEntryRow(String entry, TableValueSetter values);
}
