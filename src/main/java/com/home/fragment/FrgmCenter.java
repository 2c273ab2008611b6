/*
 * Profile page with two statistics views and a 2-pixel strip on the left and, on the right, a
 * scrollable stack of menu rows over a rounded background. setupViews creates all views,
 * onScreenSizeChanged places the left column and calls layoutChildren for the right, and onReady
 * fills the texts from CloudApi.userInfo. Row clicks arrive in onCenterItemClick; the help and
 * phone rows toggle their selection and re-run layoutChildren, which reads that selection to show
 * or collapse an extra panel under each. Rows that need an account go through blockIfNotLoggedIn
 * first, whose confirm button resets the stored login flag and opens the login screen.
 */
package com.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.login.ActLogin;
import com.renberio.camtechfpv.actOther.ActFeedbk;
import com.renberio.camtechfpv.actOther.ActPlayerHelp;
import com.renberio.camtechfpv.actOther.ActSetInFo;
import com.renberio.camtechfpv.actOther.ActSetPwd;
import com.renberio.camtechfpv.myview.lxCenterItemView;
import com.renberio.camtechfpv.myview.lxHelpItView;
import com.renberio.camtechfpv.myview.lxPromitView;
import com.renberio.camtechfpv.myview.lxShowNbView;

import java.util.Locale;

import unnamed.PrefHelper;
import unnamed.CloudApi;
import unnamed.PushHelper;
import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.ViewUtils;

public class FrgmCenter extends FrgmBasic
 implements lxCenterItemView.ItemClickListener, lxHelpItView.HelpClickListener {
    public static  final   String  TAG = "FrgmCenter";

    // ---------------------------------------------------------------------------
    //  Fields
    // ---------------------------------------------------------------------------

    public TextView            nameView            = null;
    public FrameLayout         cardLayout          = null;
    public lxShowNbView        flightTimeView      = null;
    public lxShowNbView        flightCountView     = null;
    public ImageView           backgroundImage     = null;
    public ScrollView          scrollView          = null;
    public FrameLayout         menuContainer       = null;
    public lxCenterItemView    passwordItem        = null;
    public lxCenterItemView    infoItem            = null;
    public lxCenterItemView    brandItem           = null;
    public lxCenterItemView    helpItem            = null;
    public lxCenterItemView    actionItem          = null;
    public lxCenterItemView    phoneItem           = null;
    public lxCenterItemView    feedbackItem        = null;
    public lxCenterItemView    exitItem            = null;

    /**
     * Its click is only forwarded to panelListener.onDeleteAccount; this class performs no
     * deletion itself.
     */
    public lxCenterItemView    deleteAccountItem   = null;

    /**
     * Expandable panel shown under helpItem; of its entries, only index 0 reacts in onItemClick.
     */
    public lxHelpItView        helpQqItem          = null;
    /**
     * Expandable panel shown under phoneItem; onItemClick ignores its clicks.
     */
    public lxHelpItView        helpEmailItem       = null;

    // ---------------------------------------------------------------------------
    //  Override(s)
    // ---------------------------------------------------------------------------

    @Override
    public void  setupViews(ViewGroup root) {

        // Children of a FrameLayout are drawn in the order added, so the background image added
        // later draws above these, and the scroll view, added after it, draws above the
        // background.
        cardLayout          = ViewFactory.createFrameLayout(activity, root, -1);
        nameView            = ViewFactory.createTextView(activity, root, null, -1, -1, null);

        // Both statistics views go straight into root and are placed by onScreenSizeChanged rather
        // than layoutChildren.
        flightTimeView      = createStatView(activity, root);
        flightCountView     = createStatView(activity, root);

        backgroundImage     = ViewFactory.createImageView(activity, root, R.mipmap.mycenter_scolbg, false);
        root.addView(scrollView = new ScrollView(activity));
        menuContainer       = ViewFactory.createFrameLayout(activity, scrollView, 0);
        // The two help panels are added to the menu container ahead of the rows; layoutChildren
        // positions them between rows by margin, so order here only affects drawing.
        menuContainer.addView(helpQqItem        = new lxHelpItView(activity));
        menuContainer.addView(helpEmailItem     = new lxHelpItView(activity));
        // Each createMenuItem call also adds the row to menuContainer and makes this fragment its
        // click listener.
        passwordItem        = createMenuItem(activity, menuContainer, R.mipmap.center_pwd);
        infoItem            = createMenuItem(activity, menuContainer, R.mipmap.center_info);
        brandItem           = createMenuItem(activity, menuContainer, R.mipmap.center_brand);
        helpItem            = createMenuItem(activity, menuContainer, R.mipmap.center_help);
        actionItem          = createMenuItem(activity, menuContainer, R.mipmap.center_action);
        phoneItem           = createMenuItem(activity, menuContainer, R.mipmap.center_phone);
        feedbackItem        = createMenuItem(activity, menuContainer, R.mipmap.center_feedbk);
        exitItem            = createMenuItem(activity, menuContainer, R.mipmap.center_exit);


         deleteAccountItem = createMenuItem(activity, menuContainer, R.mipmap.center_delacc);



        // The name view stays GONE; onReady still sets its text and onScreenSizeChanged still
        // sizes it.
        nameView.setVisibility(View.GONE);

        // Without these assignments onItemClick would never be called for the help panels.
        helpQqItem.listener     = this;
        helpEmailItem.listener  = this;
    }

    @Override
    public void  onScreenSizeChanged(float width, float height) {
        // Worked case with a 2000x1000 display and topInset 0: size 2000, padding 40, leftWidth
        // 695.3, baseHeight 800, textScl 60.
        float   size        = Math.max(width, height);
        float   padding     = size * 0.02f;
        float   leftWidth   = width * 178f / 512f;
        float   areaHeight  = height - topInset;
        float   baseHeight  = areaHeight * 0.8f;
        float   textScl     = size * 0.03f;
        // For that display itemWidth is 601.6 and itemHeight 219.4, itemGap 52.1 and itemTop
        // 228.5, so the two stat views sit 104.2 px apart, centred on the area's vertical middle.
        float   itemWidth   = leftWidth * 0.8651685f;
        float   itemHeight  = height * 79f / 360f;
        float   itemGap     = itemHeight * 0.47468355f / 2f;
        float   itemTop     = areaHeight / 2f - itemHeight - itemGap;

        Math.max(size * 0.3f * 490f / 300f, width);

        // Offset that makes the stat views' right edge line up with the left column's right edge
        // at leftWidth.
        float   vx          = leftWidth - itemWidth;

        AndroidUtils.setFrameLayoutMargins((width - width) / 2, padding, width, textScl, nameView);
        // A 2-pixel-wide strip straddling the column boundary, 80 percent of the area height and
        // centred vertically.
        AndroidUtils.setFrameLayoutMargins(leftWidth - 1, (areaHeight - baseHeight) / 2, 2, baseHeight, cardLayout);
        AndroidUtils.setFrameLayoutMargins(vx, itemTop, itemWidth, itemHeight, flightTimeView);
        AndroidUtils.setFrameLayoutMargins(vx, areaHeight / 2f + itemGap, itemWidth, itemHeight, flightCountView);
        // The right-hand menu depends on the same metrics, so it is laid out again on every size
        // change.
        layoutChildren();

        // Text size is given in pixels, at 0.6 of the name view's height.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScl * 0.6f);
        nameView.setPadding((int)padding, 0, (int)padding,0);
    }




    @Override
    public void  onReady() {
        // Assumes CloudApi.userInfo is non-null. An empty user name falls back to the account
        // string.
        CloudApi.UserInfo          info        = CloudApi.userInfo;
        // These reads run before the null check below, so CloudApi.userInfo is read even when the
        // views are not built yet.
        String          name        = info.getNickname();
        String         email       = info.getEmail();

        if(TextUtils.isEmpty(name)) {
            name = email;
        }

        // Stops when setupViews has not run; every view set below is created there.
        if(nameView == null) {
            return;
        }

        // Milliseconds to minutes, e.g. 5 400 000 ms gives 90.0 after the one-decimal format
        // below.
        float   f = info.flyStats.getFlyTimeMs() / 60000f;
        // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale is.
        String  flytime = String.format(Locale.ENGLISH, "%.1f",  f);

        nameView.setText("Hi~ " + name);
        flightTimeView.setHighlightedText(flytime, getString(R.string.center_flytimeunit));
        flightTimeView.setText(getString(R.string.center_flytimetxt));
        // The count is shown as a plain integer with no unit text.
        flightCountView.setHighlightedText(info.flyStats.getFlyCount()+ "", null);
        flightCountView.setText(getString(R.string.center_flycounttxt));
        passwordItem.setText(getString(R.string.center_pwdit));
        infoItem.setText(getString(R.string.center_infoit));
        brandItem.setText(getString(R.string.center_brandit));
        helpItem.setText(getString(R.string.center_helpid));
        actionItem.setText(getString(R.string.center_actionid));
        phoneItem.setText(getString(R.string.center_phoneid));
        feedbackItem.setText(getString(R.string.center_feedbkIt));
        exitItem.setText(getString(R.string.center_exitid));

        deleteAccountItem.setText(getString(R.string.ActMyCenter_DeleteAccount_txt));

        helpQqItem.setTexts(getString(R.string.center_help_txt0),null,null);
        helpEmailItem.setTexts("support_us@company.example", "support_eu@company.example", null );
    }


    // ---------------------------------------------------------------------------
    //  Implements
    // ---------------------------------------------------------------------------

    @Override
    public void onCenterItemClick(lxCenterItemView item) {

        // Stays null when there is no activity or it has no prompt view, and each branch then
        // silently does nothing.
        lxPromitView    promptView = null;

        // Rows are matched by reference against the fields built in setupViews.
        if(item == passwordItem) {
            if(blockIfNotLoggedIn()) {
                return;
            }

            Bundle  params = new Bundle();
            // Passes a false type flag and the current user id to ActSetPwd through the Bundle.
            params.putBoolean("eSetPwdType", false);
            params.putLong("eUserIdKey", CloudApi.userInfo.getUserId());

            ViewUtils.startActivityNewTask(activity, ActSetPwd.class, params);

        } else if(item == infoItem) {

            if(blockIfNotLoggedIn())
                return ;

            ViewUtils.startActivityNewTask(activity, ActSetInFo.class, null);

        } else if(item == brandItem) {

            if(activity != null)            promptView = activity.getPromptView();
            if(promptView != null) {
                promptView.showInfo(
                        getString(R.string.promitview_title),
                        getString(R.string.center_NoBrand),
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        0, new lxPromitView.Listener() {
                            @Override
                            public void onShow(lxPromitView view, TextView dialog) {

                            }

                            @Override
                            public void onResult(lxPromitView view, lxPromitView.Result result) {
                                // Only the Ok result hides the prompt; other results are left to
                                // the prompt view's own handling.
                                if(result ==  lxPromitView.Result.Ok) {
                                    view.hide();
                                }
                            }
                        });
            }

        } else if(item == helpItem) {
            // Toggling alone does not move anything; layoutChildren reads the new selection and
            // opens or collapses the help panel.
            item.toggleSelected();
            layoutChildren();

        } else if(item == phoneItem) {
            item.toggleSelected();
            layoutChildren();

        } else if(item == actionItem) {
            // The stored message defaults to an empty string when nothing has been saved under
            // that key.
            String   msg = (String)PrefHelper.get(
                    activity,
                    "eNotificationMsgInFoKey",
                    "");

            // A notice is shown only when PushHelper reports that it did not handle the stored
            // message.
            if(!PushHelper.handlePushMessage(activity, msg)) {

                if(activity != null)            promptView = activity.getPromptView();
                if(promptView != null) {
                    promptView.showInfo(
                            getString(R.string.promitview_title),
                            getString(R.string.center_NoActivity),
                            getString(R.string.promitview_cancel),
                            getString(R.string.promitview_determine),
                            0, new lxPromitView.Listener() {
                                @Override
                                public void onShow(lxPromitView view, TextView dialog) {

                                }

                                @Override
                                public void onResult(lxPromitView view, lxPromitView.Result result) {
                                    if(result ==  lxPromitView.Result.Ok) {
                                        view.hide();
                                    }
                                }
                            });
                }
            }

        } else if(item == feedbackItem) {
            ViewUtils.startActivityNewTask(activity, ActFeedbk.class, null);
        } else if(item == exitItem) {
            if(activity != null) {
                promptView = activity.getPromptView();
            }

            if(promptView != null) {
                promptView.showInfo(
                        getString(R.string.promitview_title),
                        getString(R.string.promitview_exitLogin),
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        0, new lxPromitView.Listener() {
                            @Override
                            public void onShow(lxPromitView view, TextView dialog) {

                            }

                            @Override
                            public void onResult(lxPromitView view, lxPromitView.Result result) {
                                if(result ==  lxPromitView.Result.Ok) {
                                    view.hide();
                                    // Unlike blockIfNotLoggedIn, logging out here leaves
                                    // CloudApi.userInfo uncleared; it only stores the login flag
                                    // as false and finishes the activity.
                                    ViewUtils.startActivityNewTask(activity, ActLogin.class, null);

                                    PrefHelper.put(activity,
                                            "IsLoginKey1",
                                            false);
                                    activity.finish();
                                }
                            }
                        });
            }
        } else if(item == deleteAccountItem) {
            if(panelListener != null) {
                panelListener.onDeleteAccount();
            }
        }
    }

    @Override
    public void onItemClick(lxHelpItView item, int index) {
        lxPromitView    promptView = null;
        // Only the first entry of the first help panel reacts; after confirmation it opens a fixed
        // external page in the browser.
        if(item == helpQqItem && index == 0) {

            if(activity != null)            promptView = activity.getPromptView();
            if(promptView != null) {
                promptView.showInfo(
                        getString(R.string.promitview_title),
                        getString(R.string.gotoYoutubeTip),
                        getString(R.string.tip_NoBtn),
                        getString(R.string.tip_YesBtn),
                        0, new lxPromitView.Listener() {
                            @Override
                            public void onShow(lxPromitView view, TextView dialog) {

                            }

                            @Override
                            public void onResult(lxPromitView view, lxPromitView.Result result) {
                                if(result ==  lxPromitView.Result.Ok) {
                                    view.hide();
                                    ViewUtils.openUrlInBrowser(activity, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                                }
                            }
                        });
            }
        }
    }

    // ---------------------------------------------------------------------------

    public final boolean blockIfNotLoggedIn() {
        // Any id of 0 or more counts as logged in, so only negative ids are blocked.
        if(CloudApi.userInfo.getUserId() >= 0) {
            return false;
        }

        lxPromitView    promptView = null;
        if(activity != null) {
            promptView = activity.getPromptView();
        }

        if(promptView != null) {
            promptView.showInfo(
                    getString(R.string.promitview_title),
                    getString(R.string.promitview_plsLogin),
                    getString(R.string.promitview_cancel),
                    getString(R.string.promitview_determine),
                    0, new lxPromitView.Listener() {
                        @Override
                        public void onShow(lxPromitView view, TextView dialog) {

                        }

                        @Override
                        public void onResult(lxPromitView view, lxPromitView.Result result) {
                            if(result ==  lxPromitView.Result.Ok) {
                                // Confirming resets the login flag, clears the cached user info
                                // and finishes the host, leaving the login screen in front.
                                view.hide();
                                ViewUtils.startActivityNewTask(activity, ActLogin.class, null);
                                PrefHelper.put(activity,
                                        "IsLoginKey1",
                                        false);
                                CloudApi.userInfo.clear();
                                activity.finish();
                            }
                        }
                    });
        }

        // Returns true even when no prompt could be shown, so callers stop in both cases.
        return true;
    }

    /**
     * Must run after setupViews and after displayMetrics is set, since it reads both. Worked case,
     * 2000x1000 with topInset 0: padding 20, leftWidth 695.3, baseHeight 890, baseWidth 1116.8,
     * itemHeight 111.25, idn 10, vx 789.2 and vy 55.
     */
    public final void    layoutChildren() {
        float   width       = getScreenWidth();
        float   height      = getScreenHeight();
        float   padding     = Math.max(width, height) * 0.01f;
        float   leftWidth   = width * 178f / 512f;
        float   areaHeight  = height - topInset;
        float   baseHeight  = areaHeight * 0.89f;
        float   baseWidth   = baseHeight * 1.2548639f;
        // Rows are an eighth of the frame height, but nine rows are stacked, so the content always
        // exceeds the scroll view by one row and scrolls even with both panels closed.
        float   itemHeight  = baseHeight / 8f;
        float   itemContentWidth    = baseWidth - padding * 2;
        float   itemLeft            = (baseWidth - itemContentWidth) / 2;
        // Integer inset used to grow the background on each side; 890 px gives 10.
        int     idn                 = (int) (baseHeight * 0.0116731515f);

        float   freeWidth   = width - leftWidth;

        // Centres the menu frame in the space right of the left column.
        float   vx      = leftWidth + (freeWidth - baseWidth) / 2;
        float   vy      = (areaHeight - baseHeight) / 2;
        float   vw      = baseWidth + idn * 2;
        float    vh      = baseHeight + idn * 2;


        // The background is grown by idn on each side so it frames the scroll view.
        AndroidUtils.setFrameLayoutMargins(vx - idn, vy - idn, vw, vh, backgroundImage);
        ViewUtils.setRoundedBackground(0xa0164d68, idn, 0, (int)(baseHeight * 0.05836576f), backgroundImage);

        AndroidUtils.setFrameLayoutMargins(vx, vy, baseWidth, baseHeight, scrollView);
        AndroidUtils.setFrameLayoutMargins(0, 0, baseWidth, ViewGroup.LayoutParams.WRAP_CONTENT, menuContainer);
        // vy is reset to 0 here because rows are placed inside menuContainer, not on screen; from
        // here it is the running top of the next row.
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy = 0, itemContentWidth, itemHeight, passwordItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, infoItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, brandItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, helpItem);
        vy +=itemHeight;
        // expanded help panels are indented past the item's icon
        float   itemIdn = padding + helpItem.getIdn();
        // The open help panel spans the full screen width from x 0 and is 1.25 rows tall, pushing
        // later rows down; its indent comes from itemIdn.
        if(helpItem.getSel()) {
            helpQqItem.setIdn(itemIdn);
            AndroidUtils.setFrameLayoutMargins(0, vy, width, itemHeight * 1.25f, helpQqItem);
            vy += itemHeight * 1.25f;
        }
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy, itemContentWidth, itemHeight, actionItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, phoneItem);
        vy +=itemHeight;
        // The phone panel is 2.5 rows tall when open, so with both panels open the stack is 12.75
        // rows high.
        if(phoneItem.getSel()) {
            helpEmailItem.setIdn(itemIdn);
            AndroidUtils.setFrameLayoutMargins(0, vy, width, itemHeight * 2.5f, helpEmailItem);
            vy += itemHeight * 2.5f;
        }
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy, itemContentWidth, itemHeight, feedbackItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, exitItem);
        AndroidUtils.setFrameLayoutMargins(itemLeft, vy += itemHeight, itemContentWidth, itemHeight, deleteAccountItem);

        // Collapsed panels keep their old margins but are GONE, so they take no space and draw
        // nothing.
        helpQqItem.setVisibility(helpItem.getSel() ? View.VISIBLE : View.GONE);
        helpEmailItem.setVisibility(phoneItem.getSel() ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon is drawn in one fixed opaque colour; when parent is null the caller must add the
     * row to a container.
     */
    public final lxCenterItemView createMenuItem(Context context, ViewGroup parent, int iconRes) {
        lxCenterItemView    v = new lxCenterItemView(context);
        v.setIconText(iconRes, null, -1, 0xff1ea2d4);
        v.listener  = this;
        v.setTextScl(0.4f);
        v.setBtmLineShow(false);
        v.setSelectedImages(0, 0);
        if(parent != null) {
            parent.addView(v);
        }

        return v;
    }

    /**
     * Both text colours are opaque white; with a null parent the view is returned unattached.
     */
    public final lxShowNbView    createStatView(Context context, ViewGroup parent) {
        lxShowNbView   v = new lxShowNbView(context);
        v.setTextColors(0xffffffff, 0xffffffff);
        if(parent != null) {
            parent.addView(v);
        }

        return v;
    }

    public final void  openPlayerHelp(int playrid) {
        Bundle   params = new Bundle();

        // The id is passed on to ActPlayerHelp under the PlayRidKey extra.
        params.putInt("PlayRidKey", playrid);
        ViewUtils.startActivityNewTask(activity, ActPlayerHelp.class, params);
    }

    public boolean openQqChat(String qq) {
        Intent intent = new Intent();
        // The given value is appended to a fixed URI prefix as is, with no encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" +  qq));
        try {
            // Any exception from startActivity, such as no installed app handling the URI, is
            // caught and reported by returning false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
