// Stand-in for the UnionPay pay plug-in's com.unionpay.upomp.bypay.util.Utils: shows and hides the
// keypad container of a password field. It pays nothing and answers no payment.
package com.unionpay.upomp.bypay.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Utils {
	private static boolean keypadVisible;
	/** The field the keypad types into. */
	private static EditText keypadTarget;

	/** Shows the container titled with the field's hint (else "安全键盘") and remembers the field. */
	public static void showKeypad(Button button, int type, RelativeLayout rlKeypadContainer,
			TextView tvKeypadTitle, EditText etPassword) {
		keypadTarget = etPassword;
		CharSequence hint = etPassword.getHint();
		tvKeypadTitle.setText(hint != null && hint.length() > 0 ? hint : "安全键盘");
		rlKeypadContainer.setVisibility(View.VISIBLE);
		setKeypadVisible(true);
	}

	public static void setKeypadVisible(boolean visible) {
		keypadVisible = visible;
	}
}
