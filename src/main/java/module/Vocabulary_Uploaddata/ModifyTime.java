/*
 * Times a vocabulary session using two static stamps in AppConstants, a start and an end.
 * Modify_time reports action 32 and sets the start only while the start is 0, then refreshes the
 * end. calculate_time, when a start exists, reports action 33 with the elapsed seconds and resets
 * both stamps to 0. So Modify_time must run first, or calculate_time sends nothing.
 */
package module.Vocabulary_Uploaddata;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import module.common.constants.AppConstants;

public class ModifyTime {

	public static void Modify_time() {
		Log.e("manman", "修改时间");
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		try {

			if (AppConstants.OperationStarttime_Vocabulary == 0) {
				Log.e("manman", "记录次数");

				String Uploaddata_time = "?parameter={"
						+ "\"businessCode\":"
						+ "\"User\",\"actionCode\":\"32\",\"actionStatus\":\"0\""
						+ ",\"operationCode\":{}" + "}";
				Uploaddata_time(Uploaddata_time);
				AppConstants.OperationStarttime_Vocabulary = formatter.parse(str)
						.getTime();
			}
			AppConstants.Operationendtime_Vocabulary = formatter.parse(str)
					.getTime();

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	public static void calculate_time() {
		Log.e("manman", "上传时间");
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		try {
			if (AppConstants.OperationStarttime_Vocabulary != 0) {
				Log.e("manman", "记录时间");
				// The current time is formatted and then parsed, so it keeps only the precision of
				// Time_format. For example, if the format keeps seconds, a start of 10:00:00 and a
				// current time of 10:05:30 give a duration of 330.
				int duration = (int) ((formatter.parse(str).getTime() - AppConstants.OperationStarttime_Vocabulary) / 1000);
				AppConstants.Operationendtime_Vocabulary = 0;
				AppConstants.OperationStarttime_Vocabulary = 0;

				String Uploaddata_time = "?parameter={"
						+ "\"businessCode\":"
						+ "\"User\",\"actionCode\":\"33\",\"actionStatus\":\"0\""
						+ ",\"operationCode\":{\"duration\":" + duration + "}"
						+ "}";

				Uploaddata_time(Uploaddata_time);
			}
			// This runs after the reset, so the end stamp holds the current time even though the
			// start is back to 0.
			AppConstants.Operationendtime_Vocabulary = formatter.parse(str)
					.getTime();

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	public static void Uploaddata_time(String Uploaddata_time) {
		new Uploaddata_time(Uploaddata_time).execute();
	}

}
