// Stand-in for AndBase's AbWheelUtil (sets up year/month/day wheels), written from the app's callers.
package com.andbase.library.view.wheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Sets up date wheels. Items are digit-only strings: years startYear..endYear, months "01".."12",
 * days "01".."N" where N follows the selected year and month.
 */
public class AbWheelUtil {

    /**
     * Fills three wheels with years startYear..endYear, months and days, and selects the given date.
     * A default of 0 (callers pass 0, 0, 0) means today's year, month or day.
     */
    public static void initWheelPickerYMD(final AbWheelView yearView, final AbWheelView monthView,
            final AbWheelView dayView, int defaultYear, int defaultMonth, int defaultDay,
            final int startYear, int endYear) {
        Calendar today = Calendar.getInstance();
        int year = defaultYear > 0 ? defaultYear : today.get(Calendar.YEAR);
        int month = defaultMonth > 0 ? defaultMonth : today.get(Calendar.MONTH) + 1;
        int day = defaultDay > 0 ? defaultDay : today.get(Calendar.DAY_OF_MONTH);

        List<String> years = new ArrayList<String>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearView.setAdapter(new AbStringWheelAdapter(years));
        yearView.setCyclic(false);
        yearView.setLabel("年");
        yearView.setCurrentItem(year - startYear);

        monthView.setAdapter(new AbStringWheelAdapter(numbers(12)));
        monthView.setCyclic(true);
        monthView.setLabel("月");
        monthView.setCurrentItem(month - 1);

        dayView.setAdapter(new AbStringWheelAdapter(numbers(daysOf(startYear + yearView.getCurrentItem(),
                monthView.getCurrentItem() + 1))));
        dayView.setCyclic(true);
        dayView.setLabel("日");
        dayView.setCurrentItem(day - 1);

        AbWheelView.OnWheelChangedListener followDays = new AbWheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
                int days = daysOf(startYear + yearView.getCurrentItem(), monthView.getCurrentItem() + 1);
                if (dayView.getAdapter().getItemsCount() != days) {
                    // setAdapter keeps the selected index, clamped to the new month.
                    dayView.setAdapter(new AbStringWheelAdapter(numbers(days)));
                }
            }
        };
        yearView.setOnWheelChangedListener(followDays);
        monthView.setOnWheelChangedListener(followDays);
    }

    /** "01".."count". */
    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }

    private static int daysOf(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
