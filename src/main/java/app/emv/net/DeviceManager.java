/*
 * A single shared instance holds at most one MobilePosService: connect creates it, disconnect
 * drops it, and release also forgets the instance. Every business call, including the alias names,
 * funnels into request with an action string. request queries the service and posts the answer to
 * the main thread. Calls made before connect, or after disconnect, get a CODE_NOT_CONNECTED answer
 * instead.
 */
package app.emv.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.mobileposservice.MobilePosService;

/**
 * 描述:移动POS服务客户端：connect 连上服务后，商户注册、短信验证码、绑定设备、上传照片与签名、消费等请求交给服务，
 * 应答码 00 回调 onSuccess（带应答数据），其他回调 onError(应答码, 说明)。回调都在主线程
 */
public class DeviceManager {

    /**
     * Code placed in the synthetic answer when request runs with no service, so it reaches onError
     * the same way a service failure does.
     */
    public static final String CODE_NOT_CONNECTED = "-1";

    private static DeviceManager instance;

    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread made
     * the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MobilePosService service;
    private ConnectionCallback connectionCallback;

    private DeviceManager() {
    }

    /**
     * Being static synchronized, this locks DeviceManager.class, the same lock release takes, so
     * creating and clearing the instance never interleave.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public interface ConnectionCallback {
        void onConnected();

        void onDisconnected();
    }

    /**
     * 请求结果回调。出错的两种写法 onError(code, message) 与 onFailure(code, message) 相通，
     * 未覆写时依次交给 onFailure、onError(message)；进度 onMessage 未覆写时交给 onStatus
     */
    public abstract static class DeviceCallback {

        public abstract void onSuccess(Bundle bundle);

        /**
         * The defaults chain onError(code, message) to onFailure(code, message) to
         * onError(message), which does nothing. Override any one link to receive errors;
         * overriding only the last one loses the code.
         */
        public void onError(String code, String message) {
            onFailure(code, message);
        }

        public void onFailure(String code, String message) {
            onError(message);
        }

        public void onError(String message) {
        }

        public void onMessage(String message) {
            onStatus(message);
        }

        public void onStatus(String status) {
        }
    }

    /**
     * The new service replaces any earlier one. onConnected is posted rather than called, so it
     * runs after connect has returned, even when connect is called on the main thread.
     */
    public void connect(final ConnectionCallback callback) {
        connectionCallback = callback;
        service = new MobilePosService();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnected();
            }
        });
    }

    public void disconnect() {
        if (service == null) {
            return;
        }
        service = null;
        // Captured in a local so that the posted onDisconnected still reaches this callback after
        // release sets the field to null.
        final ConnectionCallback callback = connectionCallback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnected();
                }
            });
        }
    }

    /**
     * 断开并释放实例，下次 getInstance 重新创建
     */
    public void release() {
        disconnect();
        connectionCallback = null;
        synchronized (DeviceManager.class) {
            // Keeps a released old manager from clearing a newer instance that getInstance has
            // created since.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void initialize(DeviceCallback callback) {
        request("init", new Bundle(), callback);
    }

    public void init(DeviceCallback callback) {
        initialize(callback);
    }

    public void initDevice(DeviceCallback callback) {
        initialize(callback);
    }

    public void registerMerchant(Bundle params, DeviceCallback callback) {
        request("registerMerchant", params, callback);
    }

    public void sendSmsCode(Bundle params, DeviceCallback callback) {
        request("sendSmsCode", params, callback);
    }

    public void getSmsCode(Bundle params, DeviceCallback callback) {
        sendSmsCode(params, callback);
    }

    public void bindDevice(Bundle params, DeviceCallback callback) {
        request("bindDevice", params, callback);
    }

    public void uploadPicture(Bundle params, DeviceCallback callback) {
        request("uploadPicture", params, callback);
    }

    public void execute(Bundle params, DeviceCallback callback) {
        request("execute", params, callback);
    }

    public void uploadSign(Bundle params, DeviceCallback callback) {
        request("uploadSign", params, callback);
    }

    public void consume(Bundle params, DeviceCallback callback) {
        request("consume", params, callback);
    }

    public void pay(Bundle params, DeviceCallback callback) {
        request("pay", params, callback);
    }

    private void request(String action, Bundle params, final DeviceCallback callback) {
        final MobilePosService current = service;
        final Bundle answer;
        if (current == null) {
            answer = new Bundle();
            answer.putString(MobilePosService.KEY_CODE, CODE_NOT_CONNECTED);
            answer.putString(MobilePosService.KEY_MESSAGE, "移动POS服务未连接");
        } else {
            // The service call runs synchronously on the caller's thread; only delivery of the
            // answer moves to the main thread.
            answer = current.request(action, params);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String code = answer.getString(MobilePosService.KEY_CODE);
                // Comparing from the constant's side means an answer with no code goes to onError
                // with a null code instead of throwing.
                if (MobilePosService.CODE_SUCCESS.equals(code)) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(code, answer.getString(MobilePosService.KEY_MESSAGE));
                }
            }
        });
    }
}
