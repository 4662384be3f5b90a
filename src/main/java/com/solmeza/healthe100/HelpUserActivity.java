/*
 * Help screen whose buttons open three document activities or fetch and play a help video. The
 * video path runs download(), then downloadVideo(), then the xUtils callback. download() chooses
 * between resuming a leftover .tmp file, playing the finished file, or starting fresh after
 * storage and network checks. The callback renames the .tmp file to its final name and hands it to
 * a video player. A static flag on HomeActivity marks a download in progress, so a second tap does
 * not start another.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HelpUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 三个按钮
     */
    ImageButton btnDoc, btnVideo, btn_docuse;
    private AlertDialog dialog;

    private String downloadPath;
    private File fileTmp;
    private String filePath;
    private String filePathTmp;
    private ProgressDialogHelper helper;

    private TextView textView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ProgressDialogHelper(this);
        downloadPath = "http://video.example:29205/portalCMS/r/cms/www/downloads/yibaifen.mp4";
        setContentView(R.layout.root_helpuser);
        setupRootLayout();
    }

    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupView() {

        btnDoc = (ImageButton) findViewById(R.id.btn_doc);
        btnVideo = (ImageButton) findViewById(R.id.btn_video);
        btn_docuse = (ImageButton) findViewById(R.id.btn_docuse);
        //faq
        findViewById(R.id.btn_faq).setOnClickListener(this);
        btnDoc.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btn_docuse.setOnClickListener(this);

    }

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("帮助");
        getActivityHelper().setupActionLeftButton("返回", this);
    }


    @Override
    public void onClick(View v) {
        Intent mIntentDoc;
        switch (v.getId()) {
            case R.id.btn_doc:
                mIntentDoc = new Intent(HelpUserActivity.this, DocDirectionActivity.class);
                startActivity(mIntentDoc);
                break;

            case R.id.btn_video:
                download();

                break;

            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.btn_docuse:
                Intent mIntentDocUse;
                mIntentDocUse = new Intent(HelpUserActivity.this, DocUseQuestionActivity.class);
                startActivity(mIntentDocUse);
                break;
            case R.id.btn_faq:
                startActivity(new Intent(getApplicationContext(), FAQActivity.class));
                break;
            default:
                break;
        }
    }

    private void download() {

        // For the configured URL the last path segment is appended after "/hwyl_" under the
        // external storage root; the download writes to this path with ".tmp" appended until it
        // completes.
        filePath = Environment.getExternalStorageDirectory() + "/hwyl_"
                + getFileNameFromUrl(downloadPath);
        filePathTmp = filePath + ".tmp";
        fileTmp = new File(filePathTmp);
        File file = new File(filePath);

        if (fileTmp != null && fileTmp.exists()) {
            if (HomeActivity.isDownloading) {
                LogUtils.e("isDownloading");
                // Another download is already running, so only a progress dialog is shown and no
                // second request is made.
                textView = helper.showLoading3("正在下载: 0%");
                return;
            } else {
                LogUtils.e("11111111111");
                // The .tmp file remains but nothing is downloading, so the partial file is resumed
                // without checking storage or network again.
                HomeActivity.isDownloading = true;
                downloadVideo();
            }
        } else if (file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            } catch (Exception e) {
                Utils.Toast("您的手机还没有安装视频播放器，请先安装！");
            }
        } else if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断SD卡是否已挂载
            // 10 * 1024 * 1024 is 10,485,760 bytes; with less free space than that, the download
            // is refused.
            if (getSDCardAvailable() < 10 * 1024 * 1024) {
                Utils.Toast("SD卡空间不足，请先清理SD卡");
            } else {
                // Confirmation is asked only on an available non-Wi-Fi connection; with no network
                // at all, the else branch starts the download directly and its failure callback
                // reports the error.
                if (NetworkHelper.isNetworkAvailable(getApplicationContext()) && !NetworkHelper.CheckWifiNetwork(getApplicationContext())) {
                    // The dialog is kept in a field so the anonymous listener can dismiss it
                    // before acting on the choice.
                    dialog = ProgressDialogHelper.showTemplateDialog(HelpUserActivity.this, "当前手机处于非wifi状态，下载将会消耗流量，确定要下载吗？", "取消", "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.bt_dialog_left:
                                    dialog.dismiss();
                                    break;

                                case R.id.bt_dialog_right:
                                    dialog.dismiss();
                                    HomeActivity.isDownloading = true;
                                    downloadVideo();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    //如果是wifi状态则直接下载
                    HomeActivity.isDownloading = true;
                    downloadVideo();
                }
            }
        } else {
            Utils.Toast("SD卡不可用，请检查SD卡状态");
        }
    }

    private void downloadVideo() {
        textView = helper.showLoading3("正在下载: 0%");
        HttpUtils httpUtils = new HttpUtils();
        // The true argument asks xUtils to resume into an existing .tmp file rather than start
        // over, which the leftover-file branch in download() relies on.
        httpUtils.download(downloadPath, filePathTmp, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> response) {
                HomeActivity.isDownloading = false;
                helper.dismissDialog();
                // After the rename the .tmp file is gone, so the next tap in download() reaches
                // the finished-file branch and plays the video without downloading.
                fileTmp.renameTo(new File(filePath));
                // A missing video player surfaces as an exception from startActivity and is turned
                // into a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(filePath));
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.Toast("您的手机还没有安装视频播放器，请先安装！");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                helper.dismissDialog();
                HomeActivity.isDownloading = false;
                Utils.Toast("下载视频失败，请检查网络状态");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // current is turned into a double so the division is not integer division;
                // 2,500,000 of 10,000,000 bytes gives 0.25, shown as 25%.
                int rate = (int) ((Double.parseDouble(current + "") / total) * 100);
                textView.setText("正在下载: " + rate + "%");
            }
        });
    }

    private String getFileNameFromUrl(String url) {
        // Returns everything after the last slash; a URL without a slash returns the whole string,
        // since lastIndexOf gives -1.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /***
     * 获取SD卡剩余可用空间的大小
     *
     * @return
     */
    private long getSDCardAvailable() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both values are held as long before multiplying, so large cards do not overflow; for
        // example, 5,000 free blocks of 4,096 bytes give 20,480,000 bytes, above the 10 MB limit.
        return availableBlocks * blockSize;
    }
}
