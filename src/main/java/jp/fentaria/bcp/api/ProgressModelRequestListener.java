/*
 * Ties an API request to a progress dialog and a standard error dialog. The constructor creates
 * the dialog through UIHandler, showDialog displays it, onFinished dismisses it, and cancelling it
 * cancels the request given to setRequest. On an error, setupErrorDialogButton chooses the buttons
 * from the error type and HTTP status: log out, update the app, close the screen, retry by hand,
 * or retry automatically after a random delay. Subclasses resend in onRetryStart, passing the
 * RequestSave on so its error count caps retries.
 */
package jp.fentaria.bcp.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.game.thread.UIHandler;
import com.eaglesakura.lib.android.game.util.LogUtil;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.ui.LoginActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

/**
 * API通信のリスナ実装
 */
public abstract class ProgressModelRequestListener<T> implements ModelResponseListener<T>, DialogInterface.OnCancelListener {
    /**
     * Assigned only inside the runnable posted by the constructor, so it stays null until that
     * runnable has run.
     */
    ProgressDialog dialog;

    final BaseActivity activity;

    protected final RequestSave save;

    /**
     * Kept so that the runnable creating the dialog can apply text set before the dialog existed.
     */
    String message;

    ModelRequest<T> request;

    public ProgressModelRequestListener(BaseFragment fragment, RequestSave save) {
        this(fragment.getBaseActivity(), save);
    }

    public ProgressModelRequestListener(final BaseActivity activity, RequestSave save) {
        this.activity = activity;
        // With a null save this listener's count starts at zero; passing the previous attempt's
        // save carries its count forward.
        if (save != null) {
            this.save = save;
        } else {
            this.save = new RequestSave();
        }

        UIHandler.postUI(new Runnable() {
            @Override
            public void run() {
                dialog = activity.newProgressDialog();
                if (message != null) {
                    dialog.setMessage(message);
                } else {
                    dialog.setMessage(activity.getString(R.string.common_network_progress));
                }
                dialog.setOnCancelListener(ProgressModelRequestListener.this);
            }
        });
    }

    public ProgressModelRequestListener<T> setMessage(final String message) {
        this.message = message;
        // If the dialog does not exist yet, the text is only stored, and the runnable creating the
        // dialog applies it.
        if (dialog != null) {
            UIHandler.postUI(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(message);
                }
            });
        }
        return this;
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public ModelRequest<T> getRequest() {
        return request;
    }


    public ProgressModelRequestListener<T> setRequest(ModelRequest<T> request) {
        this.request = request;
        return this;
    }

    /**
     * ダイアログを表示する
     *
     * @return
     */
    public ProgressModelRequestListener<T> showDialog() {
        // Depends on dialog having been assigned by the constructor's runnable before this
        // runnable runs.
        UIHandler.postUI(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return this;
    }

    /**
     * 一定以上のリトライ回数を行っていたらtrue
     *
     * @return
     */
    protected boolean isRetryOver() {
        return save.isRetryOver();
    }

    /**
     * アップデートを行う必要があるエラーの場合はtrue
     *
     * @param err
     * @return
     */
    protected boolean isAppUpdate(ApiErrorModel model, VolleyError err) {
        // Both checks need a network response: status 501, or any response with a
        // PARAMETER_INVALID error type, counts as needing an update; with no response the result
        // is false.
        if (err != null && err.networkResponse != null) {
            if (err.networkResponse.statusCode == 501) {
                return true;
            }

            if (model != null && model.errorType == ErrorType.PARAMETER_INVALID) {
                return true;
            }
        }

        return false;
    }

    /**
     * エラーが内部エラーの場合はtrue
     *
     * @param err
     * @return
     */
    protected boolean is5xxError(VolleyError err) {
        // Integer division keeps the hundreds digit, so 503 / 100 = 5 gives true and 499 / 100 = 4
        // gives false.
        return err != null && err.networkResponse != null && err.networkResponse.statusCode / 100 == 5;
    }

    /**
     * エラーダイアログのボタンをセットアップする
     *
     * @param dialog
     * @param model
     * @param err
     * @return nullの場合は無視される
     */
    protected AlertDialog.Builder setupErrorDialogButton(AlertDialog.Builder dialog, final ApiErrorModel model, final VolleyError err) {
        // model must be non-null because its type is read first; branches are tested in order, so
        // an UNAUTHORIZED error gets the logout button even with status 501.
        ErrorType type = model.errorType;
        if (type == ErrorType.UNAUTHORIZED) {
            dialog.setPositiveButton("ログアウト", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Calls Setting.onLogout, starts the login activity class returned by
                    // Util.annotation and finishes the current screen.
                    new Setting(activity).onLogout();
                    Intent intent = new Intent(activity, Util.annotation(LoginActivity.class));
                    activity.startActivity(intent);

                    activity.finish();
                }
            });
        } else if (isAppUpdate(model, err)) {
            // Replaces the server message with the update text; the button opens this package's
            // store page through a market URI.
            dialog.setMessage(R.string.common_appupdate);
            dialog.setPositiveButton("アップデート", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            });
            dialog.setNegativeButton(R.string.close, null);
        } else if (type == ErrorType.GROUP_NO_PERMISSION) {
            // このグループへ回答する権限が存在しない
            dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    activity.finish();
                }
            });
            return dialog;
        } else if (type == ErrorType.PASSWORD_UNMATCH || type == ErrorType.UNKNOWN_USER || type == ErrorType.INVITE_NOT_TOKEN ||
                type == ErrorType.INVITE_NOT_USERAREA || type == ErrorType.INVITE_NOT_USERPOST || type == ErrorType.EMOJI_RECEIVED) {
            // OKだけ
            dialog.setPositiveButton(R.string.OK, null);
        } else {
            // Checked first, so a non-retryable listener, or one whose save has reached ten
            // errors, gets only an OK button even on a 5xx status.
            if (isRetryable() == false || isRetryOver()) {
                dialog.setPositiveButton(R.string.OK, null);
            } else if (isAutoRetry() || is5xxError(err)) {
                // Only this automatic path increments the count, so retries started by hand from
                // the button never approach the ten-error limit.
                save.incError();

                activity.pushProgress();

                // pushProgress and popProgress bracket the wait; the delay is 1000 ms plus up to
                // 9000 ms, so a Math.random() of 0.5 gives 5500 ms.
                UIHandler.postDelayedUI(new Runnable() {
                    @Override
                    public void run() {
                        activity.popProgress();

                        onRetryStart(save, model, err);
                    }
                }, 1000 + (int) (9000 * Math.random()));
                // Null tells onErrorRetryable to show nothing, so onErrorDialogDismiss is not
                // called for automatic retries.
                return null;
            } else {
                dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        onRetryStart(save, model, err);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        onRetryCanceled();
                    }
                });
            }
        }

        return dialog;
    }

    /**
     * リトライ可能な場合はtrue
     *
     * @return
     */
    protected boolean isRetryable() {
        return true;
    }

    /**
     * 自動でリトライする場合
     *
     * @return
     */
    protected boolean isAutoRetry() {
        return false;
    }

    /**
     * リトライが始まる場合
     *
     * @param save
     * @param model
     * @param err
     */
    protected abstract void onRetryStart(RequestSave save, ApiErrorModel model, VolleyError err);

    /**
     * リトライダイアログをキャンセルして閉じた場合
     */
    protected void onRetryCanceled() {
    }

    /**
     * エラーが発生したことが分かる場合のリクエスタ
     *
     * @param model
     * @param err
     */
    protected void onErrorRetryable(ApiErrorModel model, VolleyError err) {
        try {
            // Wrapped because err or its network response can be null, as when no HTTP reply
            // arrived.
            LogUtil.log(String.format("http status :: %d", err.networkResponse.statusCode));
        } catch (Exception e) {
        }

        // ダイアログを作成
        AlertDialog.Builder dialog = Util.newAlertBuilder(activity);
        dialog.setCancelable(false);

        // Server text is shown for known error types; UNKNOWN falls back to the generic
        // network-failure string.
        if (model.errorType != ErrorType.UNKNOWN) {
            dialog.setMessage(model.message);
        } else {
            dialog.setMessage(R.string.common_networkfail);
        }

        // ボタン等を加える
        dialog = setupErrorDialogButton(dialog, model, err);
        if (dialog != null) {
            AlertDialog ad = dialog.show();
            // The dismiss listener is attached to the dialog returned by show, so
            // onErrorDialogDismiss runs whenever a button closes it.
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    onErrorDialogDismiss();
                }
            });
        }
    }

    /**
     * エラーダイアログが閉じられたことが分かる
     */
    protected void onErrorDialogDismiss() {
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Without a prior setRequest call nothing is cancelled, and the request keeps running
        // after the progress dialog closes.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onFinished() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onErrorResponse(ApiErrorModel model, VolleyError err) {
        // Final, so every error passes through this guard; an exception while building the dialog,
        // such as from a null model, is logged rather than thrown.
        try {
            onErrorRetryable(model, err);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }
}
