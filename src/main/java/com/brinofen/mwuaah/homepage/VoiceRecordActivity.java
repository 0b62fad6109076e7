/*
 * Records, plays back and sends a short voice clip, driving a RecordManager taken from the
 * MediaSeekBar through two check buttons and a reset button. The manager reports each state change
 * to onStateChanged, which keeps nowState and the title's enabled state in step, while
 * onCheckedChanged turns button toggles into start and stop calls. When started with a "type"
 * extra, the activity returns the clip's paths and length to its caller. Otherwise the right title
 * button uploads the clip on a background thread, posts a status that points to it, and reports
 * the outcome to the UI thread through the handler. Leaving with a clip on file goes through a
 * MenuBlog that offers to keep the clip (as a result or as a draft) or to delete it.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.FaceVoiceView;
import com.brinofen.mwuaah.ui.MediaSeekBar;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import zendetec.BrinofenMediaUrlId;
import zendetec.BrinofenMediaUrlInfo;
import zendetec.Status;
import zendetec.WeiboException;

/**
 * 语音录制与回放
 */


public class VoiceRecordActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener, RecordManager.OnStateChangedListener, MenuBlog.OnMenuButtonClick, TitleView.OnTitleActed {

    /** 录音状态 */
    public int stateId = 0;
    /** 时长 */
    long duration;
    public String recordSize;
    public static final int TIME_LIMIT = 60;
    public static final String recordFormat = ".amr";
    boolean haveRecord = false;
    private CheckBox btnRecord;
    private CheckBox btnPlay;
    private Button btnReset;
    private LinearLayout info;
    MediaSeekBar seekBar;
    private RecordManager recordManager;
    private TitleView title;
    private ProgressDialog dialog = null;
    ImageView frame_img = null;
    ImageView frame_water = null;
    /**
     * Last state passed to onStateChanged. stop and onStop compare it with IDLE_STATE to decide
     * whether the manager needs a stop call.
     */
    int nowState = 0;
    /**
     * Passed as the type argument when the clip is published to the media server.
     */
    private String msgType = "0";
    FaceVoiceView faceView = null;
    private RelativeLayout layoutParent;
    /**
     * Set in onCreate. It selects the title style, the menu form (0 or 4) and whether the right
     * button returns a result or uploads.
     */
    boolean comeFromNewBlog = false;
    /**
     * Built while the activity is constructed, so it runs on the main thread and the upload thread
     * can use it to reach the dialogs. Message 0 reports a finished send; message 1 reports a
     * failure at any step.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // 消失进度条对话框
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    dialogReset("发送成功!", 0);
                    break;
                case 1:
                    // 消失进度条对话框
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    dialogReset("发送失败,请检查网络连接!", 1);
                    break;
            }
        }
    };
    /**
     * Read from frame_water's background when recording starts and cleared when it stops, so the
     * next take reads the background again.
     */
    AnimationDrawable frameAnimation = null;

    @Override
    protected void onStop() {
        super.onStop();
        // 停止录制
        if(nowState != RecordManager.IDLE_STATE){
            recordManager.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // When no user is logged in, keys get their default handling and the clip menu is skipped.
        if (ConfigHelper.LoginUserID == null || ConfigHelper.LoginUserID.equals("")) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }
        // While recording or playing, Back is always consumed. With a clip on file it opens the
        // keep/delete menu (form 0 from a new blog, 4 otherwise); without one it does nothing.
        if (nowState != RecordManager.IDLE_STATE && keyCode == KeyEvent.KEYCODE_BACK) {
            if (recordManager.haveRecordFile()) {
                showAlertDialog(comeFromNewBlog ? 0 : 4);
            }
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && recordManager.haveRecordFile()) {
            // When idle with a clip on file, Back offers the same menu choice as the title's left
            // button.
            if (recordManager.haveRecordFile()) {
                if (comeFromNewBlog){
                    showAlertDialog(0);
                }
                else {
                    showAlertDialog(4);
                }
            } else {
                finish();
            }
            flag = true;
        }else{
            // All other keys, including Back with no clip, get the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record);
        // Any "type" extra other than -1 marks a call from the new-blog screen.
        if (getIntent().getIntExtra("type", -1) != -1) {
            comeFromNewBlog = true;
        }
        frame_img = (ImageView) findViewById(R.id.frame_img);
        frame_water = (ImageView) findViewById(R.id.frame_water);
        btnRecord = (CheckBox) findViewById(R.id.btn_record_record);
        btnPlay = (CheckBox) findViewById(R.id.btn_record_play);
        btnReset = (Button) findViewById(R.id.btn_record_reset);
        seekBar = (MediaSeekBar) findViewById(R.id.seekbar);
        faceView = (FaceVoiceView) findViewById(R.id.face_voice_view);

        layoutParent = (RelativeLayout) findViewById(R.id.layout_parent);
        faceView.setParent(layoutParent);

        title = (TitleView) findViewById(R.id.record_title);
        title.setOnTitleActed(this);
        if (comeFromNewBlog) {
            title.setType(TitleView.TYPE_RECORD_NORMAL);
        } else {
            title.setType(TitleView.TYPE_RECORD);
        }
        // The seek bar owns the manager. Registering this activity as its listener is what feeds
        // onStateChanged and nowState, and faceView shares the same manager.
        recordManager = seekBar.getRecordManager();
        recordManager.setOnStateChangedListener(this);
        faceView.setRecordManager(recordManager);

        btnRecord.setOnCheckedChangeListener(this);
        btnPlay.setOnCheckedChangeListener(this);

        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogReset();
            }
        });

    }

    @Override
    protected void onResume() {
        // Sets the frame drawable on each resume; onCheckedChanged later casts this background to
        // AnimationDrawable.
        frame_water.setBackgroundResource(R.drawable.frame);
        super.onResume();
    }

    /**
     * Shows a notice with one button. Only type 0, a successful send, finishes the activity on
     * confirm; type 1 leaves the user here so the send can be tried again.
     */
    protected void dialogReset(String maessage, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(maessage);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    finish();
                }
            }
        });

        builder.create().show();
    }

    /**
     * With a clip on file, returns RESULT_OK with wavpath, wbpath and duration extras; otherwise
     * returns RESULT_CANCELED. The activity finishes in both cases.
     */
    public void returnSave() {
        String file = recordManager.getWavFilePath();
        String wbpath = recordManager.getWbFilePath();
        // 获取长度
        duration = recordManager.sampleLength();
        Intent intent = new Intent();
        intent.setClass(VoiceRecordActivity.this, NewBlogActivity.class);
        if (!recordManager.haveRecordFile()) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("wavpath", file);
            bundle.putString("wbpath", wbpath);
            bundle.putLong("duration", duration);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * form picks the menu variant and is passed back to onMenuClick together with the pressed
     * button's id.
     */
    public void showAlertDialog(int form) {
        MenuBlog menu = new MenuBlog(this, form);
        menu.setOnMenuButtonClick(this);
        menu.show();
    }

    /**
     * On confirm the clip files are deleted, the record button is unlocked and the seek bar is
     * zeroed, which returns the screen to its start; cancel changes nothing.
     */
    protected void dialogReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("重新录制将删除已录制的声音！");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 清空SD文件
                recordManager.delete();
                // Also clears the seconds label and, through relation, disables play and reset
                // again.
                recorderState(true);
                seekBar.setZero();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    protected void dialogFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还没有录音！");
        builder.setTitle("提示");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Play and reset can be used only while the record button is locked after a take. While
     * recording is still possible they stay disabled.
     */
    private void relation() {
        if (btnRecord.isEnabled()) {
            btnPlay.setEnabled(false);
            btnReset.setEnabled(false);
        } else {
            btnPlay.setEnabled(true);
            btnReset.setEnabled(true);
        }
    }

    /**
     * false locks recording and labels the record button with the length in whole seconds by
     * integer division, so 12500 shows "12"; a length of 0 leaves the label as it was. true
     * unlocks recording and clears the label.
     */
    private void recorderState(boolean flag) {
        btnRecord.setEnabled(flag);
        if (flag == false) {
            duration = recordManager.sampleLength();
            if (duration > 0) {
                btnRecord.setText(duration/1000 + "");
            }
        }
        else {
            btnRecord.setText("");
        }
        relation();
    }

    private void startPlay() {
        if (recordManager != null) {
            recordManager.startPlayback(null);
        }
    }

    private void startRecord() {
        if (recordManager != null) {
            recordManager.startRecord();
        }
    }

    private void stop() {
        // stop is sent only when the manager last reported recording or playing. duration is then
        // refreshed so later uploads and menus see the new length.
        if(nowState != RecordManager.IDLE_STATE){
            recordManager.stop();
            duration = recordManager.sampleLength();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == btnRecord) {
            // The drawable set in onResume is fetched once per take.
            if (frameAnimation == null) {
                frameAnimation = ((AnimationDrawable) frame_water.getBackground());
            }
            if (isChecked) {
                // Unchecked with the listener off, so the unchecked branch does not lock recording.
                if (!CommFunc.IsHaveSDCard()) {
                    btnRecord.setOnCheckedChangeListener(null);
                    btnRecord.setChecked(false);
                    btnRecord.setOnCheckedChangeListener(this);
                    CommFunc.DisplayToast(getApplicationContext(),getString(R.string.sdcardnotexists));
                } else {
                	frameAnimation.start();
                    // Any playback is stopped and the play button is unchecked before recording
                    // starts.
                    stop();
                    btnPlay.setChecked(false);
                    startRecord();
                }
            } else {
            	frameAnimation.stop();
            	// Cleared so the next take reads frame_water's background again.
            	frameAnimation = null;
                stop();
                // Locks the record button after a take; only the reset dialog unlocks it.
                recorderState(false);
            }
        } else if (buttonView == btnPlay) {
            if (isChecked) {
                // If recording is in progress, unchecking the record button here runs its
                // unchecked branch, which stops and locks recording before playback starts.
                btnRecord.setChecked(false);
                startPlay();
            } else {
                stop();
            }
        }
    }

    public void onError(int error) {

    }

    /**
     * IDLE unchecks both buttons, which runs onCheckedChanged for any button still checked. For
     * example, a recording ended by the manager goes through the stop-and-lock path.
     */
    public void onStateChanged(int state) {
        switch (state) {
            case RecordManager.IDLE_STATE:
                btnPlay.setChecked(false);
                btnRecord.setChecked(false);
                // The title buttons are enabled only when idle, so leaving or sending through the
                // title is blocked while recording or playing.
                title.setEnable(true);

                break;
            case RecordManager.RECORDING_STATE:
                title.setEnable(false);
                break;
            case RecordManager.PLAYING_STATE:
                title.setEnable(false);
                break;
        }
        // Assigned only after the switch, so listeners fired by the setChecked calls above still
        // see the previous state.
        nowState = state;
    }

    public void onMenuClick(int form, int btnID) {
        // Form 0 comes from a new blog: button 1 hands the clip back to the caller, button 2
        // deletes it and leaves.
        if (form == 0) {
            switch (btnID) {
                case 1:
                        returnSave();
                    break;
                case 2:
                    recordManager.delete();
                    finish();
                    break;
            }
        }

        if (form == 4) {
            switch (btnID) {
                case 1:
                    // Button 1 on form 4 keeps the clip as a draft stamped with the current time
                    // to the minute. The draft stores both file paths and the sample length as
                    // text, then the activity closes.
                    DraftBlog draftblog = new DraftBlog();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                    draftblog.setDate(df.format(new Date()));
                    draftblog.setRecord_path_wav(recordManager.getWavFilePath());
                    draftblog.setRecord_path_wb(recordManager.getWbFilePath());
                    draftblog.setRecord_duration(recordManager.sampleLength()+"");
                    ConfigHelper.getDataHelper(this).saveDraft(draftblog);
                    finish();
                    break;
                case 2:
                    // Deletes the clip files before closing, so nothing is left on storage.
                    recordManager.delete();
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onClickLeftButton() {
        // When not logged in, the activity closes at once and the menu is never shown.
        if (ConfigHelper.LoginUserID == null || ConfigHelper.LoginUserID.equals("")) {
            finish();
            return;
        }
        // With a clip on file, leaving goes through the keep/delete menu; without one the activity
        // simply closes.
        if (recordManager.haveRecordFile()) {
            if (comeFromNewBlog){
                showAlertDialog(0);
            }
            else {
                showAlertDialog(4);
            }
        } else {
            finish();
        }
    }

    public void onClickRightButton() {
        // Sending needs a logged-in user; otherwise a prompt from PublicMethod is shown instead.
        if (ConfigHelper.LoginUserID == null || ConfigHelper.LoginUserID.equals("")) {
            PublicMethod.onAlertDialog(this);
            return;
        }
        if (comeFromNewBlog) {
            // From a new blog the clip is handed back even if none was recorded, which gives
            // RESULT_CANCELED.
            returnSave();
        } else if (!recordManager.haveRecordFile()) {
            CommFunc.DisplayToast(VoiceRecordActivity.this,
                    R.string.record_no_record);
        } else {
            // The upload has three dependent steps: publish the wb file, post a status that
            // carries the returned location, then link the media to that status. A failure at any
            // step ends with message 1, and only full success sends message 0.
            Thread uploadfile = new Thread() {
                @Override
                public void run() {

                    String recordFile = recordManager.getWbFilePath();
                    File file = new File(recordFile);
                    BrinofenMediaUrlInfo hMediaInfo = null;
                    // A missing wb file is reported as a failed send without any network call.
                    if (!file.exists()) {
                        VoiceRecordActivity.this.handler.sendEmptyMessage(1);
                    }
                    else {

                        try {

                            // Uses the duration left by the last stop, recorderState or
                            // returnSave, with msgType as the type.
                            hMediaInfo = ConfigHelper.getWeiBoInst()
                                    .publishMediaOnBrinofenMediaServer(
                                            VoiceRecordActivity.this, file,
                                            duration, msgType);
                        } catch (WeiboException e) {
                            e.printStackTrace();
                        }
                        // 如果录音上传成功了
                        if (hMediaInfo != null
                                && hMediaInfo.Status.equals("0")) {
                            // 录音地址
                            String recordUrl = hMediaInfo.LocationStr;
                            // 发布录音微博
                            Status updateStatus = null;
                            try {
                                // dealRecordUrl builds the status text from the returned location.
                                // The status counts as posted only if the API returns a non-zero
                                // id.
                                String url = CommFunc.dealRecordUrl(
                                        recordUrl, "0");
                                updateStatus = ConfigHelper.getWeiBoInst()
                                        .updateStatus(url);
                            } catch (WeiboException e) {
                                e.printStackTrace();

                            }
                            if (updateStatus != null
                                    && updateStatus.getId() != 0) {

                                // 获取微博id
                                String statusId = updateStatus.getId() + "";
                                // Records a behaviour entry with event code 1003, the current
                                // formatted date and the connection type. The new status id is
                                // stored with it before the media link is made.
                                ConfigHelper
                                        .getDataHelper(VoiceRecordActivity.this)
                                        .SaveTUserBeHave(
                                                VoiceRecordActivity.this,
                                                new TUserBeHave(
                                                        "1003",
                                                        CommFunc.getFormatDate(),
                                                        "",
                                                        CommFunc
                                                                .getConnectionType(VoiceRecordActivity.this),
                                                        statusId));

                                // 关联录音与微博
                                BrinofenMediaUrlId brinofenResponse = null;
                                try {
                                    // Links the uploaded recording to the new status by its id and
                                    // passes the status JSON along.
                                    brinofenResponse = ConfigHelper
                                            .getWeiBoInst()
                                            .joinMediaIdTOBrinofenMediaServer(
                                                    VoiceRecordActivity.this,
                                                    null,
                                                    recordUrl,
                                                    statusId,
                                                    updateStatus.getJson()
                                                            .toString());
                                } catch (WeiboException e) {
                                    e.printStackTrace();
                                }
                                // 如果成功，则调用成功的hander
                                if (brinofenResponse != null
                                        && brinofenResponse.Status != null
                                        && brinofenResponse.Status.equals("0")) {
                                    // A media server Status of "0" counts as success, both for the
                                    // upload above and for this link.
                                    VoiceRecordActivity.this.handler
                                            .sendEmptyMessage(0);
                                } else {
                                    VoiceRecordActivity.this.handler
                                            .sendEmptyMessage(1);
                                }
                                // 如果微博发布不成功
                            } else {
                                VoiceRecordActivity.this.handler
                                        .sendEmptyMessage(1);
                            }
                        }
                        // 上传失败
                        else {
                            VoiceRecordActivity.this.handler
                                    .sendEmptyMessage(1);
                        }
                    }
                };

            };
            // The progress dialog opens right after the thread starts. It is not cancelable, so it
            // stays until the handler dismisses it.
            uploadfile.start();
            // 在这里显示一个进度条对话窗
            dialog = ProgressDialog.show(VoiceRecordActivity.this, "",
                    "正在发送...", true, false);
        }
    }
    @Override
    public void onSearch(String key) {

    }

}
