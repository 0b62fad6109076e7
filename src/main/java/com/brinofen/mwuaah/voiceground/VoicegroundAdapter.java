/*
 * Binds the rows of a database cursor to voice-ground list items and handles the four action
 * buttons on each row. getView reads score, title, length and status id from the cursor row. It
 * fills the author, text and pictures from the stored status and user, and tags every button with
 * a TVoiceStatus built from the same row. A click on one of the first three buttons runs comment,
 * which checks whether the status was already commented and then posts a comment or repost on a
 * worker thread chosen from the voice_tip and voice_transmit settings. Workers report through
 * myHandler, which shows toasts and, after a plain comment, may open a VoiceTipDialog.
 */
package com.brinofen.mwuaah.voiceground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TMyVoiceStatus;
import com.brinofen.mwuaah.beans.TVoiceStatus;
import com.brinofen.mwuaah.homepage.CommentActivity;
import com.brinofen.mwuaah.homepage.OnPictrueClickListener;
import com.brinofen.mwuaah.homepage.OnUserClickListener;
import com.brinofen.mwuaah.homepage.StatusAdapterInterface;
import com.brinofen.mwuaah.ui.FaceTextView;
import com.brinofen.mwuaah.ui.RecordImg;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

public class VoicegroundAdapter extends BaseAdapter implements StatusAdapterInterface, View.OnClickListener{
    private String		LOGTAG 			= "VoicegroundAdapter";
    
    /**
     * Values of Message.what that the worker threads in comment send to myHandler; each one
     * selects a toast, and SEND_TIP also triggers sendToMyBlog.
     */
    private final int 	HADCOMMENT 		= 2;
    private final int	SEND_TIP		= 3;
    private final int 	COMMENTING 		= 4;
    private final int	FORWAR_SUE		= 5;
    private final int	FORWAR_FAIL 	= 6;
    private final int	COMMENT_SUE 	= 7;
    private final int	COMMENT_FAIL 	= 8;
    private final int	FORWAR_COMMENT 	= 9;
    
    private Context context 	= null;
    public  ListView listView 	= null;
    
    /**
     * One RecordManager is handed to every row's RecordImg when the row is inflated, so stopMedia
     * stops playback for the whole list.
     */
    private RecordManager recordManager = null;
    
    private Bitmap deflaut_user_icon = null;
    private Bitmap deflaut_status_icon = null;
    private OnUserClickListener onUserClickListener;
    
    private Intent intent;
    /**
     * Rows are read by column index: 1 is the ID returned by getFirstID and getLastID, 2 the
     * title, 3 the score, 5 the length passed to setVoicelen and 6 the status id. The voice and
     * button data are also looked up by column name.
     */
    private Cursor cursor = null;
    
    /**
     * Logs the cursor count before any null check, so _cursor must not be null here, although
     * getCount and getItemId handle a null cursor later.
     */
    public VoicegroundAdapter(Context _context, Cursor _cursor, ListView _listView){
    	CommFunc.PrintLog(Log.WARN, LOGTAG, "cursor--count:" + _cursor.getCount());
    	
    	context = _context;
    	cursor = _cursor;
    	listView = _listView;
        
        deflaut_user_icon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.wb_user_default);
        deflaut_status_icon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.wb_image_default);
    	recordManager = new RecordManager(_context);
    	
    	onUserClickListener = new OnUserClickListener(_context);
    }
    
    public void stopMedia(){
    	if(recordManager != null){
    		recordManager.stop();
    	}
    }
    
    @Override
    public int getCount() {
    	if(cursor == null)
    	{
    		Log.i(LOGTAG, "cursor为null！");
    		return 0;
    	}
    	return cursor.getCount();
    }
    @Override
    public Object getItem(int position) {
    	
    	return null;
    }
    @Override
    public long getItemId(int position) {
    	if(cursor == null)
    	{
    		return -1;
    	}
    	cursor.moveToPosition(position);
    	return Long.valueOf(cursor.getString(6));
    }

    
    /**
     * Caches the row's child views once at inflation so recycled rows skip findViewById; rb1 to
     * rb4 map to button1 to button4, which onClick handles.
     */
    public class ViewHolder{
    	ImageView headImage = null;
    	TextView name;
    	ImageView titleImage;
    	TextView title;
    	TextView time;
    	FaceTextView content;
    	RecordImg voice;
    	ImageView verified;
    	ImageView statusPic;
    	Button rb1;
    	Button rb2;
    	Button rb3;
    	Button rb4;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewholder;
    	
    	/*
		 * 没有convertView则进行实例化，如果有则把这个值赋给convertView
		 */
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflating needs an Activity, so this cast fails if the adapter was built with any
			// other kind of Context.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.voice_ground_list, null);
			
			viewholder.headImage = (ImageView)convertView.findViewById(R.id.groundportraitImageView);
			viewholder.name = (TextView)convertView.findViewById(R.id.groundNameTextView);
			viewholder.titleImage = (ImageView)convertView.findViewById(R.id.groundCommendImageView);
			viewholder.title = (TextView)convertView.findViewById(R.id.groundTitleTextView);
			viewholder.time = (TextView)convertView.findViewById(R.id.groundTimeTextView);
			viewholder.content = (FaceTextView)convertView.findViewById(R.id.groundContentTextView);
			viewholder.voice = (RecordImg)convertView.findViewById(R.id.groundVoiceImage);
			viewholder.verified = (ImageView)convertView.findViewById(R.id.groundVImageView);
			viewholder.statusPic = (ImageView)convertView.findViewById(R.id.voicegroundStatusImageView);
			viewholder.rb1 = (Button)convertView.findViewById(R.id.button1);
			viewholder.rb2 = (Button)convertView.findViewById(R.id.button2);
			viewholder.rb3 = (Button)convertView.findViewById(R.id.button3);
			viewholder.rb4 = (Button)convertView.findViewById(R.id.button4);
			
			/*
			 * 为了更好的性能，只有当新建一个convertView的时候才创建一个viewHolder，一旦creat成功，
			 * 将它做一个标记，盖住View类内的间接，便于后面取出。
			 */
			convertView.setTag(viewholder);
			// Done only when the row is first inflated; the manager is shared, so a recycled row
			// needs no second call.
			viewholder.voice.setRecordManager(recordManager);
			
		} else {
			//否则取出之前存向viewholder标签当中的View
			viewholder = (ViewHolder) convertView.getTag();
		}
        
        // The cursor is shared with getItemId, getFirstID and getLastID, so it is repositioned
        // here before every read. isAfterLast catches a position at or past the count, and then
        // null is returned.
        cursor.moveToPosition(position);
        if(cursor.isAfterLast())
        	return null;

        // Column 3 is the score. Only 3, 4 and 5 set a background, and any other value clears it,
        // so a recycled row keeps no earlier item's score.
        switch (Integer.valueOf(cursor.getString(3))) {
            case 3:
                viewholder.titleImage.setBackgroundResource(R.drawable.voicground_score3);
                break;
            case 4:
                viewholder.titleImage.setBackgroundResource(R.drawable.voicground_score4);
                break;
            case 5:
                viewholder.titleImage.setBackgroundResource(R.drawable.voicground_score5);
                break;
            default:
                viewholder.titleImage.setBackgroundResource(0);
                break;
        }

        // The views bound from the status start empty, so a recycled row shows nothing of an
        // earlier item when the status id is "0", its status is not stored or a lookup fails.
        viewholder.name.setText("");
        viewholder.name.setOnClickListener(null);
        viewholder.headImage.setImageBitmap(deflaut_user_icon);
        viewholder.headImage.setOnClickListener(null);
        viewholder.title.setText("");
        viewholder.time.setText("");
        viewholder.content.setVisibility(View.GONE);
        viewholder.verified.setVisibility(View.GONE);
        viewholder.statusPic.setVisibility(View.GONE);
        // A status id of "0" means there is no stored status, so only the voice and buttons below
        // are bound.
        if( !cursor.getString(6).equals("0"))
        {
        	try 
        	{
        		Status status = ConfigHelper.getDataHelper(context).getStatus(cursor.getString(6)) ;
        		// Not stored (deleted since, say): the row keeps its voice and buttons, as with "0".
        		if(status==null) throw new WeiboException("status " + cursor.getString(6) + " not stored");
        		viewholder.title.setText(cursor.getString(2));
        		if(cursor.getString(5)!=null)
        		{
        			// Example: a column 5 value of "75" is shown as 1’ 15’’.
        			viewholder.time.setText(setVoicelen(Integer.valueOf(cursor.getString(5))));
        		}
        		
        		// The author is found through the user id stored for this voice. The same id and
        		// name go into the tags of both the name and the head image, where
        		// onUserClickListener reads them.
        		String uid = ConfigHelper.getDataHelper(context).getVoiceUserId(cursor.getString(6));
        		User user = ConfigHelper.getDataHelper(context).getUser(uid);
        		String username = user.getScreenName();
        		
        		viewholder.name.setText(username);
                viewholder.name.setTag(R.string.key_userid, uid);
                viewholder.name.setTag(R.string.key_username, username);
                viewholder.name.setOnClickListener(onUserClickListener);
                
                viewholder.headImage.setTag(R.string.key_userid, uid);
                viewholder.headImage.setTag(R.string.key_username, username);
                viewholder.headImage.setOnClickListener(onUserClickListener);
        		
        		try
        		{
        			String content = status.getText();
        			
        			// Strip the voice record mark from the status text
        			int i=content.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE);
        			// Everything from the last occurrence of the mark onward is dropped; text with
        			// no mark is kept whole.
        			if(i!=-1)
        			{
        				content = content.substring(0, i);
        			}
        			viewholder.content.setText(content);
        			
        			viewholder.content.setTextColor(Color.BLACK);
        			// The text view is hidden first and shown only when the text is non-empty, so
        			// a status made only of the mark leaves no blank line.
        			viewholder.content.setVisibility(View.GONE);
        			if(!content.equals(""))
        				viewholder.content.setVisibility(View.VISIBLE);
        		}
        		catch(Exception e)
        		{
        			// An error in the text step is swallowed here so that the verified badge and
        			// the pictures below are still bound.
        			e.printStackTrace();
        		}
        		
        		if(user.isVerified())
        		{
        			viewholder.verified.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			viewholder.verified.setVisibility(View.GONE);
        		}
        		
        		// With no profile image URL, the head image keeps the default icon set before the
        		// status lookup.
        		if(user.getProfileImageURL()!=null)
        		{
        			Bitmap bitmap = CommFunc.getImageBitmap(context, user.getProfileImageURL().toString(), R.drawable.wb_user_default);
        			viewholder.headImage.setImageBitmap(bitmap);
        		}
        		if( status.getThumbnail_pic()!=null && !status.getThumbnail_pic().equals("") )
        		{
        			viewholder.statusPic.setVisibility(View.VISIBLE);
        			Bitmap bitmap = CommFunc.getImageBitmap(context, status.getThumbnail_pic(), R.drawable.wb_image_default);
        			viewholder.statusPic.setImageBitmap(bitmap);
        			
        			// A new listener on each bind carries this row's thumbnail address and
        			// replaces any listener left by the recycled row.
        			viewholder.statusPic.setOnClickListener(new OnPictrueClickListener(context, status.getThumbnail_pic()));
        		}
        		else
        		{
        			viewholder.statusPic.setVisibility(View.GONE);
        		}
        	}
        	catch (WeiboException e) 
        	{
        		e.printStackTrace();
        	}
        }
        
        // Bound outside the status branch, so rows with status id "0" or a missing status still
        // get a playable voice.
        viewholder.voice.setRecordBlog(cursor.getString(cursor.getColumnIndex("voiceid")),cursor.getString(cursor.getColumnIndex("voiceurl")),listView);
        
        // A fresh TVoiceStatus on each bind is tagged on all four buttons. This lets onClick read
        // the row's data from the clicked view rather than from the cursor, whose position moves
        // as other rows bind.
        TVoiceStatus vstatus = new TVoiceStatus();
        vstatus.setVoiceId(cursor.getString(cursor.getColumnIndex("voiceid")));
        vstatus.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        vstatus.setScore(cursor.getString(cursor.getColumnIndex("score")));	
        vstatus.setVoiceURL(cursor.getString(cursor.getColumnIndex("voiceurl")));	
        vstatus.setTimeLen(cursor.getString(cursor.getColumnIndex("timelen")));
        vstatus.setSid(cursor.getString(cursor.getColumnIndex("sid")));
        viewholder.rb1.setTag(vstatus);
        viewholder.rb2.setTag(vstatus);
        viewholder.rb3.setTag(vstatus);
        viewholder.rb4.setTag(vstatus);
        viewholder.rb1.setOnClickListener(this);
        viewholder.rb2.setOnClickListener(this);
        viewholder.rb3.setOnClickListener(this);
        viewholder.rb4.setOnClickListener(this);
          
        return convertView;
    }
    /**
     * Formats a length as minutes and seconds using ’ and ’’ marks. Below 60 only seconds show, so
     * 45 gives 45’’. From 60 up, seconds below 10 get a leading zero: 65 gives 1’ 05’’ and 130
     * gives 2’ 10’’. Lengths 60 to 69 always take the zero-padded branch because their remainder
     * is under 10.
     */
    private String setVoicelen( int lens ){
    	if(lens < 60)
    		return lens + "’’";
    	else
    	{
    		if ( lens >= 70 && (lens - (lens/60)*60) >= 10 )
    			return (lens/60) + "’ "+ (lens-(lens/60)*60)+"’’";
    		else
    			return (lens/60) + "’ 0"+ (lens-(lens/60)*60)+"’’";
    	}
		
    }
    /**
     * Only rb1 changes; the other three buttons keep their clickable state.
     */
    public void setClickable(boolean _flag, ViewHolder viewholder){
    	viewholder.rb1.setClickable(_flag);
    }
    
    
	@Override
	public void setCount(int count) {
		
	}
	
	@Override
	public Cursor getCursor() {
		return cursor;
	}
	
	@Override
	public String getFirstID() {
		if(cursor==null || cursor.getCount() ==0)
		{
			return "0";
		}
		else
		{
			cursor.moveToFirst();
			return cursor.getString(1);
		}
	}

	@Override
	public String getLastID() {
		
		if(cursor==null || cursor.getCount() ==0)
		{
			return "0";
		}
		else
		{
			cursor.moveToLast();
			return cursor.getString(1);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The tag is the TVoiceStatus set in getView; the three comment buttons pass 0, 1 and 2 as
		// the type.
		TVoiceStatus vstatus = (TVoiceStatus) v.getTag();
		switch (v.getId()) 
		{
	    	case R.id.button1:
	    		comment(0,vstatus);
	    		break;
	    	case R.id.button2:
	    		comment(1,vstatus);
	    		break;
	    	case R.id.button3:
	    		comment(2,vstatus);
	    		break;
	    	case R.id.button4:
	    		Log.e(LOGTAG, "有话说");
        		intent = new Intent(context, CommentActivity.class);
        		// The sid must parse as a long, or this throws NumberFormatException;
        		// CommentActivity receives it together with kind 0.
        		intent.putExtra("status_id", Long.valueOf(vstatus.getSid()));
        		intent.putExtra("kind", 0);
        		context.startActivity(intent);
	    		break;
		}
	}	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter. The worker threads in comment post here, so toasts and the dialog run on
	 * that thread. SEND_TIP is sent only after a plain comment succeeds; it shows the success
	 * toast and then passes the bundle's sid, type and title to sendToMyBlog.
	 */
	Handler myHandler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) 
	    {   
            switch (msg.what) {
            	case COMMENTING:   
            		CommFunc.DisplayToast(context, R.string.voiceground_commenting);
	            	break; 
            	case COMMENT_SUE:
            		CommFunc.DisplayToast(context, R.string.comment_suc);
	            	break; 
            	case COMMENT_FAIL:
            		CommFunc.DisplayToast(context, R.string.comment_fail);
	            	break; 
            	case SEND_TIP:
            		CommFunc.DisplayToast(context, R.string.comment_suc);
            		sendToMyBlog(msg.getData().getString("sid"),msg.getData().getInt("type"),msg.getData().getString("title"));
            		break;
                case FORWAR_COMMENT: 
                	CommFunc.DisplayToast(context, R.string.voiceground_sending);
                	break;
                case FORWAR_FAIL:
                	CommFunc.DisplayToast(context, context.getResources().getString(R.string.voiceground_tip_title)+context.getResources().getString(R.string.fail));
                	break;
                case FORWAR_SUE:
                	CommFunc.DisplayToast(context, context.getResources().getString(R.string.voiceground_tip_title)+context.getResources().getString(R.string.succeed));
                	break;
                case HADCOMMENT:
                	CommFunc.DisplayToast(context, R.string.voiceground_alertDialog);
                	break;
            }   
	        super.handleMessage(msg);   
	    }   
	};
	
	/**
	 * The type selects the string resource at voiceground_comment1 plus type, so types 0 to 2 rely
	 * on the two string ids that follow it. That text plus the voice title is what gets posted.
	 * The isCommentVoiceStatus check runs on the calling thread before any worker starts, and a
	 * status already recorded as commented only gets the HADCOMMENT toast.
	 */
	private void comment(final int type, final TVoiceStatus vstatus){
		
		// Built up front but started only in the final else branch, when voice_tip is not "1" or
		// voice_transmit is neither "1" nor "0".
		final Thread thread = new Thread(new Runnable() {
		    public void run() {
		    	//评论
        		Message message1 = new Message();
        		message1.what = COMMENTING;
        		myHandler.sendMessage(message1);
            
            try {
	    		Log.i(LOGTAG, "vstatus.getSid()="+vstatus.getSid());
	    		CommFunc.PrintLog(Log.WARN,"-------------", context.getResources().getString(R.string.voiceground_comment1+type)+vstatus.getTitle());
				ConfigHelper.getWeiBoInst().updateComment(context.getResources().getString(R.string.voiceground_comment1+type)+vstatus.getTitle(), vstatus.getSid(), null);
				// Records the comment locally so that the next click on this status stops at the
				// isCommentVoiceStatus check.
				updateMyTVoiceStatus(vstatus.getSid());
				
				Message message = new Message();
				message.what = SEND_TIP;
				Bundle bundle = new Bundle();
				bundle.putString("sid", vstatus.getSid());
				bundle.putString("title", vstatus.getTitle());
				bundle.putInt("type", type);
				message.setData(bundle);
				myHandler.sendMessage(message);
				
			} catch (WeiboException e) {
				CommFunc.PrintLog(Log.WARN,"-------------", e.getStatusCode()+"");
				Log.e(LOGTAG, "接口报错！");
				// A status code of 400 is treated as already commented: the status is recorded as
				// commented, and HADCOMMENT is shown instead of a failure.
				if( e.getStatusCode() == 400 ){
					updateMyTVoiceStatus(vstatus.getSid());
					Message message = new Message();
	    		    message.what = HADCOMMENT;
	    		    myHandler.sendMessage(message);
				}else
				{
					Message message = new Message();
		    		message.what = COMMENT_FAIL;
		    		myHandler.sendMessage(message);
				}
				e.printStackTrace();
			}
		    }
		  });
		
//		转发
		boolean iscomment = ConfigHelper.getDataHelper(context).isCommentVoiceStatus(vstatus.getSid());
		if(!iscomment)
		{
			// With voice_tip "1" and voice_transmit "1", the text is sent as a repost with flag 1
			// instead of a plain comment, and success shows the forward toast.
			if ( ConfigHelper.getAuthInfo(context).getVoice_tip().equals("1") && ConfigHelper.getAuthInfo(context).getVoice_transmit().equals("1")){
	        	final Thread thread2 = new Thread(new Runnable() {
	        	    public void run() {
	            	try {
	            		Message message1 = new Message();
	            		message1.what = FORWAR_COMMENT;
	            		myHandler.sendMessage(message1);
	                    
						ConfigHelper.getWeiBoInst().repost(vstatus.getSid(), context.getResources().getString(R.string.voiceground_comment1+type) + vstatus.getTitle(), 1);
						updateMyTVoiceStatus(vstatus.getSid());
	            		
	            		Message message = new Message();
	            		message.what = FORWAR_SUE;
	            		myHandler.sendMessage(message);
					} catch (Resources.NotFoundException e2) {
	            		Message message = new Message();
	            		message.what = FORWAR_FAIL;
	            		myHandler.sendMessage(message);
						e2.printStackTrace();
					} catch (WeiboException e) {
						if( e.getStatusCode() == 400 ){
							updateMyTVoiceStatus(vstatus.getSid());
							Message message = new Message();
			    		    message.what = HADCOMMENT;
			    		    myHandler.sendMessage(message);
						}else
						{
							Message message = new Message();
		            		message.what = FORWAR_FAIL;
		            		myHandler.sendMessage(message);
						}
						e.printStackTrace();
					}
	        	    }
	        	  });
	        	thread2.start();
	        }else if( ConfigHelper.getAuthInfo(context).getVoice_tip().equals("1") && ConfigHelper.getAuthInfo(context).getVoice_transmit().equals("0") ){
				final Thread thread2 = new Thread(new Runnable() {
	        	    public void run() {
	        	        try {
	        	        	Message message1 = new Message();
	                		message1.what = COMMENTING;
	                		myHandler.sendMessage(message1);
	                		
	        	        	ConfigHelper.getWeiBoInst().repost(vstatus.getSid(),context.getResources().getString(R.string.voiceground_comment1+type)+vstatus.getTitle(), 0);
						updateMyTVoiceStatus(vstatus.getSid());
		
		        		message1 = new Message();
						message1.what = COMMENT_SUE;
						myHandler.sendMessage(message1);	
	        	      } catch (Resources.NotFoundException e2) {
	        	    		Message message = new Message();
	            		message.what = COMMENT_FAIL;
	            		myHandler.sendMessage(message);
	    				e2.printStackTrace();
	    			  } catch( WeiboException e2 )  {
		    				if( e2.getStatusCode() == 400 ){
								updateMyTVoiceStatus(vstatus.getSid());
								Message message = new Message();
				    		    message.what = HADCOMMENT;
				    		    myHandler.sendMessage(message);
							}else
							{
								Message message = new Message();
			            		message.what = FORWAR_FAIL;
			            		myHandler.sendMessage(message);
							}
							e2.printStackTrace();
		    			  }
	        	    }
	        	  });
	        	thread2.start();
	        } else {
	        	thread.start();
	        }
		}else{
			Log.e(LOGTAG, "再评论！");
			Message message = new Message();
    		message.what = HADCOMMENT;
    		myHandler.sendMessage(message);
		}
	}
	
	/**
	 * Marks sid as commented for the logged-in user in local storage and returns the data helper's
	 * result, starting from -1. It is called from worker threads, both after success and after a
	 * 400 error.
	 */
	private long updateMyTVoiceStatus(String sid){
		long flag = -1; 
    	TMyVoiceStatus tMyVoiceStatus = new TMyVoiceStatus();
    	tMyVoiceStatus.setIscomment(true);
		tMyVoiceStatus.setOwnerid(ConfigHelper.LoginUserID);
		tMyVoiceStatus.setSid(sid);
		flag = ConfigHelper.getDataHelper(context).updateMyVoiceStatus(tMyVoiceStatus);	
		return flag;
	}
	
	/**
	 * Opens the tip dialog only when voice_tip is "0"; any other value does nothing.
	 */
	private void sendToMyBlog(String sid, int type, String title) {
		if ( ConfigHelper.getAuthInfo(context).getVoice_tip().equals("0") ) {
			VoiceTipDialog voiceTipDialog = new VoiceTipDialog(context);
			voiceTipDialog.setStatusDate(sid, type, title);
			voiceTipDialog.show();
		}
	}
	
}
