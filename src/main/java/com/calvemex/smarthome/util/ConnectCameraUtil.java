/*
 * Tracks one camera's connection through the NativeCaller library. connect initialises it and
 * starts a session with the bean's device id and password. Status notices pass through
 * BSMsgNotifyData, which repackages each one into a Message for PPPPMsgHandler. That handler
 * updates the shared cameraBean's status and, once the device reports online, asks for its status
 * and system parameters. getCameraStatus then reads the status held in that bean.
 */
package com.calvemex.smarthome.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

public class ConnectCameraUtil implements BridgeService.IpcamClientInterface{
    private final static String TAG = "ConnectCameraUtil";
    private CameraBean cameraBean;
    private Context context;

    public ConnectCameraUtil(CameraBean cameraBean,Context context) {
        this.cameraBean = cameraBean;
        this.context = context;
    }

    public ConnectCameraUtil(CameraBean cameraBean) {
        this.cameraBean = cameraBean;
    }

    public ConnectCameraUtil() {
    }

    public void connect(){
        // The context, not this object, is registered as the listener. connect therefore needs the
        // two-argument constructor with a context that implements IpcamClientInterface, or the
        // cast throws.
        BridgeService.setIpcamClientInterface((BridgeService.IpcamClientInterface) context);
        NativeCaller.Init();
        startCameraPPPP(cameraBean);
    }
    private void startCameraPPPP(CameraBean cameraBean){
        // The login user is fixed as admin. The returned value is only logged and does not change
        // the bean.
        int ip = NativeCaller.StartPPPP(cameraBean.getDevice_id(), "admin", cameraBean.getDevicePwd(), 10, "");
        Log.d(TAG, "device_id:" + cameraBean.getDevice_id());
        Log.i(cameraBean.getDevice_id()+"---ip:", "result:"+ip);
    }

    public int getCameraStatus(CameraBean cameraBean){
        // Matches device ids ignoring case. For example, a stored "AB12" asked about "ab12"
        // returns the stored status, while any other id returns 0.
        if (this.cameraBean.getDevice_id().equalsIgnoreCase(cameraBean.getDevice_id())){
            return this.cameraBean.getDevicestatus();
        }else {
            return 0;
        }
    }

    private void getCameraParams(){
        NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), 2);
    }
    
    public CameraBean getCameraBean(){
        return cameraBean;
    }
    
    public void startLiveStream(){
    	NativeCaller.StartPPPPLivestream(cameraBean.getDevice_id(), 10, 1);
    }
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        Log.d("ip", "type:"+ type + " param:" + param);
        Bundle bd = new Bundle();
        // Repackaging as a Message runs the handling on the Looper of the thread that built this
        // object. The notice type goes in what, and the param and device id go in the bundle.
        Message msg= PPPPMsgHandler.obtainMessage();
        msg.what=type;
        bd.putInt("msg", param);
        bd.putString("uid", did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
        Log.d(TAG, "msg type:" + type);
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
    }
    
    @Override
    public void CameraStatus(String did, int status) {
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so this object must
     * be built on a thread that has a Looper.
     */
    private Handler PPPPMsgHandler=new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle bd=msg.getData();
            int msgParam=bd.getInt("msg");
            int msgType=msg.what;
            Log.i(TAG, "msg type:" + msgType + "--msgParam:" + msgParam);
            String did=bd.getString("uid");
            switch(msgType){
                case 0:
                    Log.i(TAG, did+"\u5f53\u524d\u4e3a\u72b6\u6001\u8fd4\u56de\u6a21\u5f0f");
                    // Notices for other devices are ignored. This comparison is case-sensitive,
                    // unlike the one in getCameraStatus.
                    if (cameraBean.getDevice_id().equals(did)){
                    	// 2 means the device is online
                    	if(msgParam==2){
                    		String cmd="get_status.cgi?"+"loginuse="+"admin"+"&loginpas="+cameraBean.getDevicePwd()+"&user=admin&pwd="+cameraBean.getDevicePwd();
                    		Log.d(TAG, did+"\u8bbe\u5907\u5904\u4e8e\u5728\u7ebf\u72b6\u6001\uff01");
                    		NativeCaller.TransferMessage(did, cmd, 1);
                    		cameraBean.setDevicestatus(2);
                        	NativeCaller.PPPPGetSystemParams(did, 4);
                    	}else{
                    		Log.d(TAG, "msgParam:"+msgParam);
                    	}
                        // Only these values overwrite the stored status. For example, a param of 7
                        // stores 7, while 4 leaves the previous value; 2 is stored above.
                        if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8) {
                        	cameraBean.setDevicestatus(msgParam);
                        }
                    }
                    break;

                case 1:
                    Log.i(TAG, did+"\u5f53\u524d\u4e3a\u8f6c\u53d1\u6a21\u5f0f");
                    break;

                default:
                    Log.e(TAG, "\u672a\u77e5\u9519\u8bef\u53d1\u751f\uff01");
                    break;


            }
        }
    };

}
