/*
 * Saves note edits from the property notes dialog into the current consumer's notes and favourites
 * and then syncs them. A save first checks favourite storage: when guest or consumer storage is
 * full it shows the full dialog and changes nothing; otherwise it replaces the note and a
 * favourite built from the listing, saves locally and syncs both. A delete removes the note, saves
 * and syncs notes only, with no storage check. Both callbacks return true in every case.
 */
package ca.solredor.realtor.utils;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;

/**
 * Simple wrapper class for a note or an individual to easily sync changes to an
 * individual's note.
 */
public class NoteChangeListener
	implements DialogPropertyDetailsNotes.OnPropertyNoteChangeListener {
	private static final String TAG = "NoteChangeListener";

	private FragmentActivity activityContext;
	private Listing          listing;

	public NoteChangeListener(final FragmentActivity context,
		final Listing listing) {
		this.activityContext = context;
		this.listing = listing;
	}

	@Override
	public boolean OnPropertyNoteDone(Note note) {
		Log.d(TAG, "save");
		Consumer cons;
		StorageState freeSpace = Consumer.getCurrent(activityContext).getFavStorageState();
		switch (freeSpace) {
			case GuestFull:
			case ConsumerFull:
				CREAUtils.showFavFullDialog(activityContext, freeSpace);
				break;
			case NotFull:
				cons = Consumer.getCurrent(activityContext);
				// Removing before adding drops the first entry equal to the note, so the edited
				// copy replaces it instead of sitting beside it; the favourite is handled the same
				// way.
				cons.user.Notes.remove(note);
				cons.user.Notes.add(note);
				Favourite fav = Favourite.from(this.listing);
				cons.user.Favourites.remove(fav);
				cons.user.Favourites.add(fav);
				cons.save(activityContext);
				cons.syncNotesAndFavs(activityContext);
				break;
			default:
				break;
		}
		
			
		return true;
	}

	@Override
	public boolean OnPropertyNoteDelete(Note note) {
		Log.d(TAG, "del");
		Consumer cons = Consumer.getCurrent(activityContext);
		cons.user.Notes.remove(note);
		cons.save(activityContext);
		cons.syncNotes(activityContext);
		return true;
	}
}
