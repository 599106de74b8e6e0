/*
 * Second prompt shown after the privacy popup is declined. It reuses the layout's own text, links
 * the agreement and policy phrases in it, and offers two buttons. Confirm hands control to the
 * RejectCallback; refuse finishes the Activity.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import android.support.annotation.NonNull;

import g.m.c.b.p_2;

public class RejectPopup extends p_2 {
    public RejectCallback callback;

    public RejectPopup(@NonNull Context context, RejectCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        // The layout and view ids are looked up by name in the app package at runtime, so a
        // renamed resource gives id 0.
        return getResources().getIdentifier("dialog_reject_prompt", "layout", getContext().getPackageName());
    }

    private Integer findId(String id) {
        return getResources().getIdentifier(id, "id", getContext().getPackageName());
    }

    @Override
    public void onCreate() {
        TextView contentTv = (TextView) findViewById(findId("tv_content"));
        TextView tvOk = (TextView) findViewById(findId("tv_ok"));
        TextView tvRefuse = (TextView) findViewById(findId("tv_refuse"));
        setContent(contentTv);
        tvOk.setOnClickListener(new ConfirmClickListener(this));
        tvRefuse.setOnClickListener(new ExitClickListener(this));
    }

    private void setContent(TextView contentTv) {
        // Unlike PrivacyPopup, the text is read from the tv_content view as inflated, so the
        // layout text must contain both bracketed phrases.
        String contentStr = contentTv.getText().toString();
        int userAgreementIndex = contentStr.indexOf("《用户协议》");
        int privacyPolicyIndex = contentStr.indexOf("《隐私政策》");
        SpannableString content = new SpannableString(contentStr);

        UserAgreementRejectSpan userAgreementSpan = new UserAgreementRejectSpan(this);
        PrivacyRejectSpan privacyPolicySpan = new PrivacyRejectSpan(this);
        //设置点击字体的前景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ec870e"));
        // The spans are six characters long: a phrase found at index 5 gives the range 5 to 11,
        // end exclusive. Only this first range is coloured.
        content.setSpan(foregroundColorSpan, userAgreementIndex, userAgreementIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(userAgreementSpan, userAgreementIndex, userAgreementIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(privacyPolicySpan, privacyPolicyIndex, privacyPolicyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The links respond to taps only after LinkMovementMethod is set below.
        contentTv.setText(content);
        //实现点击超链接的状态变化
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public RejectCallback getCallback() {
        return callback;
    }

    public interface RejectCallback {
        void onConfirm();

    }
}
