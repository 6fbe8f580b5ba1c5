/*
 * Wraps a UiCommonBaseFragment, the showing fragment, in a dropdown panel with a title bar, a back
 * button and a configurable right button. The inner fragment is added as a child either inside a
 * scroll view or in a plain area. Layout and visibility depend on UiNavigationController's
 * fragment UI type, which is 0, 1 or 2; type 0 is the phone UI per the code's own note. After the
 * inner view reports its measurement finished, the first global layout records the panel's
 * measured size and asks the controller to resize. onPause captures the view into a bitmap,
 * onDestroyView shows that capture as the root background, and onResume or onDestroy recycles it.
 * Callers use newInstance, then setShowingFragment before the view is created, or the panel
 * dismisses itself.
 */
package com.privenex.office.uxcontrol.fragment;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.common.UxOfficeBaseActivity;
import com.privenex.office.link.R;
import com.privenex.office.texteditor.UxTextEditorActivity;
import com.privenex.util.DeviceUtil;

public class UiBaseRibbonDropdownFragment extends Fragment {
	
	/**
	 * Holds the onPause capture, or null. It is recycled in onResume or onDestroy.
	 */
	private Bitmap bitmapDummy = null;
	
	/**
	 * Assigned only in onDestroyView, and only when a capture exists.
	 */
	private View rootView;
	
	/**
	 * Set only by newInstance. onCreateView reads its back stack count for UI type 1, so a
	 * fragment built with the plain constructor has it null.
	 */
	private FragmentManager fragmentManager;
	private View selfView;
	
	private ImageView backButton;
	private ImageView rightButton;
	
	private UiCommonBaseFragment showingFragment;
	
	// Fragment Popup 호출된 위치
    private int x, y;
    
    /**
     * Zero means not yet recorded. The layout listener fills both sizes once.
     */
    private int originalHeight = 0;
    private int originalWidth = 0;
    
	public int getOriginalHeight(){
		return originalHeight;
	}
	
	public int getOriginalWidth(){
		return originalWidth;
	}
	
	public static final UiBaseRibbonDropdownFragment newInstance(final FragmentManager fragmentManager) {
		UiBaseRibbonDropdownFragment fragment = new UiBaseRibbonDropdownFragment();
		fragment.fragmentManager = fragmentManager;
		return fragment;
	}
	
	/**
	 * 이 DropdownFragment 가 보이고 있는 Fragment 를 등록합니다.
	 * @param showingFragment 보이고 있는 Fragment
	 */
	public void setShowingFragment(final UiCommonBaseFragment showingFragment) {
		this.showingFragment = showingFragment;
	}
	
	/**
	 * 이 DropdownFragment 가 보이고 있는 Fragment 를 리턴합니다.
	 * @return
	 */
	public UiCommonBaseFragment getShowingFragment() {
		return showingFragment;
	}
	
	public void setShowingPosition(int posX, int posY) {
		x = posX;
		y = posY;
	}
	
	/**
	 * 이 DropdownFragment 의 높이를 변경합니다.
	 * @param w 새로운 너비 (사용하지 않음)
	 * @param h 새로운 높이
	 */
	public void requestResize(final int w, final int h) {
		
		// Nothing happens before the view exists or for a zero height, so requestResize(300, 0) is
		// a no-op. The width is never applied.
		if( getView() == null || h == 0 ) 
			return;
		
		getView().getLayoutParams().height = h;
		getView().requestLayout();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	selfView = inflater.inflate(R.layout.common_base_popup_menu_fragment, container, false);
    	
    	// Without a showing fragment, the panel pops itself and returns the inflated view
    	// unconfigured.
    	if (showingFragment == null) {
    		dismissThisFragment();
    		return selfView;
    	}
    	View frameLayout;
    	
    	// The same choice between the two areas is repeated in onStart, onDestroyView and
    	// onCreateAnimation's caller paths, so the child always lands in the visible area.
    	if( showingFragment.doNotAddScrollView() ) {
    		frameLayout = selfView.findViewById(R.id.fragmentAreaWithoutScrollView);
    		selfView.findViewById(R.id.fragmentAreaScrollView).setVisibility(View.GONE);
    	} else { 
    		frameLayout = selfView.findViewById(R.id.fragmentAreaInScrollView);
    		selfView.findViewById(R.id.fragmentAreaWithoutScrollView).setVisibility(View.GONE);
    	}
    	
    	// Removing top and bottom padding zeroes all four sides. Removing only bottom padding
    	// keeps the top but also zeroes left and right.
    	if(showingFragment.needRemoveTopBottomPadding()) {
    		frameLayout.setPadding(0, 0, 0, 0);
    	} else if( showingFragment.needRemoveBottomPadding() ) {
    		frameLayout.setPadding(0, frameLayout.getPaddingTop(), 0, 0);
    	}
    	
    	// The listener is never removed and fires on every layout pass. The guards below limit the
    	// real work to the first pass after the inner measurement finishes.
    	frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
    		@Override
			public void onGlobalLayout() {							
				
				// Fragment UI 타입 0 (Phone UI) 에서는 크기를 다시 요청하지 않음
				if( UiNavigationController.getInstance().getFragmentUiType() == 0 ) {
					return;
				}
					
				if( getView() == null || showingFragment.isInnerViewMeasureFinished() == false ) return;
				
				// Once recorded, the size is not refreshed, so a first measure of 480 px stays 480
				// even if the content later grows.
				if( originalHeight != 0 ){
					return;
				}
				
				originalHeight = getView().getMeasuredHeight();
				originalWidth = getView().getMeasuredWidth();
				UiNavigationController.getInstance().requestResizeFragment(getShowingFragment());
			}
		});
    	
    	// 보이고 있는 프래그먼트의 타이틀을 가져옴
    	String title = showingFragment.getTitleString(UiNavigationController.getInstance().getActivity());
    	if( title == null ) {
    		title = "";
    	}
    	((TextView) selfView.findViewById(R.id.dropdown_title)).setText(title);
    	
    	backButton = selfView.findViewById(R.id.left_button);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissThisFragment();
				
			}
		});
    	
    	
    	// 오른쪽 버튼 타입에 따라 다르게 설정
    	rightButton = selfView.findViewById(R.id.right_button);
    	// In type 0, None shows a close icon; elsewhere None hides the button. Close also reveals
    	// the top shadow in type 0.
    	switch( showingFragment.getNavigationRightButtonStyle() ) {
    	case NavigationRightButtonStyle_None:
    		if( UiNavigationController.getInstance().getFragmentUiType() == 0 )
    			rightButton.setImageResource(R.drawable.p7_pn_ico_close);
    		else
    			rightButton.setVisibility(View.GONE);
    		break;
    	case NavigationRightButtonStyle_Close:
    		if( UiNavigationController.getInstance().getFragmentUiType() == 0 ) {
    			selfView.findViewById(R.id.panel_shadow_top).setVisibility(View.VISIBLE);
    		}
    		rightButton.setImageResource(R.drawable.p7_ed_btn_close);
    		break;
    	case NavigationRightButtonStyle_Commit:
    		rightButton.setImageResource(R.drawable.cmd_toolbar_ico_check_n);
    		break;
    	case NavigationRightButtonStyle_RemoveAll:
    		rightButton.setImageResource(R.drawable.p7_pop_ico_title_deleteall);
    		break;			
    	}
    		    	
    	rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UxOfficeBaseActivity activity = UiNavigationController.getInstance().getActivity();
				
				// In type 0 the button dismisses the parent dummy fragment downward, and with
				// style None it also hides the ribbon content in the viewer or text editor
				// activity. Other types let the inner fragment react, then dismiss the controller.
				if( UiNavigationController.getInstance().getFragmentUiType() == 0 ) {
					((UiDummyRibbonDropdownFragment) getParentFragment()).dismissToBottomForPhoneUI();
					
					if( showingFragment.getNavigationRightButtonStyle() == (NavigationRightButtonStyle.NavigationRightButtonStyle_None)) {
						if(activity instanceof UxDocViewerBase){
							((UxDocViewerBase) activity).getRibbonProvider().getRibbonTabGroupManager()
							.setRibbonContentShow(false);	
						}						
						if(activity instanceof UxTextEditorActivity){
							((UxTextEditorActivity) activity).getRibbonProvider().getRibbonTabGroupManager()
							.setRibbonContentShow(false);	
						}
						
					}
					
				} else {					
					showingFragment.onNavigationRightButtonClick();
					UiNavigationController.getInstance().dismiss();
				}
			}
		});
    	
    	// Type 2 always hides back. In type 1 at the back-stack root, back is hidden when the
    	// title must show, otherwise the whole toolbar is hidden. In type 0, back is hidden when
    	// the title must show.
    	if( UiNavigationController.getInstance().getFragmentUiType() == 2 ) {
    		backButton.setVisibility(View.GONE);
    	} else if( UiNavigationController.getInstance().getFragmentUiType() == 1 && fragmentManager.getBackStackEntryCount() == 0 ) {
    		if( showingFragment.needShowTitleAlways() ){
    			backButton.setVisibility(View.GONE);
    		} else {
    			selfView.findViewById(R.id.toolbarArea).setVisibility(View.GONE);
    		}
    	} else if( UiNavigationController.getInstance().getFragmentUiType() == 0 && showingFragment.needShowTitleAlways() ) {
    		backButton.setVisibility(View.GONE);
    	}
    	
    	// In type 0 the height is the navigation bar plus content dimensions, each truncated to
    	// int before adding. For example, 48.5 plus 200.7 gives 48 + 200 = 248.
    	if( UiNavigationController.getInstance().getFragmentUiType() == 2 ) {
    		selfView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		selfView.findViewById(R.id.toolbarArea).setBackgroundColor(Color.WHITE);
    		selfView.setBackgroundColor(Color.WHITE);
    	} else if (UiNavigationController.getInstance().getFragmentUiType() == 0) {
    		selfView.findViewById(R.id.toolbarArea).setBackgroundColor(Color.rgb(245, 245, 245)); 
    		// Divider를 표시합니다.
    		selfView.findViewById(R.id.tab_line).setVisibility(View.VISIBLE);
    		int height = (int) getActivity().getResources().getDimension(R.dimen.panel_navigation_bar_height) +  (int) getActivity().getResources().getDimension(R.dimen.panel_content_height);
    		selfView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    		selfView.setBackgroundColor(Color.WHITE);
    	}
    	
        return selfView;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Dimension resources can differ per configuration, such as orientation, so both heights
    	// are re-read here for type 0.
    	if( UiNavigationController.getInstance().getFragmentUiType() == 0 ) {
    		// 프래그먼트 높이 변화
    		 
    		ViewGroup.LayoutParams param = selfView.findViewById(R.id.toolbarArea).getLayoutParams();
	    	param.height = (int) getActivity().getResources().getDimension(R.dimen.panel_navigation_bar_height);
	    	
	    	selfView.findViewById(R.id.toolbarArea).setLayoutParams(param);
	    	ViewGroup.LayoutParams parentParam = selfView.getLayoutParams();
	    	
	        int height =(int) getActivity().getResources().getDimension(R.dimen.panel_navigation_bar_height) + (int) getActivity().getResources().getDimension(R.dimen.panel_content_height);
	    	parentParam.height = height;
	    	
	    	selfView.setLayoutParams(parentParam);
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// 프래그먼트 추가
		if( showingFragment != null && getChildFragmentManager().findFragmentByTag(showingFragment.getClass().getSimpleName()) == null ) {
			if( showingFragment.doNotAddScrollView() ) {
				getChildFragmentManager().beginTransaction().add(R.id.fragmentAreaWithoutScrollView, showingFragment, showingFragment.getClass().getSimpleName()).commit();
			} else {
				getChildFragmentManager().beginTransaction().add(R.id.fragmentAreaInScrollView, showingFragment, showingFragment.getClass().getSimpleName()).commit();
			}
		}
    }
    
    @TargetApi(16)
	@Override
    public void onDestroyView() {
    	// With a capture, layout_root shows the still image and the live content area becomes
    	// invisible. On API 16 and above setBackground is used, below that setBackgroundDrawable.
    	if( bitmapDummy != null ) {
    		BitmapDrawable bd = new BitmapDrawable(bitmapDummy);
    		rootView = getView().findViewById(R.id.layout_root);
    		if( rootView != null ) {
    			if( DeviceUtil.checkEnableVersion(16) ) {
        			rootView.setBackground(bd);
    			} else {
	    			rootView.setBackgroundDrawable(bd);
    			}
    			
    			if( showingFragment != null && showingFragment.doNotAddScrollView() ) {
    				(selfView.findViewById(R.id.fragmentAreaWithoutScrollView)).setVisibility(View.INVISIBLE);
    			} else {
    				(selfView.findViewById(R.id.fragmentAreaInScrollView)).setVisibility(View.INVISIBLE);
    			}
    		}
    	} else if( rootView != null ) {
    		rootView.setVisibility(View.GONE);
    	}
		
		super.onDestroyView();
	}
	
    @Override
    public void onPause() {
    	// This needs a parent fragment. While the parent is being removed, the capture is taken
    	// only if the controller's top fragment name matches the showing fragment's class name;
    	// otherwise it is always taken.
    	if( getParentFragment().isRemoving() ) {
	    	String lastFragmentClassName = UiNavigationController.getInstance().getTopFragmentClassName();
	    	if( lastFragmentClassName != null && showingFragment != null && lastFragmentClassName.compareTo(showingFragment.getClass().getSimpleName()) == 0 ) {
	    		bitmapDummy = loadBitmapFromView(getView());
	    	}
    	} else {
    		bitmapDummy = loadBitmapFromView(getView());
    	}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// The live view is visible again, so the capture is dropped.
    	if( bitmapDummy != null && !bitmapDummy.isRecycled() ) {
    		bitmapDummy.recycle();
    		bitmapDummy = null;
    	}
    	super.onResume();
    }
    
    @TargetApi(16)
	@Override
    public void onDestroy() {
		// The background is cleared before recycling so the root no longer references the recycled
		// bitmap. Then all view and fragment references are released.
		if( bitmapDummy != null && !bitmapDummy.isRecycled() ) {
			if( rootView != null ) {
	    		if( DeviceUtil.checkEnableVersion(16) ) {
	    			rootView.setBackground(null);
				} else {
					rootView.setBackgroundDrawable(null);
				}
			}
			rootView = null;
    		bitmapDummy.recycle();
    		bitmapDummy = null;
    	}
		selfView = null;
		showingFragment = null;
    	super.onDestroy();
    }
    
    /**
     * 뒤로 가기를 관리하는 UiNavigationController 에 요청해서 이전 Fragment 로 돌아갑니다.
     */
    private void dismissThisFragment() {
		UiNavigationController.getInstance().popBackStack();
		
		if( showingFragment != null )
			showingFragment.onDismiss();
    }
    
    /**
     * 이전 Fragment 로 돌아갑니다.
     * @return 뒤로 가기가 처리 되었으므로 <code>true</code>
     */
    public boolean onBackButtonPressed() {
    	dismissThisFragment();
    	return true;
    }
    
    /**
	 * 화면캡쳐정보로 Bitmap 생성
	 * @param v
	 * @return
	 */
	public Bitmap loadBitmapFromView(View v) {
		// Returns null for a missing or zero-sized view. RGB_565 uses 2 bytes per pixel, so 720 by
		// 1000 takes 1,440,000 bytes. If createBitmap throws OutOfMemoryError, b stays null.
		if (v == null || v.getWidth() == 0 || v.getHeight() == 0)
			return null;
		
	    Bitmap b = null;
	    try
	    {
	    	b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
	    	Canvas c = new Canvas( b );
	    	// The view is laid out at the origin at its own size before drawing, so the capture
	    	// starts at 0,0.
	    	v.layout( 0, 0, v.getWidth(), v.getHeight() );
	    	v.draw( c );
	    }
	    catch( OutOfMemoryError e ) { }
	    
	    return b;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
			
    	// When exiting because the parent is being removed, the top fragment gets a no-motion
    	// animation and any other gets the hide animation. Returning null leaves the default.
    	Fragment parentFragment = getParentFragment();
		
    	if (!enter && parentFragment != null && parentFragment.isRemoving()) {
        	String lastFragmentClassName = UiNavigationController.getInstance().getTopFragmentClassName();
        	if( lastFragmentClassName != null && showingFragment != null && lastFragmentClassName.compareTo(showingFragment.getClass().getSimpleName()) == 0 ) {
        		return AnimationUtils.loadAnimation(getActivity(), com.privenex.akaribbon.R.anim.navigation_none);
        	}
     		return AnimationUtils.loadAnimation(getActivity(), com.privenex.akaribbon.R.anim.navigation_hide);	
		}
		return null;	
	}
}
