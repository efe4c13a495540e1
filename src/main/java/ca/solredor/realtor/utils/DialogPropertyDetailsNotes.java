/*
 * Shows a themed dialog where the user writes, saves or deletes a note attached to one listing.
 * The constructor loads the current consumer's note for the listing, or starts a blank one keyed
 * by the listing id. It then fills the views in initUI and wires the buttons in setListeners.
 * Every handler shares the one note object: saving writes the edited text into its note field and
 * hands it to the registered OnPropertyNoteChangeListener, which does the actual storing or
 * deleting. Callers should register that listener before the user acts, because the Done and Save
 * buttons do nothing without it.
 */
package ca.solredor.realtor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogPropertyDetailsNotes {

    /**
     * Public so callers can reach the underlying Dialog; every handler below closes the editor by
     * dismissing this instance.
     */
    public Dialog dialog;
    private RelativeLayout propertyNoteDone;
    private CREAResourceButton propertyNoteSave;
    private CREAResourceButton propertyNoteDelete;
    private CREAResourceEditText noteBody;
    /**
     * Receives save and delete requests. While it is null, Done and Save clicks are ignored, and
     * Delete still dismisses after confirmation without notifying anyone.
     */
    private OnPropertyNoteChangeListener onPropertyNoteChangeListener;
    /**
     * Note being edited. Its note field holds the last saved text, or null when the listing has
     * none yet, and the handlers compare the edit box against it to choose between the saved and
     * unsaved states.
     */
    private Note note;
    private Listing listing;
    private CREAResourceTextView noteTitleAddress;
    private CREAResourceTextView noteTitleId;
    /**
     * Context used for string lookups, analytics, alert builders and the input method service.
     */
    private Context dialogContext;

    /**
     * Constructor for the dialog
     */
    public DialogPropertyDetailsNotes(Context context, Listing listing) {
        dialog = new Dialog(context, R.style.CustomDialogThemeNotes);
        dialog.setContentView(R.layout.dialog_property_details_note);
        // Resizing the window for the soft keyboard keeps the edit box and buttons visible while
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.dialogContext = context;
        this.listing = listing;
        // The listing must be non-null here because its Id is read before initUI checks for null.
        // When the current consumer has no note for the listing, a fresh Note carrying the listing
        // id is created, so later handlers never see a null note.
        note = Consumer.getCurrent(context).getNoteForListingId(listing.Id);
        if (note == null) {
            note = new Note();
            note.id = listing.Id;
        }
        initUI();
        setListeners();
        // A null note text means nothing was saved before, so opening is logged as adding a note;
        // any stored text, even empty, is logged as editing.
        if (note.note == null)
            CREAAnalytics.getInstance(context).event("Notes", "navigation",
                    "click", "Add Notes");
        else
            CREAAnalytics.getInstance(context).event("Notes", "navigation",
                    "click", "Edit Notes");
    }

    /**
     * Initialize the required UI elements
     */
    private void initUI() {
        noteTitleAddress = (CREAResourceTextView) dialog.findViewById(R.id.note_title_address);
        noteTitleId = (CREAResourceTextView) dialog.findViewById(R.id.note_title_id);
        propertyNoteDone = (RelativeLayout) dialog.findViewById(R.id.property_note_done);
        propertyNoteDelete = (CREAResourceButton) dialog.findViewById(R.id.property_note_delete);
        propertyNoteSave = (CREAResourceButton) dialog.findViewById(R.id.property_note_save);

        noteBody = (CREAResourceEditText) dialog.findViewById(R.id.property_note_body);
        noteBody.setHint(CREAUtils.getStringByResourceID(dialogContext, "2471", "Add Notes to any listing to remember what you love most."));
        // Cleared first so the address lines below build on an empty title.
        noteTitleAddress.setText("");
        if (listing != null) {
            //Set address for the listing
            if (getFormattedAddressP1(listing) != null) {
                // The address text is parsed again on each helper call; the street part may be
                // null, in which case the title keeps its empty text.
                noteTitleAddress.setText(getFormattedAddressP1(listing));
            }
            // The second part is built by string concatenation and so is never null; with a
            // listing present the title becomes two lines, for example the street, a newline, then
            // "Town, XX A1B 2C3".
            if (getFormattedAddressP2(listing) != null) {
                noteTitleAddress.setText(noteTitleAddress.getText().toString() + "\n" + getFormattedAddressP2(listing));
            }
            //Set listing ID
            if (listing.MlsNumber != null) {
                noteTitleId.setText(listing.MlsNumber);
            }
            //Show Existing note for the listing if it found
            if (note.note != null) {
                noteBody.setText(note.note);
                // Places the cursor after the loaded text so typing continues at the end.
                noteBody.setSelection(noteBody.getText().length());
            }
        }


        // The Delete button appears only for a stored, non-empty note. In that case Save starts
        // out with the saved label, since nothing has been edited yet.
        if (note.note != null) {
            if (note.note.isEmpty())
            //Hide the delete button if the note is empty
            {
                propertyNoteDelete.setVisibility(View.INVISIBLE);
            } else
            //Show the delete button
            {
                propertyNoteDelete.setVisibility(View.VISIBLE);
                propertyNoteSave.setText(CREAUtils.getStringByResourceID
                        (dialogContext, "1671", R.string.notes_saved_msg));
            }
        } else {
            propertyNoteDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Actions of clicking on different elements in the UI
     */
    private void setListeners() {
        // Done closes the editor but first guards against losing edits. Text longer than 300
        // characters shows an error and keeps the dialog open. Text that differs from what is
        // stored asks Save or Don't Save before dismissing.
        propertyNoteDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onPropertyNoteChangeListener != null) {
                    // Example: 301 characters stop here with the error dialog; nothing is saved
                    // and the dialog stays up.
                    if (noteBody.getText().toString().length() > 300) {
                        new MaterialDialog.Builder(dialogContext)
                                .content(CREAUtils.getStringByResourceID(dialogContext, "2609", R.string.notes_eroor_msg))
                                .positiveText(R.string.ok)
                                .show();
                    } else {
                        if (note.note != null) {
                            // Done goes on only when validation passes; on failure the error is
                            // shown and the dialog stays open.
                            if (ValidationHelper.validate(noteBody, new ValidationHelper.NotesValidationHelper() {
                                @Override
                                public void onValidationFailure(EditText editText) {
                                    new MaterialDialog.Builder(dialogContext)
                                            .content(errorStr)
                                            .positiveText(R.string.ok)
                                            .show();
                                    // Cuts overlong text down to its first 300 characters, for
                                    // example 320 characters keep indexes 0 to 299; setText
                                    // re-runs the text watcher below with the shorter text.
                                    if (editText.getText().length() > 300) {
                                        editText.setText(editText.getText().toString().substring(0, 300));
                                    }


                                }
                            })) {
                                // Any change from the stored text, including clearing it, triggers
                                // the confirmation.
                                if (!note.note.equals(noteBody.getText().toString())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                                    builder.setCancelable(true)
                                            .setMessage(CREAUtils.getStringByResourceID
                                                    (dialogContext, "2613",
                                                            "You have changed your notes for this listing. Are you " +
                                                                    "sure you wish to exit without saving?"))
                                            .setPositiveButton(CREAUtils.getStringByResourceID
                                                    (dialogContext, "2132", "Save"), new DialogInterface.OnClickListener() {
                                                // The parameter named dialog shadows the field, so
                                                // the note dialog is reached through
                                                // DialogPropertyDetailsNotes.this.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Copies the edit into the shared note before
                                                    // handing it on, so the listener sees the new text.
                                                    note.note = noteBody.getText().toString();
                                                    onPropertyNoteChangeListener.OnPropertyNoteDone(note);
                                                    ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                    DialogPropertyDetailsNotes.this.dialog.dismiss();
                                                }
                                            }).setNegativeButton(CREAUtils.getStringByResourceID
                                                    (dialogContext, "2077", "Don't Save"), new DialogInterface.OnClickListener() {
                                                // Don't Save leaves the note untouched and only
                                                // closes the editor.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                    DialogPropertyDetailsNotes.this.dialog.dismiss();

                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    dialog.dismiss();
                                }
                            }
                        } else {
                            // With no stored note, any non-empty text counts as unsaved; a blank
                            // box closes straight away without validation.
                            if (!noteBody.getText().toString().equals("")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                                builder.setCancelable(true)
                                        .setMessage(CREAUtils.getStringByResourceID
                                                (dialogContext, "2613",
                                                        "You have changed your notes for this listing. Are you " +
                                                                "sure you wish to exit without saving?"))
                                        .setPositiveButton(CREAUtils.getStringByResourceID
                                                (dialogContext, "2132", "Save"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                note.note = noteBody.getText().toString();
                                                onPropertyNoteChangeListener.OnPropertyNoteDone(note);
                                                ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                DialogPropertyDetailsNotes.this.dialog.dismiss();
                                            }
                                        }).setNegativeButton(CREAUtils.getStringByResourceID
                                                (dialogContext, "2077", "Don't Save"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                DialogPropertyDetailsNotes.this.dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                ((InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }
                    }
                    ((InputMethodManager) dialogContext.getSystemService(Context
                            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
            }
        });
        // Keeps the Save button in step with the edit box on every change. It is hidden while the
        // box is empty, shows the saved label when the text matches the stored note, and otherwise
        // shows the save label and the text is validated.
        noteBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(noteBody.getText()))
                    propertyNoteSave.setVisibility(View.INVISIBLE);
                else {
                    propertyNoteSave.setVisibility(View.VISIBLE);
                }
                // equals against a null note.note is false, so for a new note the save label shows
                // as soon as typing starts.
                if (noteBody.getText().toString().equals(note.note))
                    propertyNoteSave.setText(CREAUtils.getStringByResourceID
                            (dialogContext, "1671", R.string.notes_saved_msg));
                else {
                    propertyNoteSave.setText(CREAUtils.getStringByResourceID
                            (dialogContext, "742", R.string.notes_save_msg));
                    // Validates on each change so an error appears while typing; the boolean
                    // result is not used here.
                    ValidationHelper.validate(noteBody, new ValidationHelper.NotesValidationHelper() {
                        @Override
                        public void onValidationFailure(EditText editText) {
                            new MaterialDialog.Builder(dialogContext)
                                    .content(errorStr)
                                    .positiveText(R.string.ok)
                                    .show();
                            if (editText.getText().length() > 300) {
                                // Truncating re-enters onTextChanged with the 300-character text.
                                editText.setText(editText.getText().toString().substring(0, 300));
                            }
                        }
                    });
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Save stores the note without closing the dialog. The same 300-character limit and
        // validation as Done apply; then the text is written into note and passed to the listener.
        propertyNoteSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPropertyNoteChangeListener != null) {
                    if (noteBody.getText().toString().length() > 300) {
                        new MaterialDialog.Builder(dialogContext)
                                .content(CREAUtils.getStringByResourceID(dialogContext, "2609", R.string.notes_eroor_msg))
                                .positiveText(R.string.ok)
                                .show();
                    } else if (ValidationHelper.validate(noteBody, new ValidationHelper.NotesValidationHelper() {

                                @Override
                                public void onValidationFailure(EditText editText) {
                                    new MaterialDialog.Builder(dialogContext)
                                            .content(errorStr)
                                            .positiveText(R.string.ok)
                                            .show();

                                    if (editText.getText().length() > 300) {
                                        editText.setText(editText.getText().toString().substring(0, 300));
                                    }
                                }
                            }
                    )) {


                        note.note = noteBody.getText().toString();
                        onPropertyNoteChangeListener.OnPropertyNoteDone(note);
                        // After saving, the box equals note.note, so later watcher runs keep this
                        // saved label until the text changes again.
                        propertyNoteSave.setText(CREAUtils.getStringByResourceID(dialogContext, "1671", R.string.notes_saved_msg));
                        ((InputMethodManager) dialogContext.getSystemService(Context
                                .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v
                                .getWindowToken(), 0);

                    }
                }
            }
        });

        // Delete always asks for confirmation. OK notifies the listener, if one is set, and closes
        // the editor; Cancel only closes the confirmation.
        propertyNoteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                builder.setCancelable(true)
                        .setMessage(CREAUtils.getStringByResourceID(dialogContext, "2611", "Are you sure you want " +
                                "to delete your notes from this listing?"))
                        .setPositiveButton(CREAUtils.getStringByResourceID(dialogContext, "2636", "OK"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The note passed still carries its last saved text, not any
                                // unsaved edit in the box.
                                if (onPropertyNoteChangeListener != null)
                                    onPropertyNoteChangeListener.OnPropertyNoteDelete(note);
                                ((InputMethodManager) dialogContext.getSystemService(Context
                                        .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v
                                        .getWindowToken(), 0);
                                DialogPropertyDetailsNotes.this.dialog.dismiss();
                            }
                        }).setNegativeButton(CREAUtils.getStringByResourceID(dialogContext, "2461", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Gets address (Street name)
     */
    private String getFormattedAddressP1(Listing listing) {
        // Reads listing.Property.Address, so both must be non-null for the title to build.
        Address address = new Address(listing.Property.Address.AddressText);
        return address.street;
    }

    /**
     * Gets the remaining address info (city, province and postal code)
     */
    private String getFormattedAddressP2(Listing listing) {
        // Joins city, province and postal code: "Town", "XX" and "A1B 2C3" give "Town, XX A1B
        // 2C3". A null part appears as the text null.
        Address address = new Address(listing.Property.Address.AddressText);
        return address.city + ", " + address.province + " " + address.postalCode;
    }

    /**
     * Shows the dialog
     */
    public void show() {
        // Everything is built in the constructor, so this only displays it.
        dialog.show();
    }

    /**
     * Notifier for the changes
     */
    public void setOnPropertyNoteChangeListener(OnPropertyNoteChangeListener onPropertyNoteChangeListener) {
        // Replaces any earlier listener. Handlers read the field at click time, so setting it
        // after show still takes effect.
        this.onPropertyNoteChangeListener = onPropertyNoteChangeListener;
    }

    ;

    /**
     * Interface for different actions of the note
     */
    public interface OnPropertyNoteChangeListener {
        /**
         * Called with the note after its text has been updated; this class ignores the return
         * value.
         */
        public boolean OnPropertyNoteDone(Note note);

        /**
         * Called after the user confirms deletion; this class ignores the return value.
         */
        public boolean OnPropertyNoteDelete(Note note);
    }

}
