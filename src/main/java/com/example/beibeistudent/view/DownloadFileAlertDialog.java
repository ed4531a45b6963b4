/*
 * Confirm dialog for a download, showing a message, optional PDF and audio names and two progress
 * bars. The constructor only inflates the layout and hides the bars and names. Callers must call
 * setContentView() to attach that layout and setButtonsOnClickListener to wire the buttons.
 * Pressing confirm shows both bars at 0 and hands control to the listener, which then drives them
 * through setPDFProgress and setAudioProgress.
 */
package com.example.beibeistudent.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.beibeistudent.R;

public class DownloadFileAlertDialog extends AlertDialog implements View.OnClickListener {
	private TextView tvMsg;
	private TextView tvPDFInfo;
	private TextView tvAudioInfo;
	private Button btnCancle;
	private Button btnConfirm;
	private View contentView;
	
	private HorizontalProgressBarWithNumber pbPDF;
	private HorizontalProgressBarWithNumber pbAudio;
	
	private OptionsButtonOnClickListener onOptionsButtonOnClickListener;


	public DownloadFileAlertDialog(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_file, null, false);
		tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		tvPDFInfo = (TextView) view.findViewById(R.id.tv_pdfinfo);
		tvAudioInfo = (TextView) view.findViewById(R.id.tv_audioinfo);
		btnCancle = (Button) view.findViewById(R.id.btn_cancle);
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		pbPDF = (HorizontalProgressBarWithNumber) view.findViewById(R.id.pb_pdf_downloading);
		pbAudio = (HorizontalProgressBarWithNumber) view.findViewById(R.id.pb_audio_downloading);
		
		pbPDF.setVisibility(View.GONE);
		pbAudio.setVisibility(View.GONE);
		tvPDFInfo.setVisibility(View.GONE);
		tvAudioInfo.setVisibility(View.GONE);
		
		// The layout is kept here but not attached; setContentView() attaches it.
		this.contentView = view;
		setTitle("提示");
	}
	
	public void setMsg(String msgContent) {
		tvMsg.setText(msgContent);
	}

	/**
	 * A null or empty name hides the row, so passing "" clears a name set earlier.
	 */
	public void setPdfInfo(String pdfName) {
		if (TextUtils.isEmpty(pdfName)) {
			tvPDFInfo.setVisibility(View.GONE);
		} else {
			tvPDFInfo.setVisibility(View.VISIBLE);
			tvPDFInfo.setText(pdfName);
		}
	}

	public void setAudioInfo(String audioName) {
		if (TextUtils.isEmpty(audioName)) {
			tvAudioInfo.setVisibility(View.GONE);
		} else {
			tvAudioInfo.setVisibility(View.VISIBLE);
			tvAudioInfo.setText(audioName);
		}
	}

	/**
	 * 
	 * <p>Description:					Modify PDF progress</p>
	 * @param progress MIN value is 0, max is 100
	 */
	public void setPDFProgress(int progress) {
		pbPDF.setProgress(progress);
	}
	
	/**
	 * 
	 * <p>Description:					Modify MP3 progress</p>
	 * @param progress MIN value is 0, max is 100
	 */
	public void setAudioProgress(int progress) {
		pbAudio.setProgress(progress);
	}
	
	public void setButtonsOnClickListener(OptionsButtonOnClickListener onClickListener) {
		this.onOptionsButtonOnClickListener = onClickListener;
		// The buttons have no click handler until this runs, so taps before then do nothing.
		btnConfirm.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			// A listener is always present here, because onClick is only registered in
			// setButtonsOnClickListener.
			onOptionsButtonOnClickListener.onCancle(this, v);
			break;
		case R.id.btn_confirm:
			// Both bars are shown and set to 0 before onConfirm runs, so any progress the
			// listener sets afterwards replaces this value.
			pbPDF.setVisibility(View.VISIBLE);
			pbAudio.setVisibility(View.VISIBLE);
			pbPDF.setProgress(0);
			pbAudio.setProgress(0);
			onOptionsButtonOnClickListener.onConfirm(this, v);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Must be called once the dialog is built; without it the inflated layout never appears in the
	 * dialog.
	 */
	public void setContentView() {
		setContentView(contentView);
	}

	public interface OptionsButtonOnClickListener {
		void onCancle(Dialog dialog, View view);

		void onConfirm(Dialog dialog, View view);
	}
}
