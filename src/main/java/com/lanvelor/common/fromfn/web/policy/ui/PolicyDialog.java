/*
 * Shows a web page in a dialog, with a toolbar of close, back, forward and refresh buttons above
 * an FNWebView. init must run before show: it reads the screen size from Config, gets the dialog
 * from FNDialog, builds the view tree, loads the URL and attaches a global-layout listener. That
 * listener shrinks the content when the window's root view gets shorter, such as when a soft
 * keyboard opens, and restores it when the root grows back. Dismissing the dialog releases the web
 * view and detaches the listener, after which the webView and contentLayout fields are null.
 */
package com.lanvelor.common.fromfn.web.policy.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanvelor.common.fromfn.web.base.ui.Config;
import com.lanvelor.common.fromfn.web.base.ui.FNDialog;
import com.lanvelor.common.fromfn.web.base.ui.FNWebView;
import com.lanvelor.fnsdk.core.LogUtil;

/**
 * 在弹窗中展示网页的对话框
 */
public class PolicyDialog {

    /**
     * Padding in dp on the left, right and bottom of the web container; 0 lets the web view fill
     * it.
     */
    public int FRAME_PADDING_LEFT = 0;
    /**
     * Icon size in dp, used for button size and toolbar spacing; createLayout assigns 15 before
     * reading it.
     */
    public int BTN_SIZE = 15;

    /**
     * Id of the toolbar, so the web container can be placed BELOW it.
     */
    public static final int ID_VIEW_TOP = 0x05007001;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Content height chosen in createLayout, restored whenever the root view is at least this
     * tall.
     */
    private int maxHeight;
    /**
     * Root view height seen on the previous layout pass; 0 until the first pass.
     */
    private int lastUsableHeight;

    private Dialog dialog;
    private FNWebView webView;
    private ImageButton closeButton;
    private ImageButton refreshButton;
    private ImageButton backButton;
    private ImageButton forwardButton;

    private RelativeLayout contentLayout;
    private boolean landscape;
    /**
     * Chooses full-screen or 80% sizing and whether the window is expanded when it gains focus.
     */
    private boolean fullScreen;

    public PolicyDialog() {
    }



    /**
     * Order matters: createLayout calls dialog.setContentView, so bindDialog must run first, and
     * syncHeightWithKeyboard needs the contentLayout built by createLayout.
     */
    public void init(Context context, String url, boolean fullScreen) {
        Config.init(context);
        landscape = Config.screenWidth > Config.screenHeight;
        this.fullScreen = fullScreen;
        bindDialog(context);
        createLayout(context, url);
        syncHeightWithKeyboard();
    }

    /**
     * The cast holds because createLayout gives contentLayout FrameLayout params. Trace with
     * maxHeight 1536: the first pass sees root 1920 with lastUsableHeight 0, so height is 1536.
     * The keyboard opens and root becomes 1000; 1536 > 1000, so height is 1000. The keyboard
     * closes and root is 1920 again; 1536 > 1920 is false, so height goes back to 1536.
     */
    private void syncHeightWithKeyboard() {
        final FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View rootView = contentLayout.getRootView();
                int usableHeightSansKeyboard = rootView.getHeight();
                LogUtil.i(maxHeight + "==usableHeightSansKeyboard==" + usableHeightSansKeyboard);
                // Acting only on a change keeps requestLayout, which triggers another global
                // layout, from looping.
                if (usableHeightSansKeyboard != lastUsableHeight) {
                    if (lastUsableHeight > 0 && maxHeight > usableHeightSansKeyboard) {
                        contentLayoutParams.height = usableHeightSansKeyboard;
                    } else {
                        contentLayoutParams.height = maxHeight;
                    }
                    contentLayout.requestLayout();
                    lastUsableHeight = usableHeightSansKeyboard;
                }
            }
        };
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void createLayout(final Context context, String url) {
        Config.init(context);
        // 设置Dialog内容
        FrameLayout frameLayout = new FrameLayout(context) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (fullScreen) {
                    if (hasFocus) {
                        if (dialog != null) {
                            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.MATCH_PARENT;
                            layoutParams.dimAmount = 0.7f;
                            dialog.getWindow().setAttributes(layoutParams);
                        }
                    }
                }
            }
        };
        dialog.setContentView(frameLayout);

        // 内容部分
        int dlgW = Config.screenWidth;
        int dlgH = Config.screenHeight;
        RelativeLayout contentLayout = new RelativeLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }

            ;
        };
        // Starts as MATCH_PARENT, but the explicit pixel width and height set below replace it.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        if (fullScreen) {
            dlgW = Config.screenWidth;
            dlgH = Config.screenHeight;
        } else {
            // Example: a 1080x1920 screen gives an 864x1536 dialog.
            dlgW = (int) (Config.screenWidth * 0.8);
            dlgH = (int) (Config.screenHeight * 0.8);
        }

        contentLayoutParams.width = dlgW;
        contentLayoutParams.height = dlgH;
        maxHeight = contentLayoutParams.height;

        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(contentLayout);
        // Stored so that the layout listener and the dismiss handler can reach it.
        this.contentLayout = contentLayout;

        // Top
        RelativeLayout topLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.height = Config.dpiToPx(35.0f);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int radius = Config.dpiToPx(5.0f);
        GradientDrawable topBgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xffe0b684, 0xfffeeca0});
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        topBgDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        topLayout.setId(ID_VIEW_TOP);
        topLayout.setBackgroundDrawable(topBgDrawable);
        contentLayout.addView(topLayout, topLayoutParams);

        // Close Button
        BTN_SIZE = 15;
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageDrawable(Config.getDrawable("fn_policy_dlg_btn_close.png"));
        int padding = Config.dpiToPx(8);
        closeButton.setPadding(padding, padding, padding, padding);
        // The button side is the icon size plus 16 dp, matching 8 dp of padding on each side
        // around a BTN_SIZE icon.
        int width = Config.dpiToPx(BTN_SIZE + 16);
        int margin = Config.dpiToPx(12.0f);

        topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.width = width;
        topLayoutParams.height = width;
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayoutParams.rightMargin = margin;

        closeButton.setLayoutParams(topLayoutParams);
        closeButton.setBackgroundDrawable(null);
        closeButton.setScaleType(ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(clickListener);
        this.closeButton = closeButton;
        topLayout.addView(closeButton);

        // Back Button
        ImageButton backButton = new ImageButton(context);
        backButton.setImageDrawable(Config.getDrawable("fn_policy_dlg_btn_back.png"));
        backButton.setPadding(padding, padding, padding, padding);

        topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.width = width;
        topLayoutParams.height = width;
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayoutParams.leftMargin = margin;

        backButton.setLayoutParams(topLayoutParams);
        backButton.setBackgroundDrawable(null);
        backButton.setScaleType(ScaleType.FIT_CENTER);
        backButton.setOnClickListener(clickListener);
        this.backButton = backButton;
        topLayout.addView(backButton);

        // Splits the width left over after four icons and two 35 dp spans into three gaps. If
        // dpiToPx gave 45 px for 15 dp and 105 px for 35 dp, an 864 px dialog would get (864 - 180
        // - 210) / 3 = 158.
        int interval = (dlgW - 4 * Config.dpiToPx(BTN_SIZE) - 2 * Config.dpiToPx(35.0f)) / 3;

        // Forward Button
        ImageButton forwardButton = new ImageButton(context);
        forwardButton.setImageDrawable(Config.getDrawable("fn_policy_dlg_btn_forward.png"));
        forwardButton.setPadding(padding, padding, padding, padding);

        topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.width = width;
        topLayoutParams.height = width;
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Subtracting the padding positions the icon rather than the button edge. In the example
        // above, with padding at 24 px and 20 dp at 60 px: 60 + 45 + 158 - 24 = 239. The refresh
        // button mirrors this from the right.
        topLayoutParams.leftMargin = Config.dpiToPx(20.0f) + Config.dpiToPx(BTN_SIZE) + interval - padding;

        forwardButton.setLayoutParams(topLayoutParams);
        forwardButton.setBackgroundDrawable(null);
        forwardButton.setScaleType(ScaleType.FIT_CENTER);
        forwardButton.setOnClickListener(clickListener);
        this.forwardButton = forwardButton;
        topLayout.addView(forwardButton);

        // Refresh Button
        ImageButton refreshButton = new ImageButton(context);
        refreshButton.setImageDrawable(Config.getDrawable("fn_policy_dlg_btn_refresh.png"));
        refreshButton.setPadding(padding, padding, padding, padding);

        topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.width = width;
        topLayoutParams.height = width;
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayoutParams.rightMargin = Config.dpiToPx(20.0f) + Config.dpiToPx(BTN_SIZE) + interval - padding;

        refreshButton.setLayoutParams(topLayoutParams);
        refreshButton.setBackgroundDrawable(null);
        refreshButton.setScaleType(ScaleType.FIT_CENTER);
        refreshButton.setOnClickListener(clickListener);
        this.refreshButton = refreshButton;
        topLayout.addView(refreshButton);

        // WebView
        RelativeLayout webLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Relies on topLayout having received ID_VIEW_TOP above.
        webLayoutParams.addRule(RelativeLayout.BELOW, ID_VIEW_TOP);
        webLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
        webLayout.setBackgroundDrawable(drawable);

        webLayout.setPadding(Config.dpiToPx(FRAME_PADDING_LEFT), 0, Config.dpiToPx(FRAME_PADDING_LEFT), Config.dpiToPx(FRAME_PADDING_LEFT));
        webLayout.setLayoutParams(webLayoutParams);
        contentLayout.addView(webLayout);

        webView = new FNWebView(context);
        webLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    /**
     * Field initializers run during construction, before createLayout, so this listener is already
     * set when the buttons use it. Buttons are told apart by identity against the stored fields.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (v == refreshButton) {
                // Spins the icon one full turn about its center over 500 ms as feedback; the
                // reload below runs regardless.
                RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setRepeatMode(RotateAnimation.RESTART);
                animation.setInterpolator(new LinearInterpolator());
                refreshButton.startAnimation(animation);
                if (webView != null) {
                    webView.reload();
                }
            } else if (v == backButton) {
                // Back and forward do nothing when the web history has no entry in that direction.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (v == forwardButton) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        }
    };

    /**
     * Cleanup on dismiss runs only while webView is still set, so a later dismiss leaves
     * everything unchanged.
     */
    private void bindDialog(Context context) {
        // 创建Dialog
        dialog = FNDialog.getDialog(context);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.i("弹窗关闭了");
                if (webView != null) {
                    if (webView != null) {
                        webView.release();
                        webView = null;
                    }
                    if (contentLayout != null) {
                        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        contentLayout = null;
                    }
                }
            }
        });
    }

    /**
     * Does nothing until init has created the dialog.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
