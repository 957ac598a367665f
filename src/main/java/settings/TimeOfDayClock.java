/*
 * Computes milliseconds since local midnight from a Calendar snapshot taken when the object is
 * created, so repeated calls return the same value.
 */
package settings;

import java.util.Calendar;

public class TimeOfDayClock {

    private Calendar calendar = Calendar.getInstance();

    public long getMillisOfDay() {

        // Example: at 10:30:15.250 this gives (10*60+30)*60*1000 + 15*1000 + 250 = 37815250.
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60
                + calendar.get(Calendar.MINUTE)) * 60 * 1000L
                + calendar.get(Calendar.SECOND) * 1000
                + calendar.get(Calendar.MILLISECOND);
    }

}
