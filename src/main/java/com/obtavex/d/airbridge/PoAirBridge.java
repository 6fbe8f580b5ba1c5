/*
 * Captures campaign parameters that arrive through AirBridge deep links, keeps them in one shared
 * instance, persists them in the "AIR_BRIDGE_PREF" preferences and forwards them to logging. init
 * must run first, because it stores the context and registers the link handler. On each valid
 * link, the handler calls saveAirBridgeParams to fill mAirBridgeParams and write every field to
 * preferences. The same object then goes to PoDirectLoginPreferencesUtil.saveAbSMSId and to
 * PoGeneralLog. Later, hasAirBridgeParams reloads from preferences when the in-memory label is
 * empty, so values survive a process restart, and getConvertedAirBridgeParams maps them onto utm
 * fields.
 */
package com.obtavex.d.airbridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.privenex.CommonContext;
import com.privenex.common.kinesis.log.PoGeneralLog;
import com.privenex.common.util.CMLog;
import com.privenex.httpmodule.requestdata.account.PoRequestAccountRegistData;
import com.privenex.httpmodule.requestdata.generallog.AirBridgeParams;
import com.privenex.util.PoDirectLoginPreferencesUtil;
import com.privenex.util.PreferencesUtil;

import io.airbridge.AirBridge;
import io.airbridge.routing.DeepLinkHandler;

public class PoAirBridge {

	/**
	 * Rebuilt on every getConvertedAirBridgeParams call, so it only holds the most recent
	 * conversion.
	 */
	private PoRequestAccountRegistData.GACampaignParams mGaCampaignParams;
	/**
	 * Set by init; setParamFromPreferences falls back to the application context when this is
	 * still null.
	 */
	private Context mContext;
	private static PoAirBridge mInstance;

	private final String APP_ID = "YOUR_AIRBRIDGE_APP_ID";
	private final String APP_TOKEN = "YOUR_AIRBRIDGE_APP_TOKEN";

	/**
	 * The label field serves as the presence marker: hasAirBridgeParams treats an empty label as
	 * "no parameters", whatever the other fields hold.
	 */
	private AirBridgeParams mAirBridgeParams ;

	private PoAirBridge() {
		CMLog.w( "AIR_BRIDGE", "PoAirBridge - PoAirBridge()" );
		mAirBridgeParams = new AirBridgeParams();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances with separate
	 * parameter state.
	 */
	public synchronized static PoAirBridge getInstance() {
		if( mInstance == null )
			mInstance = new PoAirBridge();

		return mInstance;
	}

	public void init(Context context) {
		CMLog.i( "AIR_BRIDGE", "PoAirBridge - init()" );
		mContext = context;

		AirBridge.setDebugMode( true );
		AirBridge.init(context, APP_ID, APP_TOKEN);
		AirBridge.addSimpleLinkHandler( new DeepLinkHandler() {
			@Override
			public void onLink( String url, Bundle params, Context context ) {
				// An empty URL or missing params bundle is ignored, so nothing is saved and
				// previously stored values stay in place.
				if( url == null || url.isEmpty() ) {
					CMLog.e( "AIR_BRIDGE", "PoAirBridge - onLink() - URL == null !!!!!!!!!!!!!!!!!!!!" );
					return;
				}

				if( params == null ) {
					CMLog.e( "AIR_BRIDGE", "PoAirBridge - onLink() - params == null !!!!!!!!!!!!!!" );
					return;
				}

				CMLog.d( "AIR_BRIDGE", "PoAirBridge - onLink() - SUCCESS" );

				// Saving must come first so that getAirBridgeParams and the log upload see the
				// values from this link rather than older ones.
				saveAirBridgeParams( url, params );
				PoDirectLoginPreferencesUtil.saveAbSMSId( getAirBridgeParams() );

				sendAirBridgeLogToServer();
			}
		});
	}

	public boolean hasAirBridgeParams() {
		CMLog.w( "AIR_BRIDGE", "PoAirBridgeImpl - hasAirBridgeParams()" );
		// Only the label is checked, so a stored campaign without a label still triggers a reload
		// and still counts as absent.
		if( mAirBridgeParams == null || TextUtils.isEmpty( mAirBridgeParams.getLabel() ) ) {
			setParamFromPreferences();
		}

		return TextUtils.isEmpty( mAirBridgeParams.getLabel() ) ? false : true;
	}

	public AirBridgeParams getAirBridgeParams() {
		CMLog.w( "AIR_BRIDGE", "PoAirBridgeImpl - getAirBridgeParams()" );
		return mAirBridgeParams;
	}

	/**
	 * Reads mAirBridgeParams as it stands without reloading, so callers should call
	 * hasAirBridgeParams first to pull persisted values after a restart. The label becomes utm
	 * source.
	 */
	public PoRequestAccountRegistData.GACampaignParams getConvertedAirBridgeParams() {
		CMLog.w( "AIR_BRIDGE", "PoAirBridgeImpl - getConvertedAirBridgeParams()" );
		mGaCampaignParams = new PoRequestAccountRegistData.GACampaignParams();

		mGaCampaignParams.setUtmSource( mAirBridgeParams.getLabel() );
		mGaCampaignParams.setUtmCampaign( mAirBridgeParams.getCampaign() );
		mGaCampaignParams.setUtmContent( mAirBridgeParams.getContent() );
		mGaCampaignParams.setUtmMedium( mAirBridgeParams.getMedium() );
		mGaCampaignParams.setUtmTerm( mAirBridgeParams.getTerm());

		return mGaCampaignParams;
	}

	/**
	 * Overwrites all six in-memory fields with the stored strings, replacing anything set earlier
	 * in this process.
	 */
	private void setParamFromPreferences() {
		CMLog.i( "AIR_BRIDGE", "PoAirBridgeImpl - setParamFromPreferences()" );
		String label, campaign, content, medium, term, poCustom;

		if( mAirBridgeParams == null ) {
			mAirBridgeParams = new AirBridgeParams();
		}

		if( mContext == null ) {
			mContext = CommonContext.getApplicationContext();
		}

		label = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_LABEL" );
		campaign = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_CAMPAIGN" );
		content = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_CONTENT" );
		medium = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_MEDIUM" );
		term = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_TERM" );
		poCustom = PreferencesUtil.getAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_PO" );

		mAirBridgeParams.setLabel( label );
		mAirBridgeParams.setCampaign( campaign );
		mAirBridgeParams.setContent( content );
		mAirBridgeParams.setMedium( medium );
		mAirBridgeParams.setTerm( term );
		mAirBridgeParams.setPoCustom( poCustom );
	}

	private void saveAirBridgeParams(String url, Bundle params) {
		CMLog.i( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams()" );

		String label = null;
		try {
			label = url.substring( url.lastIndexOf( "/" ) + 1 );
		} catch (StringIndexOutOfBoundsException e){
			label = null;
		}

		// Bundle.getString returns null for missing keys, so absent query values are stored as
		// null.
		String campaign = params.getString( "campaign" );
		String content = params.getString( "content" );
		String medium = params.getString( "medium" );
		String term = params.getString( "term" );
		String poCustom = params.getString( "po" );

		// AirBridge Log
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - url : [" + url + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - label : [" + label + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - campaign : [" + campaign + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - content : [" + content + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - medium : [" + medium + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - term : [" + term + "]" );
		CMLog.e( "AIR_BRIDGE", "PoAirBridgeImpl - saveAirBridgeParams() - po : [" + poCustom + "]" );

		// Every field is overwritten in memory and in preferences, so a link without "term" clears
		// a term saved from an earlier link.
		mAirBridgeParams.setLabel( label );
		mAirBridgeParams.setCampaign( campaign );
		mAirBridgeParams.setContent( content );
		mAirBridgeParams.setMedium( medium );
		mAirBridgeParams.setTerm( term );
		mAirBridgeParams.setPoCustom( poCustom );

		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_LABEL", label );
		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_CAMPAIGN", campaign );
		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_CONTENT", content );
		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_MEDIUM", medium );
		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_TERM", term );
		PreferencesUtil.setAppPreferencesString( mContext, "AIR_BRIDGE_PREF", "PREF_KEY_PO", poCustom );
	}

	private void sendAirBridgeLogToServer() {
		CMLog.i( "AIR_BRIDGE", "PoAirBridge - sendAirBridgeLogToServer()" );

		PoGeneralLog.sendAirBridgeLog( mAirBridgeParams );
	}

}
