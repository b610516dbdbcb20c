/*
 * Dialog around a DatePicker that hides the month and day spinners, so only the year is chosen,
 * and caps the picker at December 31 of the current year. On commit it logs the values, reports
 * year, 1-based month and day to the listener, and closes. show(DateModel) seeds the picker before
 * displaying it.
 */
package jp.fentaria.bcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.eaglesakura.lib.android.game.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.calendar.DateModel;

/**
 * 年の入力を行うダイアログ
 */
public class DatePickDialog extends Dialog {


    /**
     * Callback for the picked values; month arrives 1-based.
     */
    public interface SelectedListener {
        void onDateSelected(int year, int month, int date);
    }

    public DatePickDialog(Context context, final SelectedListener listener) {
        super(context, R.style.App_Dialog);
        setContentView(R.layout.dialog_datepick);
        final DatePicker picker = (DatePicker) findViewById(R.id.date);
        // 不要な項目を完全に非表示とする
        picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
        // Both ids are resolved by name from the system resources, not from this app's R.
        picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

        // The maximum is the last day of this year, so in a year Y the picker allows up to Y-12-31
        // and no later year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(year, Calendar.DECEMBER, 31);
        picker.setMaxDate(calendar.getTimeInMillis());


        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = picker.getYear();
                int month = picker.getMonth() + 1; // ここは0始まりで月を表す
                int date = picker.getDayOfMonth();

                LogUtil.log(String.format("%d / %d / %d", year, month, date));
                // The listener runs before dismiss; the day is whatever the hidden spinner holds,
                // as set by show.
                listener.onDateSelected(year, month, date);
                dismiss();
            }
        });
    }

    /**
     * 現在設定されている年月日を設定し、表示させる
     *
     * @param dateModel 年月日
     */
    public void show(DateModel dateModel) {
        DatePicker picker = (DatePicker) findViewById(R.id.date);
        // Subtracts 1 from the model month to match the picker's 0-based months, the inverse of
        // the +1 on commit; for example, 4 becomes 3.
        picker.init(dateModel.year, dateModel.month - 1, dateModel.day, null);
        show();
    }
}
