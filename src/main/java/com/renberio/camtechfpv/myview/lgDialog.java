/*
 * Draws a dialog card inside this FrameLayout with an optional title, a prompt or up to three
 * input fields, and a Cancel and Confirm button row, all placed by explicit sizes and margins.
 * setLayoutParams records the available size and runs configure, which sizes the card from that
 * size and stacks the visible rows; the show methods call configure with new content and then make
 * the view visible. Both buttons go through one click listener that reports the button and the
 * dialog id to the DialogListener, and hide() clears the id and the stored input texts.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

public class lgDialog extends FrameLayout {
    public static final String TAG = "lgDialog";

    /**
     * Which button was pressed; Null is only the starting value in the click handler.
     */
    public enum ButtonType {
        Null,
        Cancel,
        Confirm;
        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ButtonType[] all() {
            return new ButtonType[] {ButtonType.Null, ButtonType.Cancel, ButtonType.Confirm};
        }
    }

    /**
     * Layout variants for configure: with or without title, prompt text, or one to three input
     * fields.
     */
    public enum DialogType {
        Notitle,
        Prompt,
        Iput1,
        Iput2,
        Iput3;
        public static DialogType[] all() {
            return new DialogType[] {DialogType.Notitle, DialogType.Prompt, DialogType.Iput1, DialogType.Iput2, DialogType.Iput3};
        }
    }

    /**
     * Non-static inner class, so each instance belongs to a dialog; holds the pixel size taken
     * from the layout params.
     */
    public class Size {
        public float width = 0;
        public float height = 0;
        public void setSize(int w, int h) {
            this.width = w;
            this.height = h;
        }
        public Size() {
            this.width = 0;
            this.height = 0;
        }
        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }
    }

    public interface DialogListener {
        void onDialogClick(lgDialog dialog, ButtonType type, int dialogId);
    }

    /**
     * Id of the request being shown, passed back with each click; -1 after hide.
     */
    public int dialogId = -1;
    public DialogType type = DialogType.Prompt;
    public DialogListener listener = null;
    public Size size = new Size();

    public Context context = null;
    public View rootView = null;
    public FrameLayout cardView = null;
    public TextView titleText = null;
    public TextView promptText  = null;
    public lgInputView inputView0 = null;
    public lgInputView inputView1 = null;
    public lgInputView inputView2 = null;
    public View bottomLine = null;
    public View midLine = null;
    public TextView cancelButton = null;
    public TextView commitButton = null;

    public String title;
    public String prompt;
    public String hint1;
    public String hint2;
    /**
     * Initial texts for the input fields, applied by configure and cleared by hide, so texts
     * wanted for the next showing have to be set again after it.
     */
    public String input0Text = null;
    public String input1Text = null;
    public String input2Text = null;
    /**
     * Input types, applied by configure; unlike the texts, hide leaves them unchanged.
     */
    public lgInputView.InputType inputType0 = lgInputView.InputType.TEXT;
    public lgInputView.InputType inputType1 = lgInputView.InputType.TEXT;
    public lgInputView.InputType inputType2 = lgInputView.InputType.TEXT;

    /**
     * One listener for both buttons; clicks from any other view are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonType btype = ButtonType.Null;
            // Read before hide(), which resets dialogId to -1, so the listener still gets the id
            // of the request it answers.
            int curDialogId = lgDialog.this.dialogId;

            switch (v.getId()) {
                case R.id.lgDialogCancelBtn:
                    btype = ButtonType.Cancel;
                    break;
                case R.id.lgDialogCommitBtn:
                    btype = ButtonType.Confirm;
                    break;
                default:
                    return;
            }
            // Cancel closes the dialog itself; Confirm leaves it open, so the listener decides
            // whether to call hide, for example after checking the inputs.
            if (btype != ButtonType.Confirm) {
                hide();
            }
            if(lgDialog.this.listener != null) {
                lgDialog.this.listener.onDialogClick(lgDialog.this, btype, curDialogId);
            }
        }
    };

    /**
     * Clears the id and stored texts, closes the soft keyboard for this window and hides the view;
     * context must already be set by initView.
     */
    public void hide() {
        this.dialogId = -1;
        this.input0Text = null;
        this.input1Text = null;
        this.input2Text = null;
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);
        this.setVisibility(GONE);
    }

    /**
     * Returns the current text of input 0, 1 or 2; any other index, a missing view or a null text
     * gives an empty string.
     */
    public String getInputText(int index) {
        String text = "";
        switch (index) {
            case 0:
                text = this.inputView0 != null ? this.inputView0.getText() : "";
                break;
            case 1:
                text = this.inputView1 != null ? this.inputView1.getText() : "";
                break;
            case 2:
                text = this.inputView2 != null ? this.inputView2.getText() : "";
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Inflates the dialog layout into this view and wires both buttons to clickListener; each
     * constructor calls it once.
     */
    public final void initView(Context context) {
        this.context = context;
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.lg_dialog, this, true);
        this.cardView = this.rootView.findViewById(R.id.lgDialogCardView);
        this.titleText = this.rootView.findViewById(R.id.lgDialogTieleText);
        this.promptText = this.rootView.findViewById(R.id.lgDialogPromptText);
        this.inputView0 = this.rootView.findViewById(R.id.lgDialogIputView0);
        this.inputView1 = this.rootView.findViewById(R.id.lgDialogIputView1);
        this.inputView2 = this.rootView.findViewById(R.id.lgDialogIputView2);
        this.bottomLine = this.rootView.findViewById(R.id.lgDialogBotmLine);
        this.midLine = this.rootView.findViewById(R.id.lgDialogMidLine);
        this.cancelButton = this.rootView.findViewById(R.id.lgDialogCancelBtn);
        this.commitButton = this.rootView.findViewById(R.id.lgDialogCommitBtn);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.commitButton.setOnClickListener(this.clickListener);
    }

    public lgDialog(@NonNull Context context) {
        super(context);
        this.title = "";
        this.prompt = "";
        this.hint1 = "";
        this.hint2 = "";
        initView(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.title = "";
        this.prompt = "";
        this.hint1 = "";
        this.hint2 = "";
        initView(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.title = "";
        this.prompt = "";
        this.hint1 = "";
        this.hint2 = "";
        initView(context);
    }

    /**
     * Gives the view fixed-size layout params with left and top margins at (x, y); all four floats
     * are truncated to whole pixels.
     */
    public static void layoutView(float x, float y, float width, float height, View view) {
        LayoutParams params = new LayoutParams((int)width, (int)height);
        params.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(params);
    }

    public void setInputTypes(lgInputView.InputType type0, lgInputView.InputType type1, lgInputView.InputType type2) {
        this.inputType0 = type0;
        this.inputType1 = type1;
        this.inputType2 = type2;
    }
    /**
     * Leaves inputType2 as it was.
     */
    public void setInputTypes(lgInputView.InputType type0, lgInputView.InputType type1) {
        this.inputType0 = type0;
        this.inputType1 = type1;
    }
    public void setInputTexts(String text0, String text1, String text2) {
        this.input0Text = text0;
        this.input1Text = text1;
        this.input2Text = text2;
    }
    /**
     * Leaves input2Text as it was.
     */
    public void setInputTexts(String text0, String text1) {
        this.input0Text = text0;
        this.input1Text = text1;
    }

    public int getmID() {
        return this.dialogId;
    }

    /**
     * Gives the view a solid rounded-corner background of the given color and radius.
     */
    public final void setRoundBackground(int color, float round, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(round);
        view.setBackground(drawable);
    }

    public void setup(DialogType type, int dialogId, String title)
    {
        configure(type, dialogId, title, null, null, null);
    }
    public void setupWithText(DialogType type, int dialogId, String title, String prompt)
    {
        configure(type, dialogId, title, prompt, null, null);
    }
    public void setupWithTexts(DialogType type, int dialogId, String title, String text1, String hint1)
    {
        configure(type, dialogId, title, text1, hint1, null);
    }
    /**
     * Stores the content, then sizes and stacks the card from size; the fields are stored even
     * when layout is skipped, so a later setLayoutParams can apply them.
     */
    public void configure(DialogType type, int dialogId, String title, String text1, String hint1, String hint2) {
        this.type = type;
        this.dialogId = dialogId;
        this.title = title;
        this.prompt = text1;
        this.hint1 = hint1;
        this.hint2 = hint2;
        // Negative sizes or a missing layout skip the layout, leaving the old positions.
        if(this.size.width < 0 || this.size.height < 0 || this.rootView == null) return;

        // Example: a 1920 x 1080 size gives width 768, row height min(179.2, 150) = 150, content
        // width 691.2, card x 576 and corner radius 50.
        float width = Math.min(this.size.width * 0.4f, 850);
        float height = Math.min(width * 0.7f / 3.0f, 150);
        float contentWidth = width * 0.9f;
        float count = 0;
        float x = (this.size.width - width)/2.0f;
        // -1 marks that the type branch below did not fix the vertical position.
        float y = -1;
        float roundRadius = height / 3;

        // Every row is reset to its default visibility before the type picks which rows to show.
        this.titleText.setVisibility(VISIBLE);
        this.promptText.setVisibility(GONE);
        this.inputView0.setVisibility(GONE);
        this.inputView1.setVisibility(GONE);
        this.inputView2.setVisibility(GONE);
        this.titleText.setText(this.title);
        if (this.type == DialogType.Notitle) { //只有提示标题
            // count is the card height in rows: one and a half rows of prompt plus the button row.
            count = 2.5f;
            y = (this.size.height - height * count)/2.0f;
            this.titleText.setVisibility(GONE);
            this.promptText.setVisibility(VISIBLE);
            this.promptText.setText(this.prompt);
        } else if (this.type == DialogType.Prompt) { //有标题和提示标题
            count = 4f;
            // With the example, 4 rows of 150 give y = (1080 - 600) / 2 = 240, centring the card.
            y = (this.size.height - height * count)/2.0f;
            this.promptText.setVisibility(VISIBLE);
            this.promptText.setText(this.prompt);
        } else if (this.type == DialogType.Iput1) { //一个输入框
            count = 3f;
            this.inputView0.setVisibility(VISIBLE);
        } else if (this.type == DialogType.Iput2) { //二个输入框
            count = 4f;
            this.inputView0.setVisibility(VISIBLE);
            this.inputView1.setVisibility(VISIBLE);
        } else if (this.type == DialogType.Iput3) { //三个输入框
            count = 5f;
            this.inputView0.setVisibility(VISIBLE);
            this.inputView1.setVisibility(VISIBLE);
            this.inputView2.setVisibility(VISIBLE);
        } else {
            // A null type ends here after the visibility reset, with no layout.
            return;
        }
        if (y < 0) {
            // Input variants are placed from the upper third instead; for Iput1 in the example, y
            // = 360 - 3 * 150 / 2 = 135.
            y = this.size.height/3.0f - count * height/2.0f;
        }

        layoutView(x, y, width, count*height, this.cardView);
        setRoundBackground(Color.WHITE, roundRadius, this.cardView);
        // From here coordinates are relative to the card, and rows are centred horizontally within
        // it.
        x = (width - contentWidth)/2.0f;
        y  = 0;
        layoutView(x, y, contentWidth, height, this.titleText);
        // y grows only by visible rows, so hidden rows are still placed but take no space and the
        // button row ends at the card bottom.
        y += (this.titleText.getVisibility() == VISIBLE) ? height : 0;
        // The prompt gets two rows under a title and one and a half without one, matching the
        // counts above.
        float promptHeight = this.titleText.getVisibility() == VISIBLE ? height*2 : height*1.5f;
        // Each content row is lifted by a tenth of a row.
        layoutView(x, y - height*0.1f, contentWidth, promptHeight, this.promptText);
        y += (this.promptText.getVisibility() == VISIBLE) ? promptHeight : 0;
        layoutView(x, y - height*0.1f, contentWidth, height, this.inputView0);
        y += (this.inputView0.getVisibility() == VISIBLE) ? height : 0;
        layoutView(x, y - height*0.1f, contentWidth, height, this.inputView1);
        y += (this.inputView1.getVisibility() == VISIBLE) ? height : 0;
        layoutView(x, y - height*0.1f, contentWidth, height, this.inputView2);
        y += (this.inputView2.getVisibility() == VISIBLE) ? height : 0;
        // A 2 px rule above the buttons and a 2 px divider between them, then the two buttons each
        // take half the width.
        layoutView(0, y-1, width, 2, this.bottomLine);
        layoutView((width/2.0f)-1, y, 2, height, this.midLine);
        layoutView(0, y, width/2.0f, height, this.cancelButton);
        layoutView(width/2.0f, y, width/2.0f, height, this.commitButton);
        // Text sizes follow the row height; with a 150 px row, title and buttons get about 51.7 px
        // and the prompt 50 px.
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/2.9f);
        this.promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,roundRadius);
        this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/2.9f);
        this.commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/2.9f);
        // The prompt text doubles as the hint of the first input; all three inputs are filled even
        // when hidden.
        this.inputView0.setInputInfo(this.inputType0, this.input0Text, this.prompt);
        this.inputView1.setInputInfo(this.inputType1, this.input1Text, this.hint1);
        this.inputView2.setInputInfo(this.inputType2, this.input2Text, this.hint2);
    }

    /**
     * Shows the last configured content without re-running configure.
     */
    public void show() { this.setVisibility(VISIBLE);}
    /**
     * The showWith variants configure first, then make the view visible.
     */
    public void showWith(DialogType type, int dialogId, String title) {
        configure(type, dialogId, title, null, null,null);
        this.setVisibility(VISIBLE);
    }
    public void showWithText(DialogType type, int dialogId, String title, String text1) {
        configure(type, dialogId, title, text1, null,null);
        this.setVisibility(VISIBLE);
    }
    public void showWithTexts(DialogType type, int dialogId, String title, String text1, String hint1) {
        configure(type, dialogId, title, text1, hint1,null);
        this.setVisibility(VISIBLE);
    }
    public void showWithAll(DialogType type, int dialogId, String title, String text1, String hint1, String hint2) {
        configure(type, dialogId, title, text1, hint1, hint2);
        this.setVisibility(VISIBLE);
    }
    public void setCancelText(String text) {
        if (this.cancelButton != null) this.cancelButton.setText(text);
    }
    public void setCommitText(String text) {
        if (this.commitButton != null) this.commitButton.setText(text);
    }

    public void setInputText(String text) {
        this.input0Text = text;
    }

    public void setInputType(lgInputView.InputType type) {
        this.inputType0 = type;
    }

    /**
     * Takes the new size when both dimensions are explicit and non-negative, re-lays out the
     * current content, then sets GONE directly rather than calling hide, keeping dialogId and
     * texts, so a show call is needed afterwards.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        if(params.width < 0 || params.height < 0 || this.rootView == null) return;
        this.size.setSize(params.width, params.height);
        this.configure(this.type, this.dialogId, this.title, this.prompt, this.hint1, this.hint2);
        this.setVisibility(GONE);
    }

    static public int dialogIdOf(lgDialog dialog) {
        return dialog.dialogId;
    }
}
