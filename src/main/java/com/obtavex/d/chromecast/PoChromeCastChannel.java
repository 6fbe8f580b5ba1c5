package com.obtavex.d.chromecast;

import com.obtavex.g.FmFileItem;

/**
 * Callbacks a screen hands to the launcher through
 * PoChromeCastReflectionAPI.registChromeCastChannel.
 */
public interface PoChromeCastChannel
{
	/**
	 * Must not clash with other request codes used by the hosting activity.
	 */
	public static final int REQ_CHROMECAST_CONTROLLER = 234; // requestCode used when calling the Chromecast controller
	
	/** Chrome Cast 이용가능 상태 통지
	 * @param isCastAvailbe 
	 */
	public void onCastAvailabilityChanged(boolean isCastAvailbe);
	/** Chrome CasDevice와 연결시 호출
	 */
	public void onCastDeviceConnected();
	/** Chrome CasDevice와 연결 해제시 호출
	 * @param virtualID - chrome cast device가 속한 네트워크 virtual ID
	 * @param deviceId - 접속을 종료한  Cast device ID
	 */
	public void onCastDeviceDisConnected(String virtualID, String deviceId);
	/** Cast 실행전 사용자에게 권고 실행 여부 요청
	 * @param showMessageDialog
	 * @param fileItem
	 */
	public void excuteFileItem(Object showMessageDialog, FmFileItem fileItem);
	
	/** Cast 다이얼로그 표시 이벤트 발생시 호출 
	 */
	public void onClickChromCast();
}
