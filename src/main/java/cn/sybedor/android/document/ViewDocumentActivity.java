package cn.sybedor.android.document;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.WebView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;

import com.sybedor.log.Logger;

import java.io.File;

/**
 * Shows a cloud document ("path", titled "name") as the web page the conversion server makes of
 * it, without downloading the file itself.
 */
public class ViewDocumentActivity extends BaseActivity {

    private WebView webView;
    private String path;

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_document;
    }

    @Override
    public int getServiceFlags() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        setTitle(getIntent().getStringExtra("name"));
        webView = (WebView) findViewById(R.id.document_web_view);
    }

    /**
     * Asks for the page once the action service is bound; the extension tells the server how to
     * convert the file.
     */
    @Override
    protected void onServiceEvent(int service) {
        if (service != 2) {
            return;
        }
        showProgressDialog(R.string.loading);
        try {
            fileService.documentView(getCurrentAccount(), AppUtils.getFileExtension(path),
                    "android", path, new ICallback.Stub() {
                        @Override
                        public void done(final Result result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDocument(result);
                                }
                            });
                        }
                    }, null);
        } catch (RemoteException e) {
            Logger.errorWithThrowable(logTag, "document view failed", e);
            dismissProgressDialog();
            showToast(getString(R.string.web_open_file_failed));
        }
    }

    /**
     * The result's "path" is the unpacked page; without it the screen closes with a toast.
     */
    private void showDocument(Result result) {
        dismissProgressDialog();
        String page = result.getError() == null ? result.getData().getString("path") : null;
        if (page == null) {
            showToast(getString(R.string.web_open_file_failed));
            finish();
        } else {
            webView.loadUrl(Uri.fromFile(new File(page)).toString());
        }
    }
}
