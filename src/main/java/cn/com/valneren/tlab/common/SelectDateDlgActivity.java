/*
 * Shows a DatePicker preset from the intent's extras, falling back to today for any extra that is
 * missing or -1, and returns the picked date through setResult before finishing. Months cross the
 * intent as 1 to 12 and are shifted to and from the picker's 0-based months.
 */
package cn.com.valneren.tlab.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import cn.com.valneren.tlab.R;

import java.util.Calendar;

/**
 * 选择日期的对话框画面。
 * 传入的year、month（1～12）、day为-1时表示未设定，使用今天的日期。
 * 点击确定时以同样的键返回选择的年月日（RESULT_OK），取消时返回RESULT_CANCELED。
 */
public class SelectDateDlgActivity extends BaseActivity {

	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		setTitle(R.string.alert_carddate_blank);

		mDatePicker = (DatePicker) findViewById(R.id.date_picker);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so +1 puts today's month in the 1 to 12 form the extras use.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		Intent intent = getIntent();
		// Each part is replaced on its own, so passing only "year" still shows today's month and
		// day in that year.
		if (intent.getIntExtra("year", -1) != -1) {
			year = intent.getIntExtra("year", -1);
		}
		if (intent.getIntExtra("month", -1) != -1) {
			month = intent.getIntExtra("month", -1);
		}
		if (intent.getIntExtra("day", -1) != -1) {
			day = intent.getIntExtra("day", -1);
		}
		// DatePicker的月份从0开始
		mDatePicker.init(year, month - 1, day, null);
	}

	// 确定：返回选择的年月日
	public void selectDateOkClick(View v) {
		// Clearing focus commits a value still being typed into a picker field before it is read.
		mDatePicker.clearFocus();
		Intent data = new Intent();
		data.putExtra("year", mDatePicker.getYear());
		// Converted back to 1 to 12 to match the keys' convention.
		data.putExtra("month", mDatePicker.getMonth() + 1);
		data.putExtra("day", mDatePicker.getDayOfMonth());
		setResult(RESULT_OK, data);
		finish();
	}

	// 取消
	public void selectDateCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
