/*
 * Binds a physical-exam report row whose file is an image, and manages its download. setViewData
 * builds the local path and picks open or download mode. A row click opens an image viewer, or
 * checks storage and network before download(). The holder answers the mobile-data confirmation
 * dialog. download() writes to a .tmp file and renames it on success, so the final path exists
 * only after a finished transfer.
 */
package com.solmeza.healthe100.holder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.mod.PhyExamRepMod;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class PhyExamReportHolder extends HealthE100BaseHolder<PhyExamRepMod>implements View.OnClickListener{
	private static final String TAG = "PhyExamReportHolder";
	private TextView tv_start_date;
	private TextView tv_end_date;
	private ImageButton ib_download;
	private LinearLayout ll_rate;
	private TextView tv_rate;
	private ProgressBar pb_rate;
	private String downloadPath;
	/**
	 * These are reset on every bind and read later by the click listener, the dialog handler and
	 * the download callbacks.
	 */
	private String filePath;
	private boolean isDownload;
	private RelativeLayout rl_download;
	private AlertDialog dialog;

	public PhyExamReportHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.item_phyexam_report, null);
		tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
		ib_download = (ImageButton) view.findViewById(R.id.ib_download);
		ll_rate = (LinearLayout) view.findViewById(R.id.ll_rate);
		tv_rate = (TextView) view.findViewById(R.id.tv_rate);
		pb_rate = (ProgressBar) view.findViewById(R.id.pb_rate);
		rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);
		return view;
	}

	@Override
	public void setViewData(PhyExamRepMod data) {
		tv_start_date.setText(data.getDate());
		downloadPath = data.getPath();
		
		// The path is <external storage>/<service no>_<user seq>_<last URL segment>, e.g.
		// S1_7_r.jpg for service no S1, user seq 7 and a URL ending in /r.jpg.
		filePath = Environment.getExternalStorageDirectory()
				+"/"+HomeActivity.getServiceNo(context)+"_"+HomeActivity.getUserSeq(context)+"_"+getFileNameFromUrl(downloadPath);
		final File file = new File(filePath);
		LogUtils.e(downloadPath);
		// Any existing file counts as downloaded with no content check; this rests on partial
		// transfers staying under the .tmp name.
		if (file != null && file.exists()) {
			Log.e(TAG, "文件已下载，可直接打开...");
			isDownload = true;
			ib_download.setBackgroundResource(R.drawable.ic_show_report);
			ll_rate.setVisibility(View.GONE);
		}else{
			isDownload = false;
			ib_download.setBackgroundResource(R.drawable.ic_download);
			ll_rate.setVisibility(View.GONE);
		}
		// A new listener is set on each bind; isDownload is read at click time, while the File is
		// the one captured here.
		rl_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (isDownload) {
					//显示文件
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					Uri uri = Uri.fromFile(file);
					intent.setDataAndType(uri, "image/*");

					/* 调用startActivity打开档 */
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Utils.Toast(context, "对不起，您的手机没有安装图片阅读器");
					}
					
				}else{
					//检测SD卡状态
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// At least 5,242,880 free bytes (5 * 1024 * 1024) are required.
						if (getSDCardAvailable() < 5 * 1024 * 1024) {
							Utils.Toast(context, "SD卡空间不足，请先清理SD卡");
						} else {
							//判断网络状态
							if (NetworkHelper.isNetworkAvailable(context) && !NetworkHelper.CheckWifiNetwork(context)) {
								// Reached only on a live non-Wi-Fi connection; with Wi-Fi, or with
								// no network, download() runs at once and failures reach
								// onFailure.
								dialog =  ProgressDialogHelper.showTemplateDialog(context, "当前手机处于非wifi状态，下载将会消耗流量，确定要下载吗？", "取消", "确认",  PhyExamReportHolder.this);
							} else {
								download();
							}
						}
					} else {
						Utils.Toast(context, "SD卡不可用，请检查SD卡状态");
					}
				}
	}
	});
	}
	/**
	 * 从Url获取文件名
	 */
	private String getFileNameFromUrl(String url) {
		// Keeps the text after the last slash, so a/b/r.jpg gives r.jpg; without a slash the whole
		// string is kept.
		return url.substring(url.lastIndexOf("/") + 1);
	}
	
	//获取SD卡剩余空间
	private long getSDCardAvailable() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Long multiplication: 1000 free blocks of 4096 bytes give 4,096,000 bytes, under the
		// 5,242,880 limit.
		return availableBlocks * blockSize;
	}

	@Override
	public void onClick(View v) {
		// dialog is set only by the mobile-data prompt, which passes this holder as the button
		// listener.
		switch (v.getId()) {
		case R.id.bt_dialog_left:
			dialog.dismiss();
			break;
		case R.id.bt_dialog_right:
			dialog.dismiss();
			download();
			break;
		default:
			break;
		}
		
	}
	
	//开始下载
		private void download() {
			ll_rate.setVisibility(View.VISIBLE);
			ib_download.setVisibility(View.GONE);
			HttpUtils hu = new HttpUtils();
			// The paths are copied into final locals, so the callbacks keep the paths of the bind
			// that started the download.
			final String targetPath = filePath;
			final String tmpPath = filePath + ".tmp";
			//下载文件
			hu.download(downloadPath, tmpPath, true, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					// Moving the finished .tmp file to the final name is what lets the existence
					// check in setViewData treat that file as complete.
					new File(tmpPath).renameTo(new File(targetPath));
					isDownload = true;
					ib_download.setVisibility(View.VISIBLE);
					ll_rate.setVisibility(View.GONE);
					ib_download.setBackgroundResource(R.drawable.ic_show_report);
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e(TAG, "arg1:"+arg1);
					ib_download.setVisibility(View.VISIBLE);
					ll_rate.setVisibility(View.GONE);
					Utils.Toast(context, "下载健康报告失败，请检查网络状态");
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					
					// current goes through double so the division is not integer division; 512 of
					// 2048 bytes gives 25%.
					tv_rate.setText("正在下载: " +  (int)(Double.parseDouble(current+"")/total * 100) + "%");
					pb_rate.setMax((int)total);
					pb_rate.setProgress((int)current);
				}
			});
			
		}
}
