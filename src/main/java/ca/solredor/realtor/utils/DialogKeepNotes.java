/*
 * Asks what to do with notes through a title-less dialog whose layout has cancel, delete and
 * export text views, and reports the choice to a KeepNoteListener. The constructor stores the mode
 * string and the listener. onCreate inflates the layout and wires all three views to this class's
 * onClick; in KEEP_NOTES_LEAVE_MODE it also hides cancel and sets leave-specific description and
 * question text. onClick forwards the choice, logs an analytics event for export or delete in
 * leave mode, and then closes the dialog.
 */
package ca.solredor.realtor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.views.CREAResourceTextView;

public class DialogKeepNotes extends Dialog implements View.OnClickListener {
	public final static String KEEP_NOTES_LEAVE_MODE = "keep_notes_leave_mode";
	public final static String KEEP_NOTES_DELETE_MODE = "keep_notes_delete_mode";

	private Context mContext;

	private KeepNoteListener mListener;

	private CREAResourceTextView dialogKeepNotesTitle;
	private CREAResourceTextView dialogKeepNotesDescription;
	private CREAResourceTextView dialogKeepNotesAsk;
	private CREAResourceTextView dialogKeepNotesCancel;
	private CREAResourceTextView dialogKeepNotesDelete;
	private CREAResourceTextView dialogKeepNotesExport;

	private String mMode;

	public interface KeepNoteListener {
		public void onDialogExported();

		public void onDialogDeleted();

		public void onDialogCancelled();
	}

	public DialogKeepNotes(Context context, String mode, KeepNoteListener call) {
		super(context);
		mContext = context;
		mMode = mode;
		mListener = call;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_keep_notes);
		this.dialogKeepNotesTitle = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_title);
		this.dialogKeepNotesDescription = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_description);
		this.dialogKeepNotesAsk = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_ask);
		this.dialogKeepNotesCancel = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_cancel);
		this.dialogKeepNotesDelete = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_delete);
		this.dialogKeepNotesExport = (CREAResourceTextView) findViewById(R.id.dialog_keep_notes_export);
		this.dialogKeepNotesCancel.setOnClickListener(this);
		this.dialogKeepNotesDelete.setOnClickListener(this);
		this.dialogKeepNotesExport.setOnClickListener(this);
		// The constant is the receiver of equals here, so a null mode just skips this branch.
		if (KEEP_NOTES_LEAVE_MODE.equals(mMode)) {
			// INVISIBLE rather than GONE keeps the cancel view's space in the layout, so the other
			// views stay where they are while cancel can no longer be tapped.
			this.dialogKeepNotesCancel.setVisibility(View.INVISIBLE);
			this.dialogKeepNotesDescription.setText(CREAUtils
					.getStringByResourceID(mContext, "4164",
							R.string.dialog_keep_notes_leave_content_describe));
			this.dialogKeepNotesAsk.setText(CREAUtils.getStringByResourceID(
					mContext, "4165",
					R.string.dialog_keep_notes_leave_content_ask));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_keep_notes_cancel: {
			if (mListener != null)
				mListener.onDialogCancelled();
			// cancel() rather than dismiss() also fires any OnCancelListener set on the dialog,
			// which the export and delete paths below do not trigger.
			cancel();
			break;
		}
		case R.id.dialog_keep_notes_export: {
			if (mListener != null) {
				mListener.onDialogExported();
				// Unlike onCreate, this calls equals on mMode itself, so export and delete require
				// a non-null mode. The event is logged only when a listener exists and the dialog
				// is in leave mode.
				if (mMode.equals(KEEP_NOTES_LEAVE_MODE))
					CREAAnalytics
							.getInstance(v.getContext())
							.event("My favourite",
									"navigation",
									"click",
									"Export notes - from favourited listing that is taken off the market");
			}
			dismiss();
			break;
		}
		case R.id.dialog_keep_notes_delete: {
			if (mListener != null) {
				mListener.onDialogDeleted();
				if (mMode.equals(KEEP_NOTES_LEAVE_MODE))
					CREAAnalytics
							.getInstance(v.getContext())
							.event("My favourite",
									"navigation",
									"click",
									"Delete notes - from favourited listing that is taken off the market");
			}
			dismiss();
			break;
		}
		}
	}

}
