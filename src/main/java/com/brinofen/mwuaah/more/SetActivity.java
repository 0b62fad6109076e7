/*
 * Shows the settings screen with two single-row lists: a voice-quality row backed by a
 * SimpleAdapter and a clear-cache row backed by MoreAdapter. onCreate must run iniView, then
 * setDate, then setAdapter. setDate fills the lists and sets the title, and setAdapter binds those
 * filled lists to the views that iniView found. Tapping the voice row opens a single-choice dialog
 * over the voice levels, and confirming stores the chosen index in the saved auth info. Tapping
 * the clear-cache row does nothing; that option takes effect at exit through OnClearMemory.
 */
package com.brinofen.mwuaah.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DeleteFileUtil;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.WriteFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *
 *
 *                      设置模块
 *
 */
public class SetActivity extends Activity implements
        TitleView.OnTitleActed,AdapterView.OnItemClickListener {
    private TitleView title = null;
 
    private String[] timeContent = null;
    /**
     * The dialog labels are in index order high, moderate, low, and the chosen index is what gets
     * stored as the voice level.
     */
    private String[] voiceContent = null;
    private ListView voiceListView;
    private ListView cleanStorelistView;
    private List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();
    private List<Map<String, String>> cleanStorelist = new ArrayList<Map<String, String>>();
    private String LOGTAG="SetActivity";
    /**
     * Index of the choice in the voice dialog. It is seeded from the stored level when the dialog
     * opens and updated on each tap.
     */
    private int voicelevel;
    public static boolean isCleanStore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set);
        iniView();
        setDate();
        setAdapter();
    }
    
    /*
     * 集合适配器
     */
    private void setAdapter() {
        // The from keys and to view IDs pair up by position, so title goes to the title text,
        // detail to the detail text and image to the icon.
        SimpleAdapter voiceAdapter = new SimpleAdapter(this, voiceList,
                R.layout.more_set_voice, new String[] { "title", "detail",
                        "image" }, new int[] { R.id.setTitleTextView,
                        R.id.setDetailsTextView, R.id.setIcon });
        voiceListView.setAdapter(voiceAdapter);
        MoreAdapter moreAdapter=new MoreAdapter(this,cleanStorelist);
        cleanStorelistView.setAdapter(moreAdapter);
    }

    /*
     * 数据的初始化
     */
    private void setDate() {
        title.setTitle(getResources().getString(R.string.set_title)
                .toString(),false);
        title.setButtonBackground(R.drawable.btn_title_exit, -1);
        /* 录音集合的数据 */
        Map<String, Object> voiceMap = new HashMap<String, Object>();
        voiceMap.put("title", getResources().getString(R.string.set_voice_title)
                .toString());
        voiceMap.put("detail", getResources().getString(R.string.set_voice_detail)
                .toString());
        voiceMap.put("image",R.drawable.set_voice);
        voiceList.add(voiceMap);
        
    	/* 清空存储数据 */
    	Map<String, String> cleanMap=new HashMap<String, String>();
    	cleanMap.put("title", getResources().getString(R.string.set_clean_title).
				toString());
    	cleanMap.put("detail", getResources().getString(R.string.set_clean_detail).
				toString());
    	cleanStorelist.add(cleanMap);
    }

    private void iniView() {
        title = (TitleView) findViewById(R.id.title_set);
        voiceListView = (ListView) findViewById(R.id.setListView1);
        cleanStorelistView = (ListView) findViewById(R.id.setListView2);
        setArrayDate();
        title.setOnTitleActed(this);
        voiceListView.setOnItemClickListener(this);
        cleanStorelistView.setOnItemClickListener(this);
    }

    private void setArrayDate() {
        timeContent = new String[] { getString(R.string.set_voice_1min),
                getString(R.string.set_voice_3min),
                getString(R.string.set_voice_5min),
                getString(R.string.set_voice_auto) };

        voiceContent = new String[] { getString(R.string.set_voice_mass_high),
                getString(R.string.set_voice_mass_moderate),
                getString(R.string.set_voice_mass_low), };

    }

    public void onClickLeftButton() {
        finish();
    }

    public void onClickRightButton() {
    }

    public void onSearch(String word) {
    }
    
    
    /* 
     * 清空缓存
     */
    public static void OnClearMemory()
	{
		// This method is static so MoreActivity can call it at exit without an instance. It
		// deletes the image and record directories at their configured paths.
		DeleteFileUtil.delete(ConfigHelper.IMAGE_PATH);
		DeleteFileUtil.delete(ConfigHelper.RECORD_PATH);
	}

    /* 选择语音级别 */

	public void OnClickVoice()
	{
		AlertDialog.Builder ab;
		ab=new AlertDialog.Builder(this);
		// The stored level is kept as a string and parsed here, and parseInt throws
		// NumberFormatException on a non-numeric value. It also serves as the preselected index
		// into the three voiceContent entries, so "1" preselects the moderate entry.
		voicelevel = Integer.parseInt(ConfigHelper.getAuthInfo(this).getVoiceLevel());
		ab.setTitle(getResources().getString(R.string.set_voice_mass_title)
                .toString()).setSingleChoiceItems(voiceContent, 
                voicelevel,
                new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				// If OK is pressed without tapping an item, voicelevel keeps the stored level.
				voicelevel = which;
				// The recorder level changes as soon as an item is tapped, before OK. Cancel does
				// not undo it; it only leaves the stored level unchanged.
				WriteFile.LELVE = WriteFile.VOICELELVE[which];
			}
		})
		.setPositiveButton(R.string.ok, 
                		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				SetActivity.this.ModifyRecordLevel(voicelevel);
			}
		}) .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/* listview的点击事件处理 */

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent ListView is compared by identity to tell the two lists apart. Position is
		// ignored because each list has one row.
		if (parent == cleanStorelistView) {

		} else if (parent == voiceListView) {      
			OnClickVoice();
		}
	}
	
	/*
	 * 修改录音级别
	 */
	public void ModifyRecordLevel(int level)
	{
		// The record is written only when the chosen level differs from the stored one. For
		// example, with "2" stored, choosing 0 updates the record to "0", while choosing 2 again
		// writes nothing.
		if(Integer.parseInt(ConfigHelper.getAuthInfo(this).getVoiceLevel())!=level)
		{
			TAuthInfo tauthInfo=ConfigHelper.getAuthInfo(this);
			tauthInfo.setVoiceLevel(""+level);
			ConfigHelper.getDataHelper(this).UpdateAuthInfo(tauthInfo);
		}   
	}

}
