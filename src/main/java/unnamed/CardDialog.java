/*
 * Builds a non-cancelable dialog holding a JavaScript-enabled WebView that either renders an HTML
 * string or loads a URL. A page whose URL has no "html" in it and contains one of three dispatch
 * host prefixes is handed to the CardResponseListener as soon as it starts loading. show() stores
 * the created dialog and opens a progress message, which onPageFinished closes for any page
 * outside the first dispatch host. The cancel button and cancel() both act on that stored dialog,
 * so they only take effect after show().
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.xcar.R;

public class CardDialog extends AlertDialog.Builder {
    private AlertDialog dialog;
    private Activity activity;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CardDialog(@NonNull Activity context, String html, String action, CardResponseListener listener) {
        super(context, R.style.AppCompat_AlertDialog);
        View convertView = LayoutInflater.from(context).inflate(R.layout.card_dialog, null, false);
        this.setView(convertView);
        setCancelable(false);
        this.setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> onNegativeClicked(dialog, id));

        activity = context;
        WebView webView = convertView.findViewById(R.id.wvCardDialog);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, html, favicon);
                if(!url.contains("html")) {
                    if (url.contains("https://dispatch.example") || url.contains("https://dispatch-beta.example")||url.contains("https://dispatch-lab.example")) {
                        listener.onCardResponse(url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(!url.contains("https://dispatch.example")) {
                    MessageDialogs.closeMessage();
                }
            }
        });

        // The action "form" means html holds markup to render; any other action, including null,
        // treats html as a URL to load.
        if("form".equals(action)){
            webView.loadData(html,"text/html; charset=utf-8",null);
        } else {
            webView.loadUrl(html);
        }
    }

    private void onNegativeClicked(DialogInterface dialog, int id) {
        this.dialog.cancel();
    }

    @Override
    public AlertDialog show() {
        // The returned dialog is kept, because the builder alone cannot dismiss what it showed;
        // the cancel button and cancel() both use it.
        dialog = super.show();
        if(dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Clearing these flags lets inputs inside the WebView take focus and bring up the soft
            // keyboard within the dialog.
            dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if(activity != null) {
            MessageDialogs.showProgress(activity);
        }
        return dialog;
    }

    /**
     * Does nothing before show() has run or once the dialog is no longer showing.
     */
    public void cancel() {
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    public interface CardResponseListener {
        /**
         * Receives the matching page URL string, passed as an Object.
         */
        void onCardResponse(Object returnedObject);
    }
}
