/*
 * Lets the app use Chromecast features without a compile-time link to the launcher, manager and
 * route-button wrapper classes, by loading them by name and calling their methods through
 * reflection. The static block decides mIsEnable once. When it is false, every public method
 * returns immediately with false, null or nothing. Three static objects hold the state: the
 * launcher, the route-button wrapper and the manager instance. Each has its own init method, and
 * most calls throw IllegalStateException if the matching object was never created. Reflection
 * failures are caught, sometimes with a printed stack trace, leaving default results.
 */
package com.obtavex.d.chromecast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.privenex.DefaultServiceConstants;
import com.privenex.ServiceConstants;
import com.obtavex.e.chromecast.PoChromeCastData;
import com.obtavex.e.chromecast.poMediaRouteButton;
import com.obtavex.g.FmFileItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PoChromeCastReflectionAPI
{
	private static final String CLASS_NAME_CHROMECAST_LAUNCHER 				= "com.obtavex.e.chromecast.PoChromecastLauncher";
	private static final String CLASS_NAME_CHROMECAST_MANAGER 				= "com.obtavex.e.chromecast.PoChromeCastManager";
	private static final String CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER 	= "com.obtavex.e.chromecast.PoMediaRouteButtonWrapper";
	
	/**
	 * Replaced on every initChromeCastLauncherObject call, unlike the wrapper below, which is
	 * created only once.
	 */
	private static Object chromecastLauncherObject = null;
	private static Object oMediaRouteButtonWrapper = null;
	private static Object sChromecastManager = null;
	/**
	 * The static block sets the final value before any method can read it.
	 */
	private static boolean mIsEnable = true;	//ChromeCast 사용여부 
	static
	{
		try
		{
			Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			mIsEnable = true;
			// Even when the launcher class is present, these two service types turn the feature
			// off.
			if( (ServiceConstants.type.equals( DefaultServiceConstants.Type.CHINA ))
				|| (ServiceConstants.type.equals( DefaultServiceConstants.Type.AMAZON ))
					 )
			{
				mIsEnable = false;
			}
			
		}
		catch ( ClassNotFoundException e )
		{
			mIsEnable = false;
		}
	}
	
	/**
	 * Binds a new launcher to the given activity each time. If reflection fails, the previous
	 * launcher, or null, remains.
	 */
	public static void initChromeCastLauncherObject(Activity activity)
	{
		if(!mIsEnable)
			return;
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Constructor<?> clsConstructor = cls.getConstructor( Activity.class );
			chromecastLauncherObject = clsConstructor.newInstance( activity );
		} 
		catch (Exception e) 
		{ }
	}
	
	/**
	 * Built only while the wrapper is null, so contexts passed in later calls are ignored.
	 */
	public static void initMediaRouterObject( Context context )
	{
		if(!mIsEnable)
			return;
		
		try 
		{
			if( oMediaRouteButtonWrapper == null )
			{
				Class<?> cls = Class.forName( CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER );
				Constructor<?> clsConstructor = cls.getConstructor( Context.class );
				oMediaRouteButtonWrapper = clsConstructor.newInstance( context );
			}
		} 
		catch (Exception e) 
		{ }
	}
	
	public static void initChromeCastObject( Context context )
	{
		if(!mIsEnable)
			return;
		
		try 
		{
			// getInstance is looked up and invoked through the class object. The context is then
			// handed to getDataCastManager, and its return value is discarded.
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_MANAGER );
			Method method = cls.getDeclaredMethod( "getInstance" );
			sChromecastManager = method.invoke( cls );
			Method dataCastManagerMethod = cls.getMethod( "getDataCastManager", Context.class );
			dataCastManagerMethod.invoke( sChromecastManager, context );
		} 
		catch (Exception e) 
		{ }
	}
	
	public static boolean isImportChromeCastLibrary()
	{
		return mIsEnable;
	}
	
	/**
	 * Returns false when disabled, when reflection fails, or when the reflective call returns
	 * null, because unboxing that null throws inside the try. A missing launcher throws instead.
	 */
	public static boolean askExecuteChromeCast(FmFileItem fileItem)
	{
		if( !mIsEnable )
			return false;
		
		if ( chromecastLauncherObject == null )
		{
			throw new IllegalStateException("chromecastLauncherObject is null");
		}
		
		boolean isPossible = false;
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getMethod( "checkChromeCast", FmFileItem.class );
			isPossible = ( Boolean ) method.invoke( chromecastLauncherObject, fileItem );
		}
		catch( Exception e )
		{ }
		
		return isPossible;
	}

	public static void launchChromeCast(FmFileItem fileItem)
	{
		if( !mIsEnable )
			return;
		
		if ( chromecastLauncherObject == null )
		{
			throw new IllegalStateException("chromecastLauncherObject is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getMethod( "launchChromeCast", FmFileItem.class );
			method.invoke( chromecastLauncherObject, fileItem );
		}
		catch( Exception e )
		{ }
	}

	/**
	 * Same reflective call as the FmFileItem overload, but it resolves the launcher method that
	 * takes PoChromeCastData.
	 */
	public static void launchChromeCast(PoChromeCastData castData)
	{
		if( !mIsEnable )
			return;
		
		if ( chromecastLauncherObject == null )
		{
			throw new IllegalStateException("chromecastLauncherObject is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getMethod( "launchChromeCast", PoChromeCastData.class );
			method.invoke( chromecastLauncherObject, castData );
		}
		catch( Exception e )
		{ }
	}
	
	/**
	 * Unlike the launcher calls, failures here print a stack trace instead of being silently
	 * dropped.
	 */
	public static void registMediaRouteButton(Menu menu, int menuId)
	{
		if( !mIsEnable )
			return;
		
		if ( oMediaRouteButtonWrapper == null )
		{
			throw new IllegalStateException("oMediaRouteButtonWrapper Object is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER );
			Method method = cls.getMethod( "registMediaRouteButton", Menu.class, int.class );
			method.invoke( oMediaRouteButtonWrapper, menu, menuId );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public static void registMediaRouteButton(poMediaRouteButton poButton)
	{
		if( !mIsEnable )
			return;
		
		if ( oMediaRouteButtonWrapper == null )
		{
			throw new IllegalStateException("oMediaRouteButtonWrapper Object is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER );
			Method method = cls.getMethod( "registMediaRouteButton", poMediaRouteButton.class );
			method.invoke( oMediaRouteButtonWrapper, poButton );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires initMediaRouterObject to have run. Failures are swallowed without output.
	 */
	public static void unregistMediaRouteButton()
	{
		if( !mIsEnable )
			return;
		
		if ( oMediaRouteButtonWrapper == null )
		{
			throw new IllegalStateException("oMediaRouteButtonWrapper Object  is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER );
			Method method = cls.getMethod( "unregistMediaRouteButton" );
			method.invoke( oMediaRouteButtonWrapper );
		}
		catch( Exception e )
		{ 
		}
	}
	
	/**
	 * Returns false when disabled or when the reflective call fails.
	 */
	public static boolean isShowMediaRouteButton()
	{
		if( !mIsEnable )
			return false;
		
		if ( oMediaRouteButtonWrapper == null )
		{
			throw new IllegalStateException("oMediaRouteButtonWrapper Object  is null");
		}
		
		boolean bIsShow = false;
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_MEDIA_ROUTE_BUTTON_WRAPPER );
			Method method = cls.getMethod( "isShowMediaRouteButton" );
			bIsShow = ( Boolean ) method.invoke( oMediaRouteButtonWrapper );
		}
		catch( Exception e )
		{ 
		}
		
		return bIsShow;
	}
	
	/**
	 * Uses the manager stored by initChromeCastObject without a null check. It passes false and 10
	 * as fixed arguments. Any exception is printed, not thrown.
	 */
	public static void reconnectSessionIfPossible( Context context )
	{
		if( !mIsEnable )
			return;
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_MANAGER );
			Method method = cls.getDeclaredMethod( "reconnectSessionIfPossible", Context.class, boolean.class, int.class );
			method.invoke( sChromecastManager, context, false, 10 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the pending item inside the launcher, so getWillLaunchCastItem only returns it while
	 * the same launcher instance is kept.
	 */
	public static void setWillLaunchCastItem(FmFileItem willLaunchCastItem)
	{
		if( !mIsEnable )
			return;
		
		if ( chromecastLauncherObject == null )
		{
			throw new IllegalStateException("chromecastLauncherObject is null");
		}
		
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getMethod( "setWillLaunchCastItem", FmFileItem.class );
			method.invoke( chromecastLauncherObject, willLaunchCastItem );
		}
		catch( Exception e )
		{ }
	}
	
	/**
	 * Returns null when disabled, when reflection fails, or when nothing was stored.
	 */
	public static FmFileItem getWillLaunchCastItem()
	{
		if( !mIsEnable )
			return null;
		
		if ( chromecastLauncherObject == null )
		{
			throw new IllegalStateException("chromecastLauncherObject is null");
		}
		
		FmFileItem item = null;
		try 
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getMethod( "getWillLaunchCastItem" );
			item = ( FmFileItem ) method.invoke( chromecastLauncherObject );
		}
		catch( Exception e )
		{ 
		}
		
		return item;
	}
	
	/**
	 * This is the only launcher call that creates the launcher on demand instead of throwing when
	 * it is missing.
	 */
	public static void registChromeCastChannel(Activity act, PoChromeCastChannel castChannel)
	{
		if( !mIsEnable )
			return;
		
		if ( chromecastLauncherObject == null )
		{
			initChromeCastLauncherObject(act);
		}
		
		try
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getDeclaredMethod( "registChromeCastChannel", Activity.class, PoChromeCastChannel.class );
			method.invoke( chromecastLauncherObject, act, castChannel );
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not check the launcher for null, so any failure of the reflective call is printed
	 * rather than thrown.
	 */
	public static void unregistChromeCastChannel(PoChromeCastChannel castChannel)
	{
		if( !mIsEnable )
			return;
		
		try
		{
			Class<?> cls = Class.forName( CLASS_NAME_CHROMECAST_LAUNCHER );
			Method method = cls.getDeclaredMethod( "unregistChromeCastChannel", PoChromeCastChannel.class );
			method.invoke( chromecastLauncherObject, castChannel );
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
