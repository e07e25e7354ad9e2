// Stand-in for AndBase's AbDialogUtil, written from the app's callers.
package com.andbase.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows dialogs and remembers them per Activity, so removeDialog(Context) closes every dialog
 * opened here for that Activity. Call from the main thread.
 */
public class AbDialogUtil {

    private static final Map<Context, List<Dialog>> DIALOGS = new WeakHashMap<Context, List<Dialog>>();
    private static final Map<View, Dialog> VIEW_DIALOGS = new HashMap<View, Dialog>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A modal spinner with message; indeterminateDrawable 0 keeps the default spinner. */
    public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (indeterminateDrawable != 0) {
            dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
        }
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        track(context, dialog);
    }

    /** Shows view in a dialog at gravity; Gravity.BOTTOM gives a full-width sheet at the bottom. */
    public static void showDialog(View view, int gravity) {
        Dialog dialog = showView(view);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // A plain background without the theme's insets lets the sheet span the width.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows view in a dialog centred on the screen. */
    public static void showAlertDialog(View view) {
        showView(view);
    }

    /** Dismisses every dialog opened here for that context's Activity. */
    public static void removeDialog(Context context) {
        List<Dialog> list = DIALOGS.remove(activityOf(context));
        if (list == null) {
            return;
        }
        for (Dialog dialog : list) {
            dialog.dismiss();
        }
        VIEW_DIALOGS.values().removeAll(list);
    }

    /** Dismisses the dialog showing view and detaches view, so it can be shown again. */
    public static void removeDialog(View view) {
        Dialog dialog = VIEW_DIALOGS.remove(view);
        if (dialog != null) {
            dialog.dismiss();
            List<Dialog> list = DIALOGS.get(activityOf(view.getContext()));
            if (list != null) {
                list.remove(dialog);
            }
        }
        detach(view);
    }

    /**
     * The dialog shows on the main looper's next pass: screens open a result dialog in a request's
     * onSuccess and close their progress dialog with removeDialog(Context) in its onFinish, which
     * follows, so the result dialog must not be among the dialogs that call closes.
     */
    private static Dialog showView(final View view) {
        removeDialog(view);
        final Dialog dialog = new Dialog(view.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        VIEW_DIALOGS.put(view, dialog);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (VIEW_DIALOGS.get(view) == dialog) {
                    dialog.show();
                    track(view.getContext(), dialog);
                }
            }
        });
        return dialog;
    }

    private static void track(Context context, Dialog dialog) {
        Context key = activityOf(context);
        List<Dialog> list = DIALOGS.get(key);
        if (list == null) {
            list = new ArrayList<Dialog>();
            DIALOGS.put(key, list);
        }
        list.add(dialog);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The Activity behind context (through ContextWrappers), or context itself if there is none. */
    private static Context activityOf(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? c : context;
    }
}
