/*
 * Supplies location fixes to registered listeners. It uses the Play services fused provider when
 * that is available, and the platform location manager otherwise or when the connection fails.
 * Callers register listeners with a mode and call activate. Results come back on each listener's
 * own thread through a ListenerTransport wrapper. A shared status field, mostly guarded by mLock,
 * records progress and decides which callback eventNotify fires. An optional timeout ends the
 * session. A get-newest listener is dropped after its first fix, and the session is deactivated
 * once no keep-updating listener remains.
 */
package com.lanneto.joomo.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LocationManager implements android.location.LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.location.LocationListener,
		GoogleApiClient.OnConnectionFailedListener, LocationSource {

	public static final  int RESULT_UNKNOWN                    = -1;
	/**
	 * Error codes that eventNotify passes to OnGetLocationFailed.
	 */
	public static final  int RESULT_LOCATION_SERVICE_NOT_AVAILABLE = 0;
	public static final  int RESULT_LOCATION_NETWORK_NOT_AVAILABLE = 1;
	/**
	 * Keep-updating listeners stay registered after each fix. Get-newest listeners are removed
	 * after their first fix.
	 */
	public static final  int MODE_KEEP_UPDATING                = 0;
	public static final  int MODE_GET_NEWEST_LOCATION          = 1;
	/**
	 * Used in milliseconds as the fused request interval, and as the default updateDistance in
	 * metres for platform updates.
	 */
	protected static final int DEFAULT_FAST_CEILING               = 1000;
	protected static final int DEFAULT_UPDATE_INTERVAL            = 10000;
	protected static final String TAG                             = "LocationManager";
	private static volatile LocationManager sLocationManager      = null;
	private final int NO_TIMER                                    = -1;
	/**
	 * Maps each caller's listener to its wrapper, so registering the same listener twice keeps one
	 * entry and its first mode.
	 */
	private ConcurrentHashMap<OnLocationChangedListener, ListenerTransport> mListeners = new ConcurrentHashMap<OnLocationChangedListener, ListenerTransport>();
	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	private Context mContext;
	private LocationStatus mStatus;
	private Criteria mCriteria;
	/**
	 * Timeout in milliseconds, or NO_TIMER for none. It must be set before activate, because
	 * startTimer reads it there.
	 */
	private long mTimer                                           = NO_TIMER;
	private Timer myTimer;
	private Handler mTimeoutHandler;
	private Runnable mTimeoutRunnable;
	private android.location.LocationManager mLocationManager;
    private long updateInterval = DEFAULT_UPDATE_INTERVAL;
    private long updateDistance = DEFAULT_FAST_CEILING;
    private Object mLock = new Object();

	/**
	 * Double-checked locking on the volatile field builds the instance once. Later calls only fill
	 * in the context when it is still null.
	 */
	public static LocationManager getInstance(Context context) {
		if (sLocationManager == null) {
			synchronized (LocationManager.class) {
				if (sLocationManager == null) {
					sLocationManager = new LocationManager(context);
				}
			}
		} else {
			sLocationManager.updateContext(context);
		}
		return sLocationManager;
	}

	private void updateContext(Context context) {
		if (this.mContext == null) {
			this.mContext = context;
		}
	}

	private LocationManager(Context context) {
		this.mContext = context;
	}

	private void initialLocationClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		mStatus = LocationStatus.SERVICE_INITIAL;
	}

	/**
	 * Registers with the given mode first, so activate's own wrapListener call finds the entry and
	 * keeps that mode instead of get-newest.
	 */
	public void activate(int type, LocationListener listener) {
		setLocationListener(type, listener);
		activate(listener);
	}

	/**
	 * Starts a request unless updates are already flowing. With Play services it connects the
	 * client, and onConnected then continues with requestLocation; otherwise it goes straight to
	 * the platform manager. The timer restarts on every call, even while updating.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		if (listener != null) {
			wrapListener(MODE_GET_NEWEST_LOCATION, listener);
		}
		synchronized (mLock) {
			if (mStatus != LocationStatus.LOCATION_UPDATING) {
				mStatus = LocationStatus.SERVICE_STARTING;
				Log.d(TAG, mStatus.name());
				if (LocationUtils.isPlayServiceConnected(mContext)) {
					if (mGoogleApiClient == null) {
						initialLocationClient();
					}
					if (!mGoogleApiClient.isConnected()) {
						mGoogleApiClient.connect();
					} else {
						requestLocation();
					}
				} else {
					requestLocationUpdate();
				}
			}
			startTimer();
		}
	}

    /**
     * Drops all listeners, cancels the timer and removes updates from both sources.
     * SERVICE_STOPPED makes later onLocationChanged and onConnected calls return early. The client
     * stays connected until disconnect is called.
     */
    @Override
    public void deactivate() {
        synchronized (mLock) {
            mListeners.clear();
            mTimeoutHandler = null;
            // Clears the timeout, so the next activate starts no timer unless setTimeoutInterval
            // is called again.
            mTimer = NO_TIMER;
            if (myTimer != null) {
                myTimer.cancel();
            }
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
            mStatus = LocationStatus.SERVICE_STOPPED;
        }
    }

	public void disconnect() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	public Location getLastLocation() {
		return mLastLocation;
	}

	public void setCriteria(Criteria criteria) {
		mCriteria = criteria;
	}

	public void setLocationListener(LocationListener listener) {
		setLocationListener(MODE_GET_NEWEST_LOCATION, listener);
	}

	public void setLocationListener(int mode, LocationListener listener) {
		wrapListener(mode, listener);
	}

	public void setUpdateInterval(long updateInterval) {
		this.updateInterval = updateInterval;
	}

	public void setDistanceInterval(long updateDistance) {
		this.updateDistance = updateDistance;
	}

	public void setTimeoutInterval(long interval) {
		mTimer = interval;
	}

	/**
	 * Skips the request if deactivate ran while the client was connecting.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (mStatus != LocationStatus.SERVICE_STOPPED) {
			requestLocation();
		}
	}

	/**
	 * Falls back to the platform location manager when the Play services connection fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Log.d(TAG, "onConnectionFailed");
		requestLocationUpdate();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Receives fixes from both the fused provider and the platform manager. It keeps only those
	 * LocationUtils judges better than the last fix, and delivers them.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
        synchronized (mLock) {
            if (mStatus == LocationStatus.SERVICE_STOPPED) {
                return;
            }
            // Status must be an updating state here so eventNotify forwards the location rather
            // than a failure.
            mStatus  = LocationStatus.LOCATION_UPDATING;
        }
        Log.d(TAG, mStatus.name());
		if (LocationUtils.isBetterLocaiton(newLocation, mLastLocation)) {
			Log.d(TAG, "is better");
			mLastLocation = newLocation;
			if (mTimeoutHandler != null) {
				// If msg not be sent lately, remove it.
				mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
			}
			if (!mListeners.isEmpty()) {
				synchronized (mLock) {
					// Stays true only if no keep-updating listener is seen, in which case the
					// session ends. Example: a get-newest and a keep-updating listener both get
					// this fix, the first is removed, result becomes false, and updates continue.
					boolean result = true;                    
					Iterator<OnLocationChangedListener> iterator = mListeners.keySet().iterator();
					while (iterator.hasNext()) {
						OnLocationChangedListener key = iterator.next();
						ListenerTransport transport = mListeners.get(key);
						switch (transport.getUpdateMode()) {
						case MODE_GET_NEWEST_LOCATION:
							eventNotify(transport);
                            // LOCATION_UPDATED also forwards the location in eventNotify, so
                            // listeners later in this loop still receive it.
                            mStatus  = LocationStatus.LOCATION_UPDATED;
							iterator.remove();
							break;
						case MODE_KEEP_UPDATING:
							eventNotify(transport);
                            mStatus  = LocationStatus.LOCATION_UPDATING;
							result = false;
							break;
						default:
							break;
						}
					}
					if(result) {
						// mLock is reentrant, so deactivate can take it again while it is held
						// here.
						deactivate();
					}
				}
			}			
		} else {
			Log.d(TAG, "NOT GOOD");
		}
	}

	/**
	 * Replaces any running timer. When a timeout is set, a background Timer thread fires once
	 * after mTimer milliseconds. If the status still shows a pending request (started or
	 * updating), it switches to LOCATION_NOT_FOUND so eventNotifyAll sends OnTimeout. Either way
	 * it then deactivates.
	 */
	private void startTimer() {
		if (myTimer != null) {
			myTimer.cancel();
		}
		if (mTimer != NO_TIMER) {
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				public void run() {
					synchronized (mLock) {
						if (mStatus == LocationStatus.LOCATION_UPDATING || mStatus == LocationStatus.SERVICE_STARTED) {
							mStatus = LocationStatus.LOCATION_NOT_FOUND;
							eventNotifyAll();
						}
						deactivate();
					}
				}
			}, mTimer);
            Log.d(TAG, "startTimer good");
		}else {
            Log.d(TAG, "startTimer bad");
        }
	}

	/**
	 * Refreshes the cached fix from the fused provider only while connected. Otherwise it returns
	 * the cached value, which may be null.
	 */
	public Location requestLastLocation() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		}
		return mLastLocation;
	}

	/**
	 * Reads the fused provider's cached fix. While the session is still starting, it asks for a
	 * single high-accuracy fused update and marks the service started. When no cached fix exists,
	 * requestLocationUpdate runs first and, on success, sets SERVICE_STARTED, so the one-shot
	 * fused request below is skipped.
	 */
	private void requestLocation() {
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.d(TAG, "connected");
		if (mLastLocation == null) {
			requestLocationUpdate();
		}
		if (mStatus == LocationStatus.SERVICE_STARTING || mStatus == LocationStatus.SERVICE_INITIAL) {
			LocationRequest mLocationRequest = new LocationRequest();
			// One update at a 1000 ms interval, delivered to onLocationChanged.
			mLocationRequest.setNumUpdates(1);
			mLocationRequest.setInterval(DEFAULT_FAST_CEILING);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this);
			mStatus = LocationStatus.SERVICE_STARTED;
            Log.d(TAG, "connected good");
		} else if (mLastLocation != null) {
			Log.d(TAG, "connected bad");
			requestLocationUpdate();
		}
	}    

	/**
	 * Checks GPS, then network, then that a best enabled provider exists for the criteria (the
	 * caller's, or LocationUtils defaults). The first failing check sets a matching status, and
	 * eventNotifyAll reports it; UNKNOWN fires no callback. On success it subscribes to every
	 * enabled provider, not only the best one, and seeds the cached fix from the best provider.
	 */
	private void requestLocationUpdate() {
        Log.d(TAG, "requestLocationUpdate");
        boolean hasLocationServiceNotAvailable = false;
		mLocationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = mCriteria == null ? LocationUtils.createLocationCriteria() : mCriteria;
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (!LocationUtils.isGPSEnabled(mContext)) {
			mStatus = LocationStatus.LOCATION_SERVICE_NOT_AVAILABLE;
			hasLocationServiceNotAvailable = true;
        } else if (!LocationUtils.isNetworkAvailable(mContext)) {
          	mStatus = LocationStatus.NETWORK_NOT_AVAILABLE;
           	hasLocationServiceNotAvailable = true;
        } else if (TextUtils.isEmpty(provider)) {
            mStatus = LocationStatus.UNKNOWN;
            hasLocationServiceNotAvailable = true;
        } 
        if (hasLocationServiceNotAvailable) {
        	eventNotifyAll();
            return;
        }
        Log.d(TAG, mStatus.name());
		for (String pr : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(pr, updateInterval, updateDistance, this);
		}
		mLastLocation = mLocationManager.getLastKnownLocation(provider);
		mStatus = LocationStatus.SERVICE_STARTED;
	}

	public static boolean hasLocationServicesEnabled(Context context) {
		return LocationUtils.isGPSEnabled(context);
	}

	@Override
	public void onProviderDisabled(String arg0) {
		// Do Nothing
	}

	@Override
	public void onProviderEnabled(String arg0) {
		// Do Nothing
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * Sends the current status to every listener without removing any, unlike onLocationChanged.
	 */
	private void eventNotifyAll() {
		synchronized (mLock) {
			Iterator<OnLocationChangedListener> iterator = mListeners.keySet().iterator();
			while (iterator.hasNext()) {
				OnLocationChangedListener key = iterator.next();
				ListenerTransport transport = mListeners.get(key);
				eventNotify(transport);
			}
		}
	}

	/**
	 * Maps the shared status to one callback. SERVICE_* and UNKNOWN states fire nothing.
	 */
	private void eventNotify(ListenerTransport listener) {
		if (listener != null) {
			switch (mStatus) {
			case LOCATION_NOT_FOUND:
				listener.OnTimeout();
				break;
			case NETWORK_NOT_AVAILABLE:
				listener.OnGetLocationFailed(RESULT_LOCATION_NETWORK_NOT_AVAILABLE);
				break;
			case LOCATION_SERVICE_NOT_AVAILABLE:
				listener.OnGetLocationFailed(RESULT_LOCATION_SERVICE_NOT_AVAILABLE);
				break;
			case LOCATION_UPDATING:
			case LOCATION_UPDATED:
				listener.onLocationChanged(mLastLocation);
				break;
			default:
				break;
			}
		}
	}

    /**
     * Precondition: the listener is already registered through activate or setLocationListener.
     */
    public void updateListenerUpdateMode(OnLocationChangedListener listener, int mode) {
        ListenerTransport transport = mListeners.get(listener);
        transport.setUpdateMode(mode);
    }

	/**
	 * Returns the existing wrapper when present, so the mode given here is ignored for a listener
	 * that is already registered.
	 */
	private ListenerTransport wrapListener(int updateMode, OnLocationChangedListener listener) {
		if (listener == null) {
			return null;
		}
		synchronized (mLock) {
			ListenerTransport transport = mListeners.get(listener);
			if (transport == null) {
				transport = new ListenerTransport(updateMode, listener);
			}
            mListeners.put(listener, transport);
			return transport;
		}
	}

	/**
	 * Reposts each callback as a Message on a Handler created in the constructor. Callbacks from
	 * the timer thread or location callbacks therefore run on the thread that registered the
	 * listener. The no-argument Handler binds to that thread's Looper, so registration needs a
	 * thread that has one.
	 */
	private class ListenerTransport implements LocationListener {
        private final int TIMEOUT = 0;
        private final int CONNECTION_FAILED = 1;
        private final int LOCATION_CHANGED = 2;
		private final OnLocationChangedListener mListener;
		private int mMode;
        private final Handler mListenerHandler;

		public ListenerTransport(int mode, OnLocationChangedListener listener) {
            mMode = mode;
            mListener = listener;
            mListenerHandler = new Handler() {
                public void handleMessage(Message msg) {
                    _handleMessage(msg);
                }
            };
        }

        public void setUpdateMode(int mode) {
            mMode = mode;
        }

        public int getUpdateMode() {
            return mMode;
        }

		@Override
		public void OnGetLocationFailed(int errorCode) {
            Message msg = Message.obtain();
            msg.what = CONNECTION_FAILED;
            msg.arg1 = errorCode;
            mListenerHandler.sendMessage(msg);
		}

		@Override
		public void OnTimeout() {
            Message msg = Message.obtain();
            msg.what = TIMEOUT;
            mListenerHandler.sendMessage(msg);
		}

		@Override
		public void onLocationChanged(Location location) {
            Message msg = Message.obtain();
            msg.what = LOCATION_CHANGED;
            msg.obj = location;
            mListenerHandler.sendMessage(msg);
		}

        /**
         * A plain OnLocationChangedListener only gets location messages. Timeout and failure
         * messages reach the listener only if it also implements LocationListener.
         */
        private void _handleMessage(Message msg) {
            if (mListener instanceof OnLocationChangedListener && msg.what == LOCATION_CHANGED) {
                mListener.onLocationChanged((Location) msg.obj);
            } else if (mListener instanceof LocationListener) {
                LocationListener listener = (LocationListener) mListener;
                switch (msg.what) {
                case CONNECTION_FAILED:
                    listener.OnGetLocationFailed(msg.arg1);
                    break;
                case LOCATION_CHANGED:
                    listener.onLocationChanged((Location) msg.obj);
                    break;
                case TIMEOUT:
                    listener.OnTimeout();
                    break;
                default:
                    break;
                }
            }
        }
	}    

}
