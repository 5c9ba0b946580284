/*
 * Builds every login page in code inside one scrolling container. Each user action is reported
 * upward through notifyClick with the login view id, a component id and optional SsjjHaiWaiParams.
 * Each show method records the current page in mPage, clears the container through startPage and
 * adds that page's widgets, so only one page exists at a time. The e-mail page and the register
 * pages reuse the same EditText fields, and loadDefaultUser fills the saved-account list only
 * while the e-mail page is current. Moving between the main, e-mail and register pages happens
 * locally, though opening the register page is also reported.
 */
package com.welvaren.base.plugin.base.login.view.login.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.enums.ViewEnum;
import com.welvaren.base.plugin.base.login.user.UserAccountManager;
import com.welvaren.base.plugin.base.login.user.data.UserInfo;
import com.welvaren.base.plugin.base.login.view.base.ViewUtil;
import com.welvaren.net.SsjjHaiWaiParams;

import java.util.ArrayList;

/**
 * 默认登录界面（代码构建）：主界面（游客、信箱、第三方）、信箱登录（含已保存账号及删除）、注册、绑定注册。
 */
public class DefaultLoginView extends BaseViewLogin {

	/**
	 * Page ids kept in mPage. PAGE_REGISTER and PAGE_BIND_REG are also sent as the loginType of a
	 * registration, so changing their values changes what the handler receives.
	 */
	private static final int PAGE_MAIN = 0, PAGE_EMAIL = 1, PAGE_REGISTER = 4, PAGE_BIND_REG = 6;

	private Context mContext;
	private LinearLayout mContent;
	/**
	 * Read by startPage to decide on a back button and by loadDefaultUser to refuse work off the
	 * e-mail page, so each show method sets it before calling startPage.
	 */
	private int mPage = PAGE_MAIN;
	/**
	 * Shared by the e-mail and register pages, and each page reassigns them to its own new fields.
	 * A listener therefore reads whichever page built them last, and mEtConfirm exists only after
	 * a register page.
	 */
	private EditText mEtName, mEtPassword, mEtConfirm;
	/**
	 * Holder of the saved-account rows, created only by the e-mail page. It stays set after
	 * leaving that page, which is why loadDefaultUser also checks mPage.
	 */
	private LinearLayout mSavedUsers;

	public DefaultLoginView(Context context) {
		super(context);
	}

	@Override
	public void initView(Context context) {
		mContext = context;
		// The frame fills its parent, and every page is built inside the scroll content returned
		// below, which startPage empties on each page change.
		mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mContent = ViewUtil.addScrollContent(mRootView);
	}

	@Override
	public void showMainLoginView() {
		mPage = PAGE_MAIN;
		// startPage runs first because it removes all views; it then adds the title bar that the
		// buttons follow.
		startPage("登錄", ViewEnum.getComponentTvTitleLogin());
		addButton("遊客登入", ViewEnum.getComponentBtnTemp());
		// Only this button switches pages locally instead of reporting a component id.
		ViewUtil.addButton(mContent, "信箱登錄", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmailLoginView();
			}
		});
		addButton("Google", ViewEnum.getComponentBtnGoogle());
		addButton("Facebook", ViewEnum.getComponentBtnFacebook());
		addButton("VK", ViewEnum.getComponentBtnVk());
		addButton("Twitter", ViewEnum.getComponentBtnTwitter());
		addButton("Apple", ViewEnum.getComponentBtnApple());
		addButton("Huawei", ViewEnum.getComponentBtnHuawei());
		// The two policy links sit side by side in a default horizontal row.
		LinearLayout links = new LinearLayout(mContext);
		links.addView(newLink("用戶協議", ViewEnum.getComponentTvUserArgeement()));
		links.addView(newLink("隱私協議", ViewEnum.getComponentTvUserPrivacy()));
		mContent.addView(links);
	}

	@Override
	public void showEmailLoginView() {
		mPage = PAGE_EMAIL;
		startPage("信箱登錄", ViewEnum.getComponentTvTitleLogin());
		mEtName = ViewUtil.addEdit(mContent, "信箱", false);
		mEtPassword = ViewUtil.addEdit(mContent, "密碼", true);
		ViewUtil.addButton(mContent, "登入", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mEtName.getText().toString().trim();
				String password = mEtPassword.getText().toString();
				// A saved account picked without a password logs in with its saved token.
				boolean saved = password.length() == 0
						&& UserAccountManager.findUserByName(BaseLoginAdapterImpl.getInstance().getEmailUserList(), name) != null;
				SsjjHaiWaiParams params = new SsjjHaiWaiParams();
				// Example: a name found in the saved e-mail list with an empty password field
				// sends loginType 3. Any typed password, or an unknown name, sends 1 together with
				// the typed password.
				params.addObj("loginType", saved ? 3 : 1);
				params.add("userName", name);
				// Unlike the name, the password is not trimmed, so spaces in it are sent as typed.
				params.add("userPassword", password);
				notifyClick(ViewEnum.getViewLogin(), ViewEnum.getComponentBtnConfirm(), params);
			}
		});
		mContent.addView(newLink("忘記密碼", ViewEnum.getComponentTvForgetPwd()));
		TextView register = ViewUtil.newText(mContext, BaseLanguageUtils.getValue("註冊"));
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is reported before the page switch, and the switch happens whatever
				// the handler does.
				notifyClick(ViewEnum.getViewLogin(), ViewEnum.getComponentTvTitleReg(), null);
				showRegister(PAGE_REGISTER);
			}
		});
		mContent.addView(register);
		mSavedUsers = new LinearLayout(mContext);
		mSavedUsers.setOrientation(LinearLayout.VERTICAL);
		mContent.addView(mSavedUsers);
		// Called last so that mPage is already PAGE_EMAIL and mEtName exists, both of which
		// loadDefaultUser needs.
		loadDefaultUser();
	}

	@Override
	public void showBindRegView() {
		showRegister(PAGE_BIND_REG);
	}

	/**
	 * type is both the page id stored in mPage and the loginType sent on submit: 4 for a plain
	 * registration, 6 for bind registration. Both pages use the register title component id and
	 * differ only in title text and back behaviour.
	 */
	private void showRegister(final int type) {
		mPage = type;
		startPage(type == PAGE_BIND_REG ? "綁定帳號" : "註冊", ViewEnum.getComponentTvTitleReg());
		mEtName = ViewUtil.addEdit(mContent, "信箱", false);
		mEtPassword = ViewUtil.addEdit(mContent, "密碼", true);
		mEtConfirm = ViewUtil.addEdit(mContent, "確認密碼", true);
		ViewUtil.addButton(mContent, "註冊", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SsjjHaiWaiParams params = new SsjjHaiWaiParams();
				params.addObj("loginType", type);
				params.add("userName", mEtName.getText().toString().trim());
				params.add("userPassword", mEtPassword.getText().toString());
				params.add("userConfirmPassword", mEtConfirm.getText().toString());
				// No verification code field is built, so an empty code is always sent.
				params.add("verifyCode", "");
				notifyClick(ViewEnum.getViewLogin(), ViewEnum.getComponentBtnConfirm(), params);
			}
		});
	}

	@Override
	public void clearPassword() {
		// Null until a page with a password field has been built.
		if (mEtPassword != null) {
			mEtPassword.setText("");
		}
	}

	/** Lists the saved e-mail accounts; the newest fills the name field. */
	@Override
	public void loadDefaultUser() {
		// Does nothing before the e-mail page exists or while another page is shown, so callers
		// may call it at any time.
		if (mSavedUsers == null || mPage != PAGE_EMAIL) {
			return;
		}
		// The list is rebuilt from scratch on each call, so repeated calls do not duplicate rows.
		mSavedUsers.removeAllViews();
		ArrayList<UserInfo> users = BaseLoginAdapterImpl.getInstance().getEmailUserList();
		if (users == null) {
			return;
		}
		for (final UserInfo user : users) {
			LinearLayout row = new LinearLayout(mContext);
			TextView name = ViewUtil.newText(mContext, user.username);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking an account fills the name and empties the password, which makes the
					// login button send loginType 3 for it.
					mEtName.setText(user.username);
					clearPassword();
				}
			});
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			TextView delete = ViewUtil.newText(mContext, "X");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SsjjHaiWaiParams params = new SsjjHaiWaiParams();
					params.addObj("deleteUser", user);
					notifyClick(ViewEnum.getViewLogin(), ViewEnum.getComponentIvDelete(), params);
					// Rebuilds from getEmailUserList right after reporting, so the row vanishes
					// only if that list no longer holds the user by then.
					loadDefaultUser();
				}
			});
			row.addView(delete);
			mSavedUsers.addView(row);
		}
		// The first entry is copied in only when the name field is empty, so text the player typed
		// or picked is kept. An empty list leaves the field as it is.
		if (!users.isEmpty() && mEtName.getText().length() == 0) {
			mEtName.setText(users.get(0).username);
		}
	}

	/** Clears the page and adds its bar: back (sub pages), title, close. */
	private void startPage(String title, int titleId) {
		mContent.removeAllViews();
		LinearLayout bar = new LinearLayout(mContext);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// The main page gets no back button; every other page does.
		if (mPage != PAGE_MAIN) {
			TextView back = ViewUtil.newText(mContext, "<");
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sub pages opened here go back to the main page; the bind page goes back to
					// the page it was opened from.
					if (mPage == PAGE_BIND_REG) {
						notifyClick(ViewEnum.getViewLogin(), ViewEnum.getComponentIvBack(), null);
					} else {
						showMainLoginView();
					}
				}
			});
			bar.addView(back);
		}
		// The title is built as a link reporting titleId, so tapping it is reported too.
		TextView tvTitle = newLink(title, titleId);
		tvTitle.setGravity(Gravity.CENTER);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(newLink("X", ViewEnum.getComponentIvClose()));
		mContent.addView(bar);
	}

	/**
	 * Button variant that reports with null params, unlike newLink, which passes an empty
	 * SsjjHaiWaiParams.
	 */
	private void addButton(String text, final int componentId) {
		ViewUtil.addButton(mContent, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getViewLogin(), componentId, null);
			}
		});
	}

	/** A text that reports componentId when clicked. */
	private TextView newLink(String text, final int componentId) {
		// Text passed here is translated through BaseLanguageUtils, whereas the back arrow and the
		// account names are shown as given.
		TextView tv = ViewUtil.newText(mContext, BaseLanguageUtils.getValue(text));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyClick(ViewEnum.getViewLogin(), componentId, new SsjjHaiWaiParams());
			}
		});
		return tv;
	}
}
