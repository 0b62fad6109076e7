/*
 * Shows the comments other users left for the logged-in user as a list, filling the hooks of
 * BaseHomePageActivity. The first load fetches GET_WEIBO_FIRSTCOUNT comments with no id bound.
 * Newer pages are fetched with a since id and older pages with a max id. SaveDBData stores each
 * fetched comment with an owner row, and fetches its commented status and its commenter when they
 * are not yet stored locally. findCursor reads the owner rows back for CommentCursorAdapter, and
 * onItemClick relies on getValuesFromIntent having filled dialogContent with the dialog's three
 * choices.
 */
package com.brinofen.mwuaah.datum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.OwnerComment;
import com.brinofen.mwuaah.homepage.BaseHomePageActivity;
import com.brinofen.mwuaah.homepage.CommentActivity;
import com.brinofen.mwuaah.homepage.DetailBlogActivity;
import com.brinofen.mwuaah.homepage.StatusCursorAdapter;
import com.brinofen.mwuaah.homepage.StatusListView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;

import java.util.List;

import zendetec.Comment;
import zendetec.Paging;
import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

/** 时间线即我的微的评论箱 */
public class CommentBoxActivity extends BaseHomePageActivity {
	public CommentBoxActivity() {

	}

	private final String LOGTAG = "CommentBoxActivity";

	@Override
	protected void initListViews() {
		super.initListViews();
	}

	@Override
	public String getUpdatePromptText() {
		// Example: with add_weibo_count 3 the prompt is homepage_get + "3" +
		// homepage_get_new_status; zero gives the no-update string instead.
		return add_weibo_count == 0 ? getString(R.string.homepage_no_update)
				: getString(R.string.homepage_get) + add_weibo_count
						+ getString(R.string.homepage_get_new_status);
	}

	@Override
	protected void InitTitle() {
		String titleStr = getString(R.string.comment_title);
		title.setOnTitleActed(this);
		title.setButtonBackground(R.drawable.btn_title_exit, -1);
		title.setTitle(titleStr, false);
	}

	@Override
	public List getListFromWeb(String sid) {
		List<Comment> list = null;
		Paging paging = new Paging();
		paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
		// sid goes through Long.valueOf, so a null or non-numeric id throws NumberFormatException,
		// which the catch below does not handle.
		paging.setSinceId(Long.valueOf(sid));
		try {
			// On a WeiboException the trace is printed and null is returned, so callers get null
			// rather than an empty list.
			list = ConfigHelper.getWeiBoInst().getCommentsToMe(paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView listView) {
		// statuses is the cursor held by the base activity; rows are laid out by the
		// comment-specific adapter.
		return new CommentCursorAdapter(this, statuses, listView);
	}

	@Override
	protected String setSelection() {
		return null;
	}

	@Override
	protected Cursor findCursor() {
		// Reads the rows that SaveDBData links to LoginUserID through saveOwnerComment.
		return ConfigHelper.getDataHelper(this).getCursorOwnerComment(
				String.valueOf(ConfigHelper.LoginUserID));
	}

	@Override
	protected List getListFromWeb() {
		List<Comment> list = null;
		Paging paging = new Paging();
		paging.setCount(ConfigHelper.GET_WEIBO_FIRSTCOUNT);
		try {
			list = ConfigHelper.getWeiBoInst().getCommentsToMe(paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {

	}

	@Override
	public void onSearch(String text) {

	}

	@Override
	protected int getFirstPageStatus() {
		return super.getFirstPageStatus();
	}

	@Override
	public void noDate() {
		new FirstInitDataThread().start();
	}

	@Override
	protected String setSaveStatusType() {
		return null;
	}

	@Override
	protected void getValuesFromIntent() {
		// The order fixes the meaning of which in onItemClick: 0 opens a reply, 1 opens the
		// commenter's profile and 2 opens the commented status.
		dialogContent = new String[] { getString(R.string.comment_reply),
				getString(R.string.comment_detail),
				getString(R.string.comment_status) };
	}

	private String[] dialogContent = null;

	@Override
	protected List getOldListFromWeb(String sid) {
		List<Comment> list = null;
		Paging paging = new Paging();
		paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
		// A max id bound pages backwards from the oldest comment shown, while the since id above
		// pages forwards.
		paging.setMaxId(Long.valueOf(sid));
		try {
			list = ConfigHelper.getWeiBoInst().getCommentsToMe(paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public int SaveDBData(List listdata) {

		// One OwnerComment is reused for every comment, and both of its fields are overwritten
		// before each save.
		OwnerComment ownerComment = new OwnerComment();
		int sum = 0;
		for (int i=0; i<listdata.size(); i++) {
			Comment comment = (Comment) listdata.get(i);
			String commid = Long.toString(comment.getId());
			String statusid = Long.toString(comment.getStatusId());
			ConfigHelper.getDataHelper(this).saveComment(
					comment);
			// sum is counted before the network steps, so a comment whose status or user fetch
			// fails is still counted.
			sum++;						
			ownerComment.setCommentid(String
					.valueOf((((Comment) listdata.get(i)).getId())));
			ownerComment.setOwner(ConfigHelper.LoginUserID);
			ConfigHelper.getDataHelper(this).saveOwnerComment(ownerComment);
			try {
				// The status is fetched only when it is missing locally, so a status with many
				// comments is requested once.
				if (ConfigHelper.getDataHelper(this).getStatus(statusid) == null) {
					Status status = ConfigHelper.getWeiBoInst().showStatus(
							statusid);
					ConfigHelper.getDataHelper(this).SaveStatus(status);
					// a repost's original, which its detail screen shows with it
					if (status.getRetweeted_status() != null && status.getRetweeted_status().getUser() != null) {
						ConfigHelper.getDataHelper(this).SaveStatus(status.getRetweeted_status());
						ConfigHelper.getDataHelper(this).SaveUser(status.getRetweeted_status().getUser());
					}
				}

				User comuser = comment.getUser();
				// A comment with no user skips the commenter step.
				if( comuser !=null )
				{
					String comm_userid = Long.toString(comuser.getId());
					CommFunc.PrintLog(1, "CommentBoxActivity", "userId="+comm_userid);
					if (ConfigHelper.getDataHelper(this).getUser(comm_userid) == null) {
						User user = ConfigHelper.getWeiBoInst().showUser(comm_userid);
						ConfigHelper.getDataHelper(this).SaveUser(user);
					}						
				}

			} catch (WeiboException e) {
				e.printStackTrace();
			}

		}
		// Runs once, after every comment and related record has been stored.
		DownAllImage();
		return sum;

	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2,
			final long arg3) {
		// arg3 is the id from CommentCursorAdapter.getItemId, which is the comment id read from
		// cursor column 1.
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(
								R.string.comment_dialog_title))
				.setItems(dialogContent, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String userName = "";
						String statusid = null;
						String userId = null;
						Intent intent;
						DataHelper dh = ConfigHelper
								.getDataHelper(CommentBoxActivity.this);
						// Both lookups go through the stored comment. In cases 0 and 2,
						// Long.valueOf throws if statusid comes back null.
						statusid = dh.getCommentStatusId(String.valueOf(arg3));
						userId = dh.getCommentUserId(String.valueOf(arg3));
						// A missing or empty user id, or a commenter not stored (its fetch
						// failed while saving), leaves userName empty.
						User commenter = userId == null || userId.equals("") ? null : dh.getUser(userId);
						if (commenter != null) {
							// The name is only passed on to the profile and status screens.
							userName = commenter.getName();
						}
						switch (which) {
						case 0:
							intent = new Intent(CommentBoxActivity.this,
									CommentActivity.class);
							intent.putExtra("comment_id", arg3);
							intent.putExtra("status_id",
									Long.valueOf(statusid));
							intent.putExtra("kind", 1);
							startActivity(intent);
							break;
						case 1:
							userId = ConfigHelper
									.getDataHelper(CommentBoxActivity.this)
									.getCommentUserId(String.valueOf(arg3));
							intent = new Intent(CommentBoxActivity.this,
									DatumActivity.class);
							CommFunc.PrintLog(Log.WARN,
									LOGTAG, "statusid=" + statusid + userName);
							intent.putExtra(
									CommentBoxActivity.this
											.getString(R.string.key_userid),
									userId);
							intent.putExtra(
									CommentBoxActivity.this
											.getString(R.string.key_username),
									userName);
							startActivity(intent);
							break;
						case 2:
							intent = new Intent(CommentBoxActivity.this,
									DetailBlogActivity.class);
							// DetailBlogActivity receives the status id as a long under the
							// key_userid string key.
							intent.putExtra(
									CommentBoxActivity.this
											.getString(R.string.key_userid),
									Long.valueOf(statusid));
							intent.putExtra(
									CommentBoxActivity.this
											.getString(R.string.key_username),
									userName);
							startActivity(intent);
							break;
						}

					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	@Override
	protected String setEvent() {
		return "1220";
	}
}
