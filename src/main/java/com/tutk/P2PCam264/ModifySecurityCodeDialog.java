/*
 * Builds an alert dialog whose body is inflated from the modify_security_code layout and titled
 * with the caller's text; the view is set before any show call.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridator.home.R;

public class ModifySecurityCodeDialog extends AlertDialog {

	protected ModifySecurityCodeDialog(Context context, String title) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.modify_security_code, null);
        setView(view);
        setTitle(title);
	}
}
