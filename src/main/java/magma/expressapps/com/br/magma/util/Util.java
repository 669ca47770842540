/*
 * Static helpers: a long-duration toast, an email-format check against Android's built-in pattern,
 * and the week-of-year numbers that a month spans.
 */
package magma.expressapps.com.br.magma.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Util {

    public static void showToast(String message, Context ctx) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    public static boolean checkEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Week-of-year numbers, weeks starting on Sunday, of every week that the month touches, in order.
     */
    public static Object[] getWeeksOfMonth(int month, int year) {
        List<Integer> semanas = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // Clearing first drops the current date and time of day, so only the fields set below
        // matter.
        cal.clear();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        // month is zero-based as in Calendar, so 0 is January.
        cal.set(year, month, 1);
        int dias = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int dia = 1; dia <= dias; dia++) {
            cal.set(Calendar.DAY_OF_MONTH, dia);
            Integer semana = cal.get(Calendar.WEEK_OF_YEAR);
            // Consecutive days share a week, so each number is kept only once; a 31-day month that
            // starts on a Saturday gives six numbers, and December can end with week 1 of the next
            // year.
            if (!semanas.contains(semana)) {
                semanas.add(semana);
            }
        }
        return semanas.toArray();
    }
}
