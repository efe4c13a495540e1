package ca.solredor.realtor.fragments;

import android.support.v4.app.Fragment;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.events.CreaEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Base of the app's fragments. While resumed it is subscribed to the default EventBus, like
 * BaseActivity, and every CreaEvent reaches onEvent, which subclasses override.
 */
public class BaseFragment extends Fragment {

    /**
     * Listings a subclass hands on to the next screen; null until the subclass sets it.
     */
    protected List<Listing> listingList;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, as in BaseActivity. EventBus rejects a second
        // register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. The base does nothing; overrides call super first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CreaEvent event) {
    }
}
