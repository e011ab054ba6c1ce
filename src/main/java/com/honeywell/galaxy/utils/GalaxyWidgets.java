package com.honeywell.galaxy.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.galaxyapp.R;

/**
 * The app's own dialogs and toasts. Each CustomAlertDialog call builds and shows a new dialog and
 * exposes its views in the public fields, so the caller sets the click listeners afterwards.
 */
public class GalaxyWidgets {

	/** The dialog built by the latest CustomAlertDialog or CustomDialog call */
	public AlertDialog mAlertDialog;
	/** The single button of a one-button alert */
	public Button mButtonAlertCenter;
	/** The two buttons of a two-button alert or of the server type dialog */
	public Button mButtonAlertPositive;
	public Button mButtonAlertNegative;
	public TextView mTextviewAlertHeader;
	public TextView mTextviewAlertMessage;
	/** The choices of the server type dialog */
	public RadioButton mQARadioButton;
	public RadioButton mProdRadioButton;

	/** The wait spinner shown by customAlert and closed by dismissAlert */
	public static ProgressDialog mProgressDialog;

	/**
	 * Shows an alert with the message and either one centre button (buttons = 1) or a positive
	 * and a negative button (buttons = 2).
	 */
	public void CustomAlertDialog(Context context, String msg, int buttons) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
		mTextviewAlertHeader = (TextView) view.findViewById(R.id.alert_header);
		mTextviewAlertMessage = (TextView) view.findViewById(R.id.alert_message);
		mButtonAlertCenter = (Button) view.findViewById(R.id.alert_center);
		mButtonAlertPositive = (Button) view.findViewById(R.id.alert_positive);
		mButtonAlertNegative = (Button) view.findViewById(R.id.alert_negative);

		mTextviewAlertMessage.setText(msg);
		if (buttons == 1) {
			mButtonAlertPositive.setVisibility(View.GONE);
			mButtonAlertNegative.setVisibility(View.GONE);
		} else {
			mButtonAlertCenter.setVisibility(View.GONE);
		}

		mAlertDialog = new AlertDialog.Builder(context).setView(view).create();
		mAlertDialog.show();
	}

	/**
	 * Two-button alert whose buttons carry the given labels instead of OK and Cancel.
	 */
	public void CustomAlertDialog(Context context, String msg, int buttons, String positiveText, String negativeText) {
		CustomAlertDialog(context, msg, buttons);
		mButtonAlertPositive.setText(positiveText);
		mButtonAlertNegative.setText(negativeText);
	}

	/**
	 * Alert for a received push message: the message with a positive and a negative button.
	 */
	public void CustomAlertDialog(Context context, String msg) {
		CustomAlertDialog(context, msg, 2);
	}

	/**
	 * Shows the server type chooser with QA (serverType 0) or production (serverType 1) checked,
	 * and OK and Cancel buttons.
	 */
	public void CustomDialog(Context context, int serverType) {
		View view = LayoutInflater.from(context).inflate(R.layout.server_type_dialog, null);
		mQARadioButton = (RadioButton) view.findViewById(R.id.radio_qa);
		mProdRadioButton = (RadioButton) view.findViewById(R.id.radio_production);
		mButtonAlertPositive = (Button) view.findViewById(R.id.server_type_ok);
		mButtonAlertNegative = (Button) view.findViewById(R.id.server_type_cancel);

		if (serverType == 0) {
			mQARadioButton.setChecked(true);
		} else {
			mProdRadioButton.setChecked(true);
		}

		mAlertDialog = new AlertDialog.Builder(context).setView(view).create();
		mAlertDialog.show();
	}

	/**
	 * Shows the message in the app's toast layout for a short time.
	 */
	public void customToast(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		TextView text = (TextView) view.findViewById(R.id.toast_text);
		text.setText(msg);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Shows a wait spinner that the back key does not close; dismissAlert closes it.
	 */
	public static void customAlert(Context context) {
		mProgressDialog = ProgressDialog.show(context, null, null, true);
	}

	/**
	 * Closes the wait spinner of customAlert, if one is showing.
	 */
	public static void dismissAlert() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
