/*
 * Feeds a ListView that shows one status in detail, followed by its comments. Row 0 is the status
 * row. It is built from detail_blog_list_content and, when the replied-to status could be loaded,
 * also fills that status's block. Rows 1 to n show list entries at index position - 1. The comment
 * and forward counts live in fields that the setters change; a recycled row 0 only has those
 * counts rewritten. Every voice status or comment is handed the same RecordManager, so stopMedia
 * stops any of them.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.ui.RecordImg;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zendetec.Comment;
import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

public class CommonAdapter extends BaseAdapter{

	private Context context;
	private int itemId;
	private Status status;
	/**
	 * Replaced by the constructor's list argument; comment row p shows list.get(p - 1).
	 */
	public List<Comment> list = new ArrayList<Comment>();
	/**
	 * Shown on the status row and used as the base for each comment's floor number;
	 * inflatCommentList raises it to list.size() when it is smaller.
	 */
	private long lCommNum;
	private long forwardNum;
	private int color_hightlight;
	private String LOGTAG = "CommonAdapter";
	private ListView listView = null;
	/**
	 * One manager is shared by every RecordImg this adapter binds.
	 */
	private RecordManager recordManager = null;
	TextView tvContent;
	TextView tvTime;
	TextView tvForward;
	TextView tvComment;
	/**
	 * Stays null when there is no reply id, the status or its owner is not found locally, or the
	 * lookup throws.
	 */
	private Status reBlog = null;
	ImageView ivContent;
	private String strBlogOwner = null;
	RecordImg record;
    LinearLayout recordLayout;
	
	/**
	 * The constructor loads the replied status and its owner's name from local data. If either is
	 * missing, or a WeiboException is thrown, reBlog stays null and the replied block stays hidden.
	 */
	public CommonAdapter(Context con, int resId, Status statusArgu, List<Comment> listArgu, long commentCount,long forwardCount,
			ListView listView) {
		super();
		this.context = con;
		itemId = resId;
		status = statusArgu;
		list = listArgu;
		lCommNum = commentCount;
		forwardNum = forwardCount;
		color_hightlight = con.getResources().getColor(
				R.color.status_text_hightlight);
		this.listView = listView;
		recordManager = new RecordManager(context);
		
		long reStatusid = status.getInReplyToStatusId();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "restatusid:" + reStatusid);
        // -1 marks a status that replies to nothing, so reBlog and strBlogOwner stay null.
        if(reStatusid == -1){
        	return;
        }
		try {
			
			
			reBlog = ConfigHelper.getDataHelper(context).getStatus(
					String.valueOf(reStatusid));
			// The owner is looked up locally by the replied status's suid.
			User owner = reBlog == null ? null : ConfigHelper.getDataHelper(context).getUser(""+reBlog.getSuid());
			if (owner == null) {
				// Dropping reBlog here keeps inflateOriginBlog from showing a replied block with
				// no owner name.
				reBlog = null;
			} else {
				strBlogOwner = owner.getName();
			}
			
			
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	
	public void setCommentCount(long num){
		lCommNum = num;
	}
	
	public void setForwardCount(long num){
		forwardNum = num;
	}
	
	public long getCommentCount(){
		return lCommNum;
	}
	
	public long getForwardCount(){
		return forwardNum;
	}
	
	/**
	 * Callers use this to stop whatever the shared manager is playing, for example when leaving
	 * the screen.
	 */
	public void stopMedia() {
    	
    	if(recordManager != null)
    		recordManager.stop();
    	
    }

	@Override
	public int getCount() {
		
		// the first row shows the blog itself
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions up to and including the header count give null. With no headers, position 0
		// gives null and position 1 gives list.get(0).
		if(position <= listView.getHeaderViewsCount()){
			return null;
		}
		return list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Together with getViewTypeCount, this keeps the ListView from handing a comment view to
		// row 0 or the reverse, which the convertView branches in getView rely on.
		return (position == 0 ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.
								getSystemService
								(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled status row only has its counts rewritten; its text, image and replied block
		// stay as first bound. A recycled comment row is fully rebound.
		if ( convertView != null ){
			if(position == 0){
				refresh(convertView);
			} else {
				inflatCommentList(position - 1,convertView);
			}
			
			
		} else {
			if ( getItemViewType(position) == 0 ){
				convertView = inflater.inflate(R.layout.detail_blog_list_content, null);
				// The current status must be bound before the replied block; each fills its own
				// views in the same layout.
				inflateCurBlog(convertView);
				inflateOriginBlog(convertView);
			} else {
				
				CommFunc.PrintLog(Log.WARN, LOGTAG, "position = "
						+ position);
				
				convertView = inflateCommentView(inflater);
				inflatCommentList(position - 1,convertView);
			}
		}
		
		return convertView;
	}
	
	private void inflateOriginBlog(View convertView){
		// Without a replied status, rl_rect keeps its layout visibility.
		if(reBlog == null){
            return;
		}
		LinearLayout rl = (LinearLayout)convertView.findViewById(R.id.rl_rect);
		rl.setVisibility(View.VISIBLE);
		String strBit = reBlog.getThumbnail_pic();
		// The image is shown only when the thumbnail URL has more than one non-blank character. A
		// tap opens the original picture if one exists, otherwise the thumbnail URL.
		if ( strBit != null && strBit.trim().length() > 1)
		{

			ImageView ivContent = (ImageView)convertView.findViewById(R.id.iv_detail_origin_image);
			ivContent.setVisibility(View.VISIBLE);
			String url = reBlog.getOriginal_pic();
			if(url != null){
				ivContent.setOnClickListener(new OnPictrueClickListener(context,url));
			} else {
				ivContent.setOnClickListener(new OnPictrueClickListener(context,strBit));
			}
			
			Bitmap bitmap = CommFunc.getImageBitmap(context, strBit, R.drawable.wb_image_default);
			ivContent.setImageBitmap(bitmap);
		}
		
		TextView tvOriginContent = (TextView) convertView.findViewById(R.id.tv_detail_origin_text);
		RecordImg record = (RecordImg) convertView.findViewById(R.id.iv_detail_origin_record);
		String text = reBlog.getText();
		
		// For a voice post the text is cut at the last voice mark (either kind), so the marker and
		// what follows it are not shown. Otherwise the recycled RecordImg drops its manager.
		if(record.isRecordBlog(String.valueOf(reBlog.getId()), text, listView)){
			int end = Math.max(text.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE), text.lastIndexOf(ConfigHelper.RECORD_MARK_START_TWO));
			text = text.substring(0, end);
			
			record.setRecordManager(recordManager);
		} else {
			record.removeRecordManager();
		}
		// Displays as flag_post, owner name, colon, text.
		tvOriginContent.setText(context.getText(R.string.flag_post).toString()
				+ strBlogOwner + context.getText(R.string.colon)+ text);
		PublicMethod.addURLSpan(context, tvOriginContent, null, color_hightlight);
		
		String strTime =getCollectTime(reBlog.getCreatedAt());
		((TextView)convertView.findViewById(R.id.cb_detail_origin_time)).setText(strTime);
		
		// Counts are only written when non-empty, so otherwise the layout's text stays.
		String commentnum = reBlog.getCommentNum();
		if(commentnum != null && !commentnum.equals("")){
			((TextView)convertView.findViewById(R.id.tv_detail_origin_comment_num)).setText(commentnum);
		}
		String renum = reBlog.getRTNum();
		if(renum != null && !renum.equals("")){
			((TextView)convertView.findViewById(R.id.tv_detail_origin_forward_num)).setText(renum);
		}
		
		
		
	}
	
	private View inflateCommentView(LayoutInflater inflater) {
		return inflater.inflate(itemId, null);
	}
	
	/**
	 * position is already an index into list, since getView subtracted 1.
	 */
	private View inflatCommentList(int position,View convertView){
		
		
		
		
		Comment comInfo = list.get(position);
		if ( comInfo != null){
			
			
			User user = comInfo.getUser();
			
			// A comment with no embedded user falls back to the locally stored user with its reply
			// user id.
			if(user == null){
				Long userId = comInfo.getInReplyToUserId(); 
				user = ConfigHelper.getDataHelper(context).getUser(String.valueOf(userId));
			}
			
			String useProvin = user.getProvince();
			String useCity = user.getCity();
			String strCity = CommFunc.findProvice(context.getResources(),useProvin,useCity);
			
			((TextView)convertView.findViewById(R.id.tv_list_item_city)).setText(strCity);			
			
			RecordImg record = (RecordImg) convertView.findViewById(R.id.trans_record_image);
			
			String str = comInfo.getText();
			boolean isRecordBlog = record.isRecordBlog(""+comInfo.getId(), str, listView); 
			if(isRecordBlog){
				// A comment is cut at the last voice mark of either kind, as statuses are: a voice
				// comment carries RECORD_MARK_START_TWO, a quoted status RECORD_MARK_START_ONE.
				int end = Math.max(str.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE), str.lastIndexOf(ConfigHelper.RECORD_MARK_START_TWO));
				str = str.substring(0, end);
				
				record.setRecordManager(recordManager);
			} else {
				record.removeRecordManager();
			}
			
			
			Date date = comInfo.getCreatedAt();
			String strDate = getCollectTime(date);
			((TextView)convertView.findViewById(R.id.tv_list_item_time)).setText(strDate);
			
			
			// Floor = lCommNum - position. With lCommNum 10 and three comments, indexes 0 to 2
			// show 10, 9, 8. With lCommNum 2, it is raised to 3, so the last comment shows 1.
			if(lCommNum < list.size()){
				lCommNum = list.size();
			}
			((TextView)convertView.findViewById(R.id.tv_list_item_count)).setText("" +
					(lCommNum - position) + context.getText(R.string.floor));
			
			
			// Displays as flag_post, user name, " : ", text.
			StringBuffer stringBuffer = new StringBuffer(context.getText(R.string.flag_post).toString()+
					user.getName());
			stringBuffer.append(" : ");
			stringBuffer.append(str);
			TextView tvContent = (TextView)convertView.findViewById(R.id.tv_list_item_content);
			tvContent.setText(stringBuffer.toString());
			PublicMethod.addURLSpan(context, tvContent, null, color_hightlight);
		}
		
		
		return convertView;
		
	}
	
	
	/**
	 * Formats as MM-dd, two spaces, HH:mm in local time; a null date gives "". Calendar months
	 * start at 0, so MONTH > 8 means October or later. March 5 at 9:07 gives "03-05  09:07".
	 */
	private String getCollectTime(Date date){
		String strDate = "";
		Calendar calen = Calendar.getInstance();
		if(calen != null && date != null){
			calen.setTime(date);
			
			String strMonth;
			if ( calen.get(Calendar.MONTH) > 8 ){
				
				strMonth = "" + (calen.get(Calendar.MONTH) + 1);
			} else {
				
				strMonth = "0" + (calen.get(Calendar.MONTH) + 1);
			}
			
			String strDay;
			if ( calen.get(Calendar.DAY_OF_MONTH) > 9 ){
				
				strDay = "" + calen.get(Calendar.DAY_OF_MONTH);
			} else {
				
				strDay = "0" + calen.get(Calendar.DAY_OF_MONTH);
			}
			
			String strHour;
			if ( date.getHours() > 9 ){
				
				strHour = "" + date.getHours();
			} else {
				
				strHour = "0" + date.getHours();
			}		
			
			strDate = strMonth + "-" + strDay + "  " + strHour + ":" +
			(date.getMinutes() > 9 ? "" + date.getMinutes() : "0" + date.getMinutes());
		}
		
		
		
		return strDate;
	}
	
	private void inflateCurBlog(View convertView) {
		
		TextView tvContent = (TextView)convertView.findViewById(R.id.tv_detail_content);
		TextView tvTime = (TextView)convertView.findViewById(R.id.tv_detail_time);
		TextView tvForward = (TextView)convertView.findViewById(R.id.tv_detail_cur_forward_count);
		TextView tvComment = (TextView)convertView.findViewById(R.id.tv_detail_cur_comment_num);
		ImageView ivContent =(ImageView)convertView.findViewById(R.id.iv_detail_cur);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.rl_rect);
		RecordImg record = (RecordImg) convertView.findViewById(R.id.iv_detail_record);
		String str = status.getText();
		
		boolean isRecordBlog = record.isRecordBlog(status.getId()+"", str, listView); 
		
		if(isRecordBlog){
			int end = Math.max(str.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE), str.lastIndexOf(ConfigHelper.RECORD_MARK_START_TWO));
			str = str.substring(0, end);
			
			record.setRecordManager(recordManager);
		} else {
			record.removeRecordManager();
		}
		
		tvContent.setText(str);
		PublicMethod.addURLSpan(context, tvContent, null, color_hightlight);
		
		Date date = status.getCreatedAt();
		String strDate = getCollectTime(date);
		tvTime.setText(strDate);
		
		
		String strBitUrl = status.getThumbnail_pic();
		String strOriginal_pic = status.getOriginal_pic();
		// The click listener is set only when an original picture exists; the bitmap is set only
		// for a thumbnail URL of more than one non-blank character.
		if(strOriginal_pic != null){
			ivContent.setOnClickListener(new OnPictrueClickListener(context,strOriginal_pic));
		}
		if(strBitUrl != null && strBitUrl.trim().length() > 1){
			Bitmap bitmap = CommFunc.getImageBitmap(context, strBitUrl, R.drawable.wb_image_default);
			ivContent.setImageBitmap(bitmap);
		}

		// Counts come from the fields, so a later setter call shows up through refresh.
		tvForward.setText("" + forwardNum);
		tvComment.setText(String.valueOf(lCommNum));
		
	}
	
	/**
	 * Used only for a recycled row 0: it rewrites the two counts and leaves the rest of the row
	 * untouched.
	 */
	private void refresh(View convertView){
		
		TextView tvForward = (TextView)convertView.findViewById(R.id.tv_detail_cur_forward_count);
		TextView tvComment = (TextView)convertView.findViewById(R.id.tv_detail_cur_comment_num);
		tvForward.setText("" + forwardNum);
		tvComment.setText(String.valueOf(lCommNum));
		
	}
}
