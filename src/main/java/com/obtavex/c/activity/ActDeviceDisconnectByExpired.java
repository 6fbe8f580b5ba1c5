/*
 * Shows the account's connected devices against its device limits, and lets the user either
 * disconnect the selected devices or start an upgrade purchase. Back presses and touches outside
 * the screen do not close it. onCreate reads the limits, the user level and the device list from
 * intent extras, and hands list drawing and selection to a device presenter. That presenter
 * reports back through onUpdateDeviceList and onCheckDevice. Both buttons send account requests
 * through the shared HTTP interface, and the replies arrive in the OnAccountResult callbacks.
 * Codes 117 or 114 trigger a logout that resets local state and restarts at the login screen; a
 * successful disconnect, a sufficient plan or a payment return of 200 close the screen.
 */
package com.obtavex.c.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.CommonContext;
import com.privenex.common.base.ActPoAppCompatBase;
import com.privenex.common.kinesis.PoKinesisManager;
import com.privenex.common.polink.PoLinkUserInfo;
import com.privenex.common.polink.PoLinkUserInfoData;
import com.privenex.common.polink.error.PoLinkResponseErrorHandler;
import com.privenex.httpmodule.http.requestdata.PoHttpRequestData;
import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.privenex.httpmodule.resultdata.IPoResultData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultCurrentDeviceData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceEmailList;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceExist;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceListData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultEmailLoginInfoData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultLandingType;
import com.privenex.httpmodule.resultdata.account.PoAccountResultPremiumExpiryData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultUserInfoData;
import com.privenex.util.DeviceUtil;
import com.privenex.util.PoInappMediaReqDataUtil;
import com.privenex.util.PoLinkServiceUtil;
import com.obtavex.base.R;
import com.obtavex.c.device.IPoDevicePresenter;
import com.obtavex.c.device.PoHomeDevicePresenter;
import com.obtavex.c.device.data.PoUserDeviceInfo;
import com.obtavex.c.setting.newpayment.ActPoNewPaymentProduct;
import com.obtavex.g.driveapi.utils.PoLinkDriveUtil;

import java.util.ArrayList;

public class ActDeviceDisconnectByExpired extends ActPoAppCompatBase implements View.OnClickListener, PoLinkHttpInterface.OnHttpAccountResultListener, IPoDevicePresenter.DevicePresenterCallback {

    public static final String KEY_DISCONNECT_DEVICE_LIMIT = "KEY_DISCONNECT_DEVICE_LIMIT" ;
    public static final String KEY_DISCONNECT_MOBILE_LIMIT = "KEY_DISCONNECT_MOBILE_LIMIT" ;
    public static final String KEY_DISCONNECT_PC_LIMIT = "KEY_DISCONNECT_PC_LIMIT" ;
    public static final String KEY_DISCONNECT_USER_LEVEL = "KEY_DISCONNECT_USER_LEVEL" ;
    /**
     * The stored key string differs from the constant's name, so callers must pass the device list
     * under this constant rather than a literal built from its name.
     */
    public static final String KEY_DISCONNECT_DEVICELIST = "KEY_EXIST_DEVICELIST" ;
    public static final String KEY_DISCONNECT_BY_ORANGE = "KEY_DISCONNECT_BY_ORANGE" ;
    /**
     * Limits and level default to 0 when extras are absent. They are read once in onCreate and
     * drive the description text, the upgrade button's visibility and the presenter's device info.
     */
    int mLimitDeviceCount = 0;
    int mMobileLimit = 0;
    int mPcLimit = 0;
    int mUserlevel = 0;

    LinearLayout llDeviceList;
    TextView mtvDescription1;
    TextView mtvDescription2;
    Button mbtnUpgradeAccount;
    Button mbtnDiscnnect;
    ProgressBar mPbLoding;
    /**
     * Holds this activity for the HTTP error handler and the payment intent.
     */
    Activity mActivity;
    IPoDevicePresenter mDevicePresenter;

    /**
     * Request code for the payment screen; onActivityResult compares against it to recognise a
     * return from payment.
     */
    public static final int RESULT_PAYMENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_disconnect_by_expired);

        mActivity = this ;
        Bundle extras = this.getIntent().getExtras();
        ArrayList devicelist = null;

        // Without extras the limits stay 0 and a null list is passed to the presenter.
        if(extras != null) {

            mLimitDeviceCount = extras.getInt(KEY_DISCONNECT_DEVICE_LIMIT, 0);
            mMobileLimit = extras.getInt(KEY_DISCONNECT_MOBILE_LIMIT, 0);
            mPcLimit = extras.getInt(KEY_DISCONNECT_PC_LIMIT, 0);
            mUserlevel = extras.getInt(KEY_DISCONNECT_USER_LEVEL, 0);

            devicelist = extras.getParcelableArrayList(KEY_DISCONNECT_DEVICELIST);
        }

        // initLayout must run after the extras are read, because it builds the description from
        // the limits. It must also run before the presenter is made, because it looks up the
        // llDeviceList view the presenter draws into.
        initLayout();
        mDevicePresenter = new PoHomeDevicePresenter(this, llDeviceList, new PoUserDeviceInfo(mUserlevel, mLimitDeviceCount, mMobileLimit, mPcLimit));
        // The callback is registered before the list is drawn, so any state the presenter reports
        // while drawing reaches this activity.
        mDevicePresenter.setDevicePresenterCallback(this);
        mDevicePresenter.updateDeviceListView(devicelist);

        updateActCreateLog("DisconnectDevice", "ExpireDisconnect");
    }

    private void initLayout() {
        llDeviceList = findViewById(com.privenex.office.link.R.id.llDeviceList);
        mtvDescription1 = findViewById(com.privenex.office.link.R.id.tvDescription1);
        mtvDescription2 = findViewById(com.privenex.office.link.R.id.tvDescription2);
        mbtnUpgradeAccount = findViewById(com.privenex.office.link.R.id.btnUpgrade);
        mbtnDiscnnect = findViewById(com.privenex.office.link.R.id.btnDisconnect);
        mPbLoding = findViewById(com.privenex.office.link.R.id.pbLoading);

        mbtnUpgradeAccount.setOnClickListener(this);
        mbtnDiscnnect.setOnClickListener(this);

        // Back press is also disabled, so the screen leaves only through the finish calls in the
        // result handlers or the logout restart.
        setFinishOnTouchOutside(false);

        // Tablets title the layout's own toolbar in white; phones use the window title.
        if (DeviceUtil.isTablet(this)) {
            Toolbar toolbar = findViewById(com.privenex.office.link.R.id.tbDisconnect);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(com.privenex.office.link.R.string.device_disconnect_by_expired_Title);

        } else {
            setTitle(com.privenex.office.link.R.string.device_disconnect_by_expired_Title);
        }

        // Equal total, PC and mobile limits mean a single shared count, so a one-number message is
        // shown. For example, limits 3/3/3 take this branch, while a total of 5 with mobile 2 and
        // PC 3 falls to the split messages below.
        if( mLimitDeviceCount == mPcLimit && mLimitDeviceCount == mMobileLimit ) {

            // The three plan checks on the level choose between the upgrade-wording strings and
            // the plain limit strings.
            if (PoLinkUserInfo.getInstance().isLgPlanServiceUser(mUserlevel) || PoLinkUserInfo.getInstance().isOrangeFreeUser(mUserlevel) || PoLinkUserInfo.getInstance().isBasicServiceUser(mUserlevel)) {
                mtvDescription2.setText(getString(com.privenex.office.link.R.string.device_disconnect_by_expired_Description2, mLimitDeviceCount));

            } else {
                mtvDescription2.setText(getString(com.privenex.office.link.R.string.login_change_device_limit, mLimitDeviceCount));
            }

        } else {

            if (PoLinkUserInfo.getInstance().isLgPlanServiceUser(mUserlevel) || PoLinkUserInfo.getInstance().isOrangeFreeUser(mUserlevel) || PoLinkUserInfo.getInstance().isBasicServiceUser(mUserlevel)) {

                // A PC limit above 1 picks the first format string, and 1 or less picks the
                // variant ending in 2. Both receive the mobile limit, then the PC limit; for
                // example, mobile 2 and PC 3 use change_device_limit_upgrade_desc.
                if( mPcLimit > 1) {
                    mtvDescription2.setText(getString(com.privenex.office.link.R.string.change_device_limit_upgrade_desc, mMobileLimit, mPcLimit));
                } else {
                    mtvDescription2.setText(getString(com.privenex.office.link.R.string.change_device_limit_upgrade_desc2, mMobileLimit, mPcLimit));
                }


            } else {

                if( mPcLimit > 1 ) {
                    mtvDescription2.setText(getString(com.privenex.office.link.R.string.change_device_limit_desc, mMobileLimit, mPcLimit));

                } else {
                    mtvDescription2.setText(getString(com.privenex.office.link.R.string.change_device_limit_desc2, mMobileLimit, mPcLimit));
                }
            }
        }

        // Upgrade is offered only for levels 1, 3 and 6; every other level hides the button.
        if(mUserlevel == 1 || mUserlevel == 3 ||mUserlevel == 6 ) {
            mbtnUpgradeAccount.setVisibility(View.VISIBLE);
        } else {
            mbtnUpgradeAccount.setVisibility(View.GONE);
        }
    }

    private void updateDisconnectButton(boolean canDisconnect, int selectedCount) {

        // The label is a format string filled with the number of selected devices. The button is
        // enabled exactly when the presenter reports that disconnecting is allowed.
        mbtnDiscnnect.setText(String.format(getString(com.privenex.office.link.R.string.btn_disconnect), selectedCount));

        if( canDisconnect ) {
            mbtnDiscnnect.setEnabled(true);
        } else {
            mbtnDiscnnect.setEnabled(false);
        }
    }

    private void logout()
    {
        Log.i("Disconnect", "Stacktrace : "+ Log.getStackTraceString(new Exception()));

        // The HTTP interface is a shared singleton whose account listener other screens also set,
        // so it is pointed back here before the call. The reply arrives in OnAccountResult.
        PoLinkHttpInterface.getInstance().setOnAccountResultListener(this);
        PoLinkHttpInterface.getInstance().IHttpAccountLogout();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen; it only shows a toast explaining
        // why.
        Toast.makeText(this, getString(com.privenex.office.link.R.string.back_disable_disconnect_device), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared shown flag whenever the screen is destroyed, whichever path finished
        // it.
        PoLinkUserInfo.getInstance().setIsDisConnectDeviceShow(false);
        super.onDestroy();
    }

    @Override
    public void OnAccountResultCurrentDeviceInfo(PoAccountResultCurrentDeviceData result) {

    }

    @Override
    public void OnAccountResult(PoAccountResultData result) {

        // Only the logout reply is handled; a logout with a nonzero code leaves the screen open.
        if(result.requestSubCategory.equals("logout")) {

            if(result.resultCode == 0) {

                // The login screen starts in a new task that clears the old one, carrying a popup
                // message and the logoutByError flag. Before that start, the badge, user level,
                // pending uploads, the manager's mode and all notifications are reset.
                finish();
                Intent intent = new Intent(this, ProOfficeLoginMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("showpopupid", getString(com.privenex.office.link.R.string.string_error_117));
                intent.putExtra("logoutByError", true);
                PoLinkServiceUtil.setLauncherBadgeUpdate(0);
                PoLinkUserInfo.getInstance().resetUserLevel();
                PoLinkDriveUtil.cancelUpload(this);
                PoKinesisManager.getInstance().changeMode(false);

                NotificationManager manager = (NotificationManager)CommonContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();

                startActivity(intent);
            }
        }
    }

    @Override
    public void OnAccountResultPasswordCheck(boolean bChecked) {

    }

    @Override
    public void OnAccountResultDeviceExist(PoAccountResultDeviceExist result) {

    }

    @Override
    public void OnAccountResultDeviceList(PoAccountResultDeviceListData result) {

    }

    @Override
    public void OnAccountResultSecurityKeyGenerate(PoAccountResultData result) {

    }

    @Override
    public void OnAccountResultEmailLoginInfo(PoAccountResultEmailLoginInfoData result) {

    }

    @Override
    public void OnAccountResultDeviceEmailList(PoAccountResultDeviceEmailList result) {

    }

    @Override
    public void OnAccountResultLandingType(PoAccountResultLandingType result) {

    }

    @Override
    public void OnAccountResultUserInfo(PoAccountResultUserInfoData result)
    {
        if(result.requestSubCategory.equals("userinfo"))
        {
            // Code 0 sends a non-premium level to the payment screen. A premium level means the
            // upgrade already happened, so the screen closes with a toast.
            if(result.resultCode == 0) {
                if(!PoLinkUserInfo.getInstance().isPremiumServiceUser(result.level)) {
                    startUpgradeAccountActivity();
                } else {
                    Toast.makeText(this, getString(com.privenex.office.link.R.string.upgrade_account_already), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if(result.resultCode == 121) {
                if(result.deviceLimit < result.deviceList.size()) {
                    startUpgradeAccountActivity();
                } else {
                    Toast.makeText(this, getString(com.privenex.office.link.R.string.upgrade_account_already), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if(result.resultCode == 117|| result.resultCode == 114){
                logout();
            }
            // Runs for every userinfo reply and undoes the disabled button and spinner set in
            // onClick.
            mbtnUpgradeAccount.setEnabled(true);
            mPbLoding.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnAccountResultDownLoadComplete() {

    }

    @Override
    public void OnAccountResultDisconnectDeviceInfo(IPoResultData result) {

        // Reply to the request sent by the disconnect button.
        if(result.requestSubCategory.equals("disconnectbyexpiredpay"))
        {
            // Codes 0 and 132 both count as done. User info is requested again so the shared user
            // data is refreshed, then the screen closes.
            if(result.resultCode == 0 || result.resultCode == 132) {
                mPbLoding.setVisibility(View.GONE);
                PoLinkUserInfo.getInstance().requestUserInfo();
                finish();
            } else if(result.resultCode == 117 || result.resultCode == 114) {
                mPbLoding.setVisibility(View.GONE);
                logout();
            } else {
                // Any other code: nothing was disconnected, and the screen stops loading.
                mPbLoding.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void OnAccountResultRecentPremiumExpiryInfo(PoAccountResultPremiumExpiryData result) {

    }

    @Override
    public void OnAccountCreateOneTimeLogin(String strLoginCode) {

    }

    @Override
    public void OnHttpFail(PoHttpRequestData requestData, int nErrorCode, String strErrorMessage) {
        // Transport failures for any request here go to the shared error handler with the error
        // code.
        PoLinkResponseErrorHandler.getInstance().handleHttpError(mActivity, nErrorCode);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need the service connection; without it a toast is shown and no request is
        // sent.
        if( PoLinkServiceUtil.checkServiceConnection(this, true, true) == false) {
            Toast.makeText(this, getString(com.privenex.office.link.R.string.string_alertnotconnectedtointernet),Toast.LENGTH_SHORT).show();
            return;
        }

        if( v.equals(mbtnUpgradeAccount) ) {
            // Device type, server language and app version from the application context go with
            // the user-info request. OnAccountResultUserInfo then decides from the reply whether
            // to open payment.
            int deviceType = PoInappMediaReqDataUtil.getDeviceType(CommonContext.getApplicationContext());
            String serverLanguageType = PoInappMediaReqDataUtil.getServerLanguageType(CommonContext.getApplicationContext());
            String appVersion = PoInappMediaReqDataUtil.getappVersion(CommonContext.getApplicationContext());
            PoLinkHttpInterface.getInstance().setOnAccountResultListener(this);
            PoLinkHttpInterface.getInstance().IHttpAccountUserInfo(deviceType, serverLanguageType, appVersion);
            // The button stays disabled and the spinner shown until the userinfo reply resets
            // them.
            mbtnUpgradeAccount.setEnabled(false);
            mPbLoding.setVisibility(View.VISIBLE);

        } else if( v.equals(mbtnDiscnnect)) {
            Log.d("testtest", "mDevicePresenter.getDisconnectDeviceIdList() = "+mDevicePresenter.getDisconnectDeviceIdList());
            PoLinkHttpInterface.getInstance().setOnAccountResultListener(this);
            // Sends the ids the presenter currently has marked for disconnection; the reply is
            // handled in OnAccountResultDisconnectDeviceInfo.
            PoLinkHttpInterface.getInstance().IHttpAccountDisconnectExpirePay(mDevicePresenter.getDisconnectDeviceIdList());
            recordClickEvent("Disconnect");
            mPbLoding.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A payment screen that returns 200 for RESULT_PAYMENT closes this screen at once.
        if ( requestCode == RESULT_PAYMENT && resultCode == 200 ) {
            finish();

        } else {

            // Any other return rechecks the cached user data. Level 1 or 3 with a device count at
            // or below the limit, for example 3 of 3, closes the screen.
            PoLinkUserInfoData data1 = PoLinkUserInfo.getInstance().getUserData();
            if( (data1.level == 1 || data1.level == 3) && (data1.deviceCount <= data1.limitedDeviceCount) ) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startUpgradeAccountActivity() {

        // The payment screen receives the user level and the source tag. One plan check on the
        // level sends KEY_STATUS 11; every other level sends KEY_ENTRY_PAGE 2.
        Intent intent = new Intent(mActivity, ActPoNewPaymentProduct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_USERLEVEL", mUserlevel);

        if( PoLinkUserInfo.getInstance().isOrangeFreeUser(mUserlevel) ) {
            bundle.putInt("KEY_STATUS", 11);

        } else {
            bundle.putInt("KEY_ENTRY_PAGE", 2);

        }
        bundle.putString("KEY_FROM", "DisconnectDevice");
        intent.putExtras(bundle);
        // Started for a result so onActivityResult can close this screen after payment returns.
        startActivityForResult(intent, RESULT_PAYMENT);

        recordPaymentEvent("ExcessDevice.Payment");
    }

    @Override
    public void onUpdateDeviceList(boolean canDisconnect, int selectedCount) {
        updateDisconnectButton(canDisconnect, selectedCount);
    }

    @Override
    public void onCheckDevice(boolean canDisconnect, int selectedCount) {
        updateDisconnectButton(canDisconnect, selectedCount);
    }
}
