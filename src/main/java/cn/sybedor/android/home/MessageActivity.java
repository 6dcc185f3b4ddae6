/*
 * Dialog-style screen for one message passed under "extra_msg"; with no message it finishes at
 * once. On creation it sets the title, stores the message's count in the current account's
 * preferences, starts SetMessageReadTask, and fills the inflated layout with content, sender and
 * time. Its single button closes it.
 */
package cn.sybedor.android.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.BasicDialogActivity;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.e.R;

import com.sybedor.client.model.EkpMessage;

/**
 * 消息的详情页面
 */
public class MessageActivity extends BasicDialogActivity {

    /**
     * Package-visible so SetMessageReadTask can read it; onCreate sets it before the task starts.
     */
    EkpMessage message;
    private TextView timeView;
    private TextView fromView;
    private TextView contentView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = getIntent().getParcelableExtra("extra_msg");
        if (message == null) {
            finish();
            return;
        }

        showTitle(message);
        saveUnreadCount(message);
        new SetMessageReadTask(this).execute();

        View view = getLayoutInflater().inflate(R.layout.message_content, null);
        setCustomView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView2 = (TextView) view.findViewById(R.id.tv_content);
        contentView2.setText(message.getContent());
        fromView = (TextView) view.findViewById(R.id.tv_from);
        fromView.setText(message.getFrom());
        timeView = (TextView) view.findViewById(R.id.tv_time);
        timeView.setText(message.getTime());

        setCenterButton(getString(R.string.iknown), new FinishClickListener(this));
    }

    private void saveUnreadCount(EkpMessage message) {
        SharedPreferences.Editor edit = PreferenceUtils.getForAccount(
                getApplicationContext(), getCurrentAccount()).getEditor();

        // A null subject counts as 0; otherwise the subject must be a decimal number, so "5"
        // stores 5 and a non-numeric value makes parseInt throw.
        int count = message.getSubject() == null ? 0 : Integer.parseInt(message.getSubject());
        int type = message.getType();
        // Type 0 writes the common count and type 1 the system count; any other type writes
        // nothing, though commit still runs.
        switch (type) {
        case 0:
            edit.putInt("common_message", count);
            break;
        case 1:
            edit.putInt("system_message", count);
            break;
        }
        edit.commit();
    }

    private void showTitle(EkpMessage message) {
        String title = message.getTitle();
        int type = message.getType();
        // Type 1 falls back to the system message title when the message has none; every other
        // type, 0 included, falls back to the common message title.
        switch (type) {
        case 1:
            title = TextUtils.isEmpty(title) ? getString(R.string.system_message) : title;
            break;
        default:
            title = TextUtils.isEmpty(title) ? getString(R.string.common_message) : title;
            break;
        }
        setTitleText(title);
    }
}
