/*
 * Builds each welcome-back page in code inside one scrolling container, reporting every action
 * through notifyClick with the welcome-back view id. Each show method reads the current account
 * name, clears the container via startPage and adds its widgets, so only one page is present at a
 * time. Entering the game and tapping another saved account both go through confirm, which reports
 * the confirm component with the chosen name. The bind, switch and close buttons report only their
 * component ids.
 */
package com.welvaren.base.plugin.base.login.view.welback.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;
import com.welvaren.net.SsjjHaiWaiParams;

import java.util.ArrayList;

/**
 * 默认欢迎回来界面（代码构建）：游客（进入游戏、绑定、切换）、游客绑定（绑定方式）、正式账号（进入游戏、其他已保存账号、切换）。
 */
public class DefaultWelBackView extends BaseViewWelBack {

	private Context mContext;
	private LinearLayout mContent;

	public DefaultWelBackView(Context context) {
		super(context);
	}

	@Override
	public void initView(Context context) {
		mContext = context;
		// Unlike the login view, the root's layout params are left as they are; all pages go into
		// this scroll content.
		mContent = ViewUtil.addScrollContent(mRootView);
	}

	@Override
	public void showTempWelBackView() {
		String name = currentName();
		startPage("歡迎回來");
		mContent.addView(ViewUtil.newText(mContext, name));
		mContent.addView(ViewUtil.newText(mContext, BaseLanguageUtils.getValue("您正在使用遊客帳號，綁定帳號可保護遊戲資料")));
		// Entering the game confirms the name read at the start of this call.
		addConfirm("進入遊戲", name);
		addBindButtons();
		addButton("切換帳號", ViewEnum.getComponentBtnSwitch());
	}

	@Override
	public void showTempBindWelBackView() {
		startPage("綁定帳號");
		mContent.addView(ViewUtil.newText(mContext, currentName()));
		addBindButtons();
	}

	/** The current account, then the other saved accounts: tapping one logs in with it. */
	@Override
	public void showNormalWelBackView() {
		// Read once, so the row filter and the confirm button use the same name even if the
		// account changes later.
		final String name = currentName();
		startPage("歡迎回來");
		mContent.addView(ViewUtil.newText(mContext, name));
		addConfirm("進入遊戲", name);
		ArrayList<UserInfo> users = BaseLoginAdapterImpl.getInstance().getAllUserList();
		if (users != null) {
			for (final UserInfo user : users) {
				// Example: with current account a and saved accounts a, b and one without a name,
				// only b gets a row.
				if (user.username == null || user.username.equals(name)) {
					continue;
				}
				LinearLayout row = new LinearLayout(mContext);
				TextView tvName = ViewUtil.newText(mContext, user.username);
				tvName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirm(user.username);
					}
				});
				row.addView(tvName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				TextView delete = ViewUtil.newText(mContext, "X");
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SsjjHaiWaiParams params = new SsjjHaiWaiParams();
						params.addObj("deleteUser", user);
						notifyClick(ViewEnum.getViewWelBack(), ViewEnum.getComponentIvDelete(), params);
						// The page is rebuilt right after reporting the delete, so the row
						// disappears only if getAllUserList no longer holds that account by then.
						showNormalWelBackView();
					}
				});
				row.addView(delete);
				mContent.addView(row);
			}
		}
		addButton("切換帳號", ViewEnum.getComponentBtnSwitch());
	}

	private String currentName() {
		String name = BaseLoginAdapterImpl.getInstance().getUserInfo().username;
		// An absent name becomes an empty string, which the pages show and confirm sends as is.
		return name == null ? "" : name;
	}

	/** Clears the page and adds its bar: title and close. */
	private void startPage(String title) {
		// Welcome-back pages have no back button, only the close button added below.
		mContent.removeAllViews();
		LinearLayout bar = new LinearLayout(mContext);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvTitle = ViewUtil.newText(mContext, BaseLanguageUtils.getValue(title));
		tvTitle.setGravity(Gravity.CENTER);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView close = ViewUtil.newText(mContext, "X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getViewWelBack(), ViewEnum.getComponentIvClose(), null);
			}
		});
		bar.addView(close);
		mContent.addView(bar);
	}

	private void addBindButtons() {
		addButton("信箱", ViewEnum.getComponentBtnEmail());
		addButton("Google", ViewEnum.getComponentBtnGoogle());
		addButton("Facebook", ViewEnum.getComponentBtnFacebook());
		addButton("VK", ViewEnum.getComponentBtnVk());
		addButton("Twitter", ViewEnum.getComponentBtnTwitter());
		addButton("Apple", ViewEnum.getComponentBtnApple());
		addButton("Huawei", ViewEnum.getComponentBtnHuawei());
	}

	private void addConfirm(String text, final String userName) {
		ViewUtil.addButton(mContent, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(userName);
			}
		});
	}

	/**
	 * The name is the only parameter sent with the confirm component.
	 */
	private void confirm(String userName) {
		SsjjHaiWaiParams params = new SsjjHaiWaiParams();
		params.add("userName", userName);
		notifyClick(ViewEnum.getViewWelBack(), ViewEnum.getComponentBtnConfirm(), params);
	}

	/**
	 * Reports with null params, as the bind, switch and close buttons do.
	 */
	private void addButton(String text, final int componentId) {
		ViewUtil.addButton(mContent, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getViewWelBack(), componentId, null);
			}
		});
	}
}
