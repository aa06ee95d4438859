/*
 * Shows a dialog that explains which runtime permissions are about to be requested and lets the
 * user continue or abort the pending request through the RequestExecutor it was given.
 */
package com.bratatro.yue.utilitie.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bratatro.yue.R;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class PermissionRationaleDialog implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor callback) {
        // Permission ids are turned into readable labels by Permission.transformText and joined
        // one per line, then substituted into the message string resource.
        final String text = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));

        // Not cancelable, so back or outside taps can't close it; the user has to press one of the
        // two buttons, and each resolves the request through exactly one callback call.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(text)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        callback.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }

}
