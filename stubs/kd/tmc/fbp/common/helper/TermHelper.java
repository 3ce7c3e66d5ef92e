// Stand-in for the treasury base layer: terms written as "<y>y<m>m<d>d".
package kd.tmc.fbp.common.helper;

import java.time.Period;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.DateUtils;

public class TermHelper {

    private static final Pattern TERM = Pattern.compile("^(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?$");

    /** The base date moved on by the term. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        Matcher matcher = TERM.matcher(term);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(term);
        }
        Period period = Period.of(part(matcher, 1), part(matcher, 2), part(matcher, 3));
        return DateUtils.toDate(DateUtils.toLocal(baseDate).plus(period));
    }

    private static int part(Matcher matcher, int group) {
        return matcher.group(group) == null ? 0 : Integer.parseInt(matcher.group(group));
    }

    /** Whether the term is well formed; if not, a tip says how to write it. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        if (!term.isEmpty() && TERM.matcher(term).matches()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，请按“1y2m3d”的格式录入。", "TermHelper_0", "tmc-fbp-common"));
        return false;
    }
}
