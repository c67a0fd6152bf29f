/*
 * Resource proxy for the map that lets the app override osmdroid's strings and images. Each getter
 * looks up a field in the app's R.string or R.drawable class with the same name as the requested
 * osmdroid constant and loads that resource. When the lookup or the load throws, it falls back to
 * the default proxy's result.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.osmdroid.DefaultResourceProxyImpl;

public class MapResourceProxyImpl extends DefaultResourceProxyImpl {
	
    private final Context mContext;
	
	public MapResourceProxyImpl(Context pContext) {
		super(pContext);
		mContext = pContext;
	}

		 public String getString( final org.osmdroid.ResourceProxy.string pResId )
		 {
		 int res;
		 String result;
		 try 
		 { 
			 // Reflection by name: a missing field throws NoSuchFieldException, which the catch
			 // below turns into the default string.
			 res = R.string.class.getDeclaredField(pResId.name()).getInt(null); 
			 result = mContext.getString(res); 
		 } 
		 catch (Exception e)
		 { 
			 result = super.getString(pResId); 
		 }
		 return result;
		 }

		 public Bitmap getBitmap( final org.osmdroid.ResourceProxy.bitmap pResId )
		 {
		 int res;
		 Bitmap result;
		 try
		 { 
			 res = R.drawable.class.getDeclaredField(pResId.name()).getInt(null); 
			 result = BitmapFactory.decodeResource(mContext.getResources(), res); 
		 } 
		 catch (Exception e)
		 { 
			 result = super.getBitmap(pResId); 
		 }
		 return result;
		 }

		 public Drawable getDrawable( final org.osmdroid.ResourceProxy.bitmap pResId )
		 {
		 int res;
		 Drawable result;
		 try
		 { 
			 res = R.drawable.class.getDeclaredField(pResId.name()).getInt(null); 
			 result = mContext.getResources().getDrawable(res); 
		 } 
		 catch (Exception e)
		 { 
			 result = super.getDrawable(pResId); 
		 }
		 return result;
		 }
	
}
