/*
 * Builds and runs a feedback form that collects an order number, a country, a second field entered
 * through a phone-type popup and free text, then submits them to a cloud endpoint. onLayoutReady
 * creates all views inside the base class's view groups 0 and 1, and onScreenMetricsChanged then
 * sizes them in pixels, so it relies on those views already existing. Row taps either open the
 * shared input popup or start the country picker activity. Their results are written back into the
 * row values or into countryPicker. Submitting reads those values, validates them in order, shows
 * a loading view and sends one request whose reply is shown as a toast on the UI thread.
 */
package com.renberio.camtechfpv.actOther;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.login.ActCountry;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxIptWindows;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxRlTextBtn;

import unnamed.AndroidUtils;
import unnamed.ViewUtils;
import unnamed.CloudApi;
import unnamed.ViewFactory;

/**
 * 反馈界面
 */
public class ActFeedbk extends ActBasic implements View.OnClickListener
{
    public static final String logTag = "ActEmail";

    /**
     * Passed to startActivityForResult for the country picker and matched again in
     * onActivityResult to recognise its reply.
     */
    public static final int    countryRequestCode = 2000;     // 国家选择
    /**
     * Used both as the denominator of the counter text and as the maximum length given to the
     * feedback input.
     */
    public static final int    maxTextLength = 500;           // 最大字数

    // 主要控件
    public ViewGroup           mainLayout = null;
    public ViewGroup           overlayLayout = null;
    public ViewGroup           titleBar = null;
    public TextView            titleText = null;
    public lxImg               backButton = null;
    public ScrollView          scrollView = null;
    public FrameLayout         formLayout = null;
    public lxRlTextBtn         orderNumberItem = null;        // 购买订单号
    public lxRlTextBtn         countryItem = null;            // 国家
    public lxRlTextBtn         modelNumberItem = null;        // 型号
    public TextView            problemLabel = null;          //  问题说明
    public TextView            counterText = null;           //  编辑计数
    public EditText            feedbackInput = null;         //  输入控件
    public lxImg               submitButton = null;           // 提交按钮
    public lxIptWindows        inputWindow = null;

    public boolean             layoutPending = false;
    public float               touchDownX = .0f;
    public float               touchDownY = .0f;
    public float               scrollTop = .0f;
    public float               lastTouchX = .0f;
    public float               lastTouchY = .0f;
    public float               lastDragX = .0f;
    public float               unusedWidth = -2;

    // 国家数据
    public final ActCountry.CountryEntry  countryPicker = new ActCountry.CountryEntry();

    @Override
    public void onLayoutReady()
    {
        mainLayout = getViewGroup( 0 );
        overlayLayout = getViewGroup( 1 );
        // Without group 0 nothing is built; overlayLayout is dereferenced only after this check,
        // so it is assumed present whenever group 0 is.
        if ( mainLayout == null )
            return;

        mainLayout.setVisibility( View.VISIBLE );
        mainLayout.setBackgroundColor( 0xff12222f );
        overlayLayout.setVisibility( View.VISIBLE );

        // The input popup lives in the overlay group so it can cover the whole form; onScreenMetricsChanged
        // gives it the full w×h.
        inputWindow = new lxIptWindows( this );
        overlayLayout.addView( inputWindow );

        // 主要控件
        titleBar = ViewFactory.createFrameLayout(  this, mainLayout, 0 );
        titleText = ViewFactory.createTextView(  this, titleBar, getString( R.string.feedbk_title ), 0xffffffff, 0, null );
        backButton = ViewFactory.createImageButton(  this, titleBar, false, R.mipmap.return_btn_nor, R.mipmap.return_btn_sel, this );

        scrollView = new ScrollView( this );
        mainLayout.addView( scrollView );

        // Children of this FrameLayout are not stacked automatically; onScreenMetricsChanged gives
        // each one an absolute offset.
        formLayout = ViewFactory.createFrameLayout(  this, scrollView, 0xff096a8e );
        orderNumberItem = createItem( formLayout, getString( R.string.feedbk_OrderNumber ), null );
        countryItem = createItem( formLayout, getString( R.string.feedbk_Nationality ), null );
        modelNumberItem = createItem( formLayout, getString( R.string.feedbk_ModelNumber), null );
        problemLabel = ViewFactory.createTextView(  this, formLayout, getString( R.string.ActEmail_problem), 0xffb5b5b6, 0xffffffff, null );
        counterText = ViewFactory.createTextView(  this, formLayout, "0/" + maxTextLength, 0xffb5b5b6, 1, null );
        feedbackInput = createInputText( formLayout, getString( R.string.feedbk_Text), maxTextLength, InputType.TYPE_CLASS_TEXT );

        // The submit button is added to mainLayout after the scroll view, so it is drawn above the
        // form and stays fixed at the bottom while the form scrolls.
        submitButton = ViewFactory.createImageButton(  this, mainLayout, false, R.mipmap.btn_feebck_ubmit_nor, R.mipmap.btn_feebck_ubmit_sel, this );

        feedbackInput.setGravity( Gravity.TOP | Gravity.START );
        feedbackInput.setSingleLine( false );

        feedbackInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int st, int count, int end ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int st, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                // Recomputed after every edit from the full text length, so 12 characters gives
                // "12/500"; a null Editable counts as 0.
                ActFeedbk.getCounterText( ActFeedbk.this ).setText( (editable != null ? editable.length() : 0) + "/" + maxTextLength );
            }
        });

        mainLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Tapping empty space of the main layout dismisses the soft keyboard.
                ViewUtils.hideKeyboard( ActFeedbk.this );
            }
        });
    }

    @Override
    public void onScreenMetricsChanged( float w, float h )
    {
        layoutPending = false;
        // scrollTop is reset to 0 and then used as yp, the vertical offset of the scroll view
        // below the title bar.
        scrollTop = .0f;

        // Sizes come from the longer and shorter screen sides, so they match in portrait and
        // landscape; for example w=1080, h=1920 gives titleH=115.2, spacing=38.4, itemH≈150,
        // submitW≈421 and fw=1003.2.
        final float dp = Math.max( w, h );
        final float dpEx = Math.min( w, h );
        final float titleH = dp * 0.06f;
        final float spacing = dp * 0.02f;
        final float yp = scrollTop;
        final float itemH = dpEx * 0.1388889f;
        final float submitW = itemH * 2.8067226f;
        final float fw = w - spacing * 2.0f;

        AndroidUtils.setFrameLayoutMargins(  .0f, .0f, w, h, inputWindow );
        AndroidUtils.setFrameLayoutMargins( .0f, .0f, w, titleH, titleBar );
        AndroidUtils.setFrameLayoutMargins( .0f, .0f, w, titleH, titleText );
        AndroidUtils.setFrameLayoutMargins( .0f, .0f, titleH * 1.3f, titleH, backButton );
        // The scroll view fills from the bottom of the title bar to the screen bottom and extends
        // 4 px past each side edge.
        AndroidUtils.setFrameLayoutMargins( -4.0f, titleH + yp, w + 8.0f, h - titleH, scrollView );

        float st = itemH;
        float top = h - st - spacing;
        // Centred horizontally, one itemH tall and one spacing above the bottom; with the example
        // numbers its left is 329.5 and its top 1731.6.
        AndroidUtils.setFrameLayoutMargins( (w - submitW) / 2.0f, top, submitW, st, submitButton );

        st = 4.0f;
        top = 0.0f;
        float fw1 = w;
        float itemH1 = titleH;
        // The three rows are stacked one titleH apart from the top of the form (0, 115.2 and 230.4
        // in the example), each inset 4 px and as wide as the screen.
        AndroidUtils.setFrameLayoutMargins( st, top, fw1, itemH1, orderNumberItem );

        AndroidUtils.setFrameLayoutMargins( st, (top += titleH), fw1, itemH1, countryItem );
        AndroidUtils.setFrameLayoutMargins( st, top += titleH, fw1, itemH1, modelNumberItem );

        top += titleH;
        fw1 = fw - (titleH * 2.0f);
        itemH1 = titleH;
        // The problem label and the counter share one line below the rows. The label is narrowed
        // by two titleH so that the counter, two titleH wide and placed against the right margin,
        // fits beside it (left 811.2 in the example).
        AndroidUtils.setFrameLayoutMargins( spacing, top, fw1, itemH1, problemLabel );

        fw1 = titleH * 2.0f;
        AndroidUtils.setFrameLayoutMargins( w - spacing - fw1 , top, fw1, itemH1, counterText );
        // The text box starts one titleH below that line and is five titleH tall (576 px in the
        // example).
        AndroidUtils.setFrameLayoutMargins( spacing, top + titleH, fw, titleH * 5, feedbackInput );

        // 设置字体
        titleText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleH * 0.4f );
        problemLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f  );
        counterText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f );
        feedbackInput.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f  );
        formLayout.setPadding( 0, 0, 0, (int) spacing );
        // The padding of titleH+spacing keeps the title text clear of the back button on the left,
        // which is 1.3 titleH wide.
        titleText.setPadding( (int) (titleH + spacing), 0, (int) (titleH + spacing), 0 );
        feedbackInput.setPadding( (int) spacing, (int) spacing, (int) spacing, (int) spacing );
        AndroidUtils.setRoundedBackground( 0, 0, 0, titleH * 0.25f, feedbackInput );
        AndroidUtils.setRoundedBackground( 0xff096a8e, 2, 0x80dcdddd, .0f, scrollView );
    }

    // 创建item
    public final lxRlTextBtn createItem( ViewGroup owner, String hint, String context )
    {
        // Creates a row through ViewFactory with this activity as click listener, so row taps
        // arrive in onClick, and gives it a bottom line, a text scale and a trailing next icon.
        lxRlTextBtn item = ViewFactory.addTextButton(  this, owner, hint, context, this );
        item.setTextColors(  0xffb5b5b6, 0xffffffff );
        item.setBtLineColor( 0xffffffff );
        item.settxtScl( 0.30f );
        item.setRimg( R.mipmap.item_next_icon );
        return item;
    }

    // 创建输入控件
    public final EditText createInputText( ViewGroup owner, String hint, int maxCount, int type )
    {
        // Creates a plain EditText with the given hint and input type, limits its length with
        // maxCount through ViewFactory.setMaxLength and adds it to owner; the caller adjusts
        // gravity and line mode afterwards.
        EditText editText = new EditText( this );
        editText.setHintTextColor( 0xff999fb5 );
        editText.setTextColor( 0xffffffff );
        editText.setHint( hint );
        editText.setInputType( type );
        ViewFactory.setMaxLength( editText, maxCount );
        owner.addView( editText );
        return editText;
    }

    // 打开国家选择界面
    public final void openCountryPicker()
    {
        // The reply arrives in onActivityResult under countryRequestCode.
        ViewUtils.startActivityForResult( this, ActCountry.class, null, countryRequestCode );
    }

    // 弹出输入框输入订单号
    public final void showOrderInputDialog()
    {
        // Opens the shared popup titled with the order-number label; on confirm the entered text
        // becomes the order row's value and the popup hides itself.
        inputWindow.show( getString( R.string.feedbk_OrderNumber ), lxInputView.InputType.PASWVIS, null, null, new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm( lxIptWindows windows, String args ) {
                ActFeedbk.getOrderNumberItem( ActFeedbk.this ).setValue( args );
                windows.hide();
            }
        });
    }

    /**
     * Static accessor that the anonymous confirm listener uses to reach the order row.
     */
    public static lxRlTextBtn getOrderNumberItem( ActFeedbk act )
    {
        return act.orderNumberItem;
    }

    // 弹出输入框输入型号
    public final void showPhoneInputDialog()
    {
        // Uses the same popup with a phone input type and the telephone label as both title and
        // fourth argument. The confirmed text is stored in the model row, which submit later reads
        // as the cell phone value.
        inputWindow.show( getString( R.string.actsetinfo_tel ), lxInputView.InputType.PHONE, null,
                getString( R.string.actsetinfo_tel ), new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm( lxIptWindows windows, String args ) {
                ActFeedbk.getModelNumberItem( ActFeedbk.this ).setValue( args );
                windows.hide();
            }
        } );
    }

    public static lxRlTextBtn getModelNumberItem( ActFeedbk act )
    {
        return act.modelNumberItem;
    }

    public static TextView getCounterText( ActFeedbk act ) { return act.counterText; }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(  requestCode, resultCode, data );

        // Cancelled results and other request codes leave the current country unchanged.
        if ( requestCode == countryRequestCode && resultCode == RESULT_OK && data != null ) {
            String json = data.getStringExtra( "elxCountryItemKey" );
            String name;

            // A parseJson result of 0 is treated as success; any other result leaves the country
            // row's shown value unchanged.
            int ret = countryPicker.parseJson( json );
            if ( ret == 0 ) {
                name = countryPicker.getName();
                // An empty parsed name shows the select-country prompt instead of a blank value.
                countryItem.setValue( TextUtils.isEmpty( name ) ? getString( R.string.register_selCountry ) : name );
            }
        }
    }

    @Override
    public void onClick( View view )
    {
        // The keyboard is hidden on every tap, before the tapped view is identified.
        ViewUtils.hideKeyboard( this );

        if ( view == backButton ) {
            finish();
        } else if ( view == submitButton ) {
            final CloudApi.UserInfo account = CloudApi.userInfo;
            long userId = account.getUserId();
            // A negative user id is taken as not logged in, so nothing is validated or sent.
            if ( userId < 0 ) {
                String tip = getString( R.string.withoutLogin );
                ViewUtils.showToast(  this, tip );
                return;
            }

            // Checks run in a fixed order (order number, country code, cell phone, feedback text),
            // and the first empty value shows its toast and stops the submit.
            String orderNumber = orderNumberItem.getValue();
            if ( TextUtils.isEmpty( orderNumber ) ) {
                String tip = getString( R.string.feedbk_OrderEmptyTip );
                ViewUtils.showToast(  this, tip );
                return;
            }

            // 国家
            String countryCode = null;
            if ( countryPicker != null )
                countryCode = countryPicker.getCode();
            if ( TextUtils.isEmpty( countryCode ) ) {
                String tip = getString( R.string.feedbk_NationalityEmptyTip );
                ViewUtils.showToast(  this, tip );
                return;
            }

            String cellPhone = modelNumberItem.getValue();
            if ( TextUtils.isEmpty( cellPhone ) ) {
                String tip = getString( R.string.feedbk_PhoneEmptyTip );
                ViewUtils.showToast(  this, tip );
                return;
            }

            String feedbackText = feedbackInput.getText().toString();
            if ( TextUtils.isEmpty( feedbackText ) ) {
                String tip = getString( R.string.feedbk_feedbkEmptyTip );
                ViewUtils.showToast(  this, tip );
                return;
            }

            final lxLoadView loadView = getLoadView();
            // Without a load view the submit stops silently before any request is made.
            if ( loadView == null )
                return;
            String sendMsg = getString( R.string.sendNetWorkRq );
            // Shows the loading view for up to 10000 ms; if that time runs out first, a timeout
            // toast is shown.
            loadView.show( sendMsg, 10000, new lxLoadView.OnTimeoutListener() {
                @Override
                public void onTimeout( lxLoadView view ) {
                    Context context = ActFeedbk.this;
                    ViewUtils.showToast( context, context.getString( R.string.rqTimeOut ) );
                }
            } );

            // The request URL carries the user id and token from the shared account plus the four
            // validated values; the last argument is null.
            final String reqUrl = CloudApi.buildFeedbackUrl( userId, account.getToken(), orderNumber, countryCode, cellPhone, feedbackText, null );

            // The request uses the same 10000 ms limit as the loading view.
            CloudApi.request(  reqUrl, 10000, null, new CloudApi.RequestCallback() {
                @Override
                public void onResult( Object tag, String args ) {
                    // Views are touched only inside runOnUiThread, so the reply is handled on the
                    // UI thread whichever thread delivers it; the load view is fetched again here
                    // rather than captured.
                    ActFeedbk.this.runOnUiThread( new Runnable() {
                        public void run() {
                            lxLoadView loadView = getLoadView();
                            if ( loadView != null )
                                loadView.hide();
                            CloudApi.Response ret = new CloudApi.Response( args );
                            // A response code of 0 means success; any other code shows the message
                            // from getErrorMsg.
                            if ( ret.code == 0 ) {            // 成功
                                ViewUtils.showToast(
                                        ActFeedbk.this, getString( R.string.rqSuccess ));
                            } else {
                                ViewUtils.showToast(  ActFeedbk.this, ret.getErrorMsg( ActFeedbk.this ));
                            }
                        }
                    } );
                }
            });
        } else if ( view == orderNumberItem )              // 购买订单号
            showOrderInputDialog();
        else if ( view == countryItem )                    // 选择国家
            openCountryPicker();
        else if ( view == modelNumberItem ) {              // 型号
            showPhoneInputDialog();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
