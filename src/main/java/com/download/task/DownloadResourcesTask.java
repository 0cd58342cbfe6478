/*
 * Fetches a resource list over the network on a background thread, then on the main thread copies
 * a non-empty list into DownloadHelper, passes it to the callback's startDownload and submits it
 * through UpdateHelper when that helper's flag is set. An empty list instead triggers nulldata and
 * a short toast. The list field is written in doInBackground and read in onPostExecute, so it is
 * only set when the task is run through execute.
 */
package com.download.task;

import android.content.Context;
import android.widget.Toast;

import com.download.DownloadHelper;
import com.download.UpdateHelper;
import com.lordetix.R;

import java.util.List;

import module.common.task.AsyncTask;
import module.user.DownloadBean;
import module.user.JsonParser;

public class DownloadResourcesTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private List<DownloadBean> list;
	private DownloadRInterface drf;
	
	public interface DownloadRInterface{
		void startDownload(List<DownloadBean> list);
		void nulldata();
	}
	
	public DownloadResourcesTask(Context mContext,DownloadRInterface drf) {
		this.mContext = mContext;
		this.drf = drf;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.list = JsonParser.uploadResource_http();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (list.size() > 0) {
			DownloadHelper.copyDownloadResoucesDatas(list);
			drf.startDownload(list);
			if(UpdateHelper.getInstance(mContext).isSubmit_all()){
				UpdateHelper.getInstance(mContext).submit_all(list);
			}
		}else{
			drf.nulldata();
			Toast.makeText(mContext, R.string.DownloadResourcesTask_null, Toast.LENGTH_SHORT).show();
		}
	}
}
