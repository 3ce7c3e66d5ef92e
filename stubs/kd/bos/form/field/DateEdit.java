// Stand-in for the host platform: the control of a date field, with its display format and earliest date.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    private Date minDate;

    public DateEdit(String key) {
        super(key);
    }

    /**
     * This stub always gives this one pattern; the platform gives the display format set for the
     * field.
     */
    public String getFormatString() {
        return "yyyy-MM-dd";
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
