/*
 * Wraps one static Toast that all ToastUtil instances share. Each getInstance call rebuilds that
 * Toast for the given context and returns a new wrapper, so the most recent call decides the
 * context for every wrapper.
 */
package com.lorrovik.car.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
	private static View view = null;
	private static Toast toast = null;
	private ToastUtil(){
		
	}		
	public  static ToastUtil getInstance(Context context) {

		// The view is taken from an empty text toast and reused, so setText on the bare Toast
		// below finds the standard message view.
		view = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
		toast = new Toast(context);
		if (view != null)
			toast.setView(view);

		return new ToastUtil();
	}
 
	public  void showToast(CharSequence text) {
		// If getInstance has never run, the toast is null and the call does nothing.
		if (toast != null) {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public  void display(int Resid, int duration) {
		// The int overload looks up the string resource through the toast's context. The duration
		// passed by the caller applies only to this show.
		toast.setText(Resid);
		toast.setDuration(duration);
		toast.show();
	}

}
