package gl.sermersooq.citymap_nuuk;

import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Wrapper around the Android location manager giving the whole app easy access to the location.
 */
public class LocationController implements LocationListener
{
    LocationManager locationManager;
    
    //! Cleared when the location provider is disabled.
    boolean isActive;
    
    //! Most recent location fix. 
    android.location.Location currentLocation = null;
    
    //! Location last announced to the app.
    android.location.Location usedLocation = null;    
    
    Activity activity = null;
    Context context;

    
    //! Static shared instance of the location controller.
    private static LocationController _sharedInstance = null;
    
    /**
     * Starts GPS updates at once with 0 ms and 0 m minimums, so every fix is delivered.
     */
    public LocationController(Context c) {
    	this.context = c;
    	this.locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    	this.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, this);
    }
    
    /**
     Initialize the shared instance of the location controller.
     @param c Context used to reach the location service. 
     */
    public static void initInstance(Context c) 
    {
    	// Replaces any existing shared instance.
    	_sharedInstance = new LocationController(c);
    }
    
    /**
     * Pauses updates but keeps the instance and its last fixes.
     */
    public static void stopTracking() {
    	if (_sharedInstance != null) {
    		_sharedInstance.locationManager.removeUpdates(_sharedInstance);
    	}
    }
    
    /**
     * Creates the instance on first use, otherwise re-registers the existing one.
     */
    public static void startTracking(Context c) {
    	if (_sharedInstance == null) {
    		_sharedInstance = new LocationController(c);
    	} else {
    		_sharedInstance.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, _sharedInstance);
    	}
    }
    
    /**
     Returns the shared instance of the location controller, or null if it has not been created yet. 
     @return Returns the shared instance for the location controller. 
     */
    public static LocationController sharedInstance() 
    {
    	return _sharedInstance;
    }
       
    /**
     Stores the new fix and announces it on the first fix or after moving more than 2 km.
     */
    @Override
    public void onLocationChanged(android.location.Location loc) 
	{
    	// currentLocation follows every fix, while usedLocation changes only on an announcement. A
    	// fix 1500 m from usedLocation is stored silently; one 2100 m away is announced.
    	currentLocation = loc;
    	if (usedLocation == null) {
    		usedLocation = currentLocation;
    		move();
    	} else if (usedLocation.distanceTo(currentLocation) > 2000.0f) {
    		usedLocation = currentLocation;
    		move();
    	}
	}
    
    public void move() {
    	SimStim.announceUpdate();
    }
    
    /**
     Returns if position is known
     @return Returns true if the position is known, false if no position is given. 
     */
    public boolean locationKnown() {
    	// Becomes true after the first fix and stays true even if the provider is later disabled.
    	return (usedLocation != null);
    }
    
	@Override
	public void onProviderDisabled(String provider) {
		isActive = false;
		// Disabling the provider is announced too, so listeners can react.
		move();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
 }
