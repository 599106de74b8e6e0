/*
 * Privacy-consent popup. onCreate finds its views by resource name, makes the user-agreement and
 * privacy-policy phrases in the content text clickable, and wires the agree and decline areas.
 * Agreeing requires the checkbox and ends in AgreeCallback.onAgree. Declining opens RejectPopup,
 * whose confirm also ends in onAgree.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;

import g.m.c.b.p_2;

public class PrivacyPopup extends p_2 {

    public AgreeCallback callback;

    public PrivacyPopup(@NonNull Context context, AgreeCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        // Looked up by name in the app's own package at runtime; getIdentifier returns 0 when no
        // such layout exists.
        return getContext().getResources().getIdentifier("private_pop_layout", "layout", getContext().getPackageName());
    }

    /**
     * The same name-based lookup, for view ids, returning 0 for an unknown name.
     */
    private Integer findId(String id) {
        return getContext().getResources().getIdentifier(id, "id", getContext().getPackageName());
    }

    @Override
    public void onCreate() {
        CheckBox checkBox = (CheckBox) findViewById(findId("checkbox"));
        RelativeLayout okLayout = (RelativeLayout) findViewById(findId("ok_Rl"));
        RelativeLayout confuseLayout = (RelativeLayout) findViewById(findId("confuse_rl"));
        TextView contentTv = (TextView) findViewById(findId("contentTv"));
        setContent(contentTv);
        okLayout.setOnClickListener(new AgreeClickListener(this, checkBox));
        confuseLayout.setOnClickListener(new ConfuseClickListener(this));

    }

    private void setContent(TextView contentTv) {
        //设置TextView的滚动条，如果指针不设置，是滑动不了的
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        int identifier = getResources().getIdentifier("private_popwindow_content", "string", getContext().getPackageName());
        String contentStr = getResources().getString(identifier);
        // Both phrases must appear in the string. Each is six characters long, brackets included,
        // which is where the + 6 span ends come from. For example, if the agreement phrase starts
        // at 20, its spans cover 20 to 26, end exclusive.
        int userAgreementIndex = contentStr.indexOf("《用户协议》");
        int privacyPolicyIndex = contentStr.indexOf("《隐私政策》");
        SpannableString content = new SpannableString(contentStr);

        UserAgreementSpan userAgreementSpan = new UserAgreementSpan(this);
        PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(this);
        //设置点击字体的前景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ec870e"));
        // Only the user-agreement range gets the colour span; the privacy-policy range gets just
        // the click span.
        content.setSpan(foregroundColorSpan, userAgreementIndex, userAgreementIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(userAgreementSpan, userAgreementIndex, userAgreementIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(privacyPolicySpan, privacyPolicyIndex, privacyPolicyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The LinkMovementMethod set below extends ScrollingMovementMethod, so scrolling still
        // works after it replaces the earlier method.
        contentTv.setText(content);
        //实现点击超链接的状态变化
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public AgreeCallback getCallback() {
        return callback;
    }

    public interface AgreeCallback {
        void onAgree();
    }
}
