/*
 * Runs one request off the UI thread behind a modal progress dialog and hands the Reply to a
 * ResultCallback on the UI thread. doInBackground passes the first RequestParams to
 * Requests.execute. onResult gives a cancelled task status 1; for status 2, or status 3 with a
 * detail message, it shows an alert and holds the reply in pendingResult until the alert is
 * clicked. The Cancel button cancels the task and reports status 1 at once. deliverResult
 * dismisses the progress dialog, calls the listener and clears pendingResult.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public class RequestTask extends AsyncTask implements DialogInterface.OnClickListener {
    final ProgressDialog progress;
    final ResultCallback listener;
    final Context context;
    /**
     * Non-null while an alert is shown; it makes onResult skip immediate delivery.
     */
    private Reply pendingResult = null;

    // Constructor
    public RequestTask(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
        this.progress = new ProgressDialog(context, R.style._AlertDialogTheme);
        this.progress.setIndeterminate(true);
        // Back and outside touches do nothing, so only the Cancel button ends the dialog early.
        this.progress.setCancelable(false);
        this.progress.setCanceledOnTouchOutside(false);
        this.progress.setMessage(context.getString(R.string.t_62));
        this.progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_button_text), this);
    }

    // Actions before task initialization
    @Override
    protected void onPreExecute() {
        this.progress.show();

        TextView tv = (TextView) this.progress.getWindow().findViewById(android.R.id.message);

        if (null != tv)
            tv.setTextColor(Color.WHITE);
        super.onPreExecute();
    }

    // Worker task
    @Override
    protected Object doInBackground(Object[] params) {
        return runRequest(toParams(params));
    }

    /**
     * execute(Object...) hands over an Object[], which cannot be cast to RequestParams[].
     */
    static RequestParams[] toParams(Object[] params) {
        return java.util.Arrays.copyOf(params, params.length, RequestParams[].class);
    }

    // Actions after task completion
    @Override
    protected void onPostExecute(Object result) {
        onResult((Reply) result);
    }

    @Override
    public synchronized void onClick(DialogInterface dialog, int which) {
        // Clicks from the progress dialog are its Cancel button; any other dialog is the alert
        // shown by onResult.
        if (dialog == this.progress) {
            cancel(true);
            if (null != this.listener)
                deliverResult(new BaseReply(1));
        } else {
            dialog.dismiss();
            deliverResult(this.pendingResult);
        }
    }

    private synchronized void onResult(Reply result) {
        if (this.progress.isShowing())
            this.progress.hide();

        // A cancelled task reports status 1; a null result is replaced by a new BaseReply(1).
        if (isCancelled()) {
            if (null == result)
                result = new BaseReply(1);
            else
                result.setStatus(1);
        }

        if (null != result) {
            String message;

            switch (result.getStatus()) {
                case 2:
                    this.pendingResult = result;
                    DialogHelper.show(this.context, R.string.t_45, R.string.t_114, android.R.drawable.ic_dialog_alert, this);
                    break;

                case 3:
                    message = result.getDetail();

                    if ((null != message) && (message.length() != 0)) {
                        this.pendingResult = result;

                        DialogHelper.show(this.context, R.string.t_45, message, android.R.drawable.ic_dialog_alert, this);
                    }
                    break;

                default:
                    break;
            }
        }

        // Without an alert, the result, which may be null, goes to the listener now, e.g. status 3
        // with an empty detail.
        if (null == this.pendingResult)
            deliverResult(result);
    }

    private void deliverResult(Reply result) {
        this.progress.dismiss();
        if (null != this.listener)
            this.listener.onResult(result);
        this.pendingResult = null;
    }

    protected Reply runRequest(RequestParams... params) {
        Reply result = null;

        // Only the first parameter is used; with none, the result is null.
        if (null != params && params.length != 0) {
            // Get request parameters
            RequestParams requestParams = params[0];
            result = Requests.execute(requestParams.context, requestParams.url, requestParams.parser);
        }
        return result;
    }
}
