/*
 * Static factory for device interfaces. Card, device and SDK interfaces are new concrete objects
 * on every call. PCI and PIN implementations are loaded by class name, created reflectively once
 * and cached in static fields. Each create method then attaches the given callback by reflectively
 * invoking setCallback, and the get variants pass a null callback. Every call stores its result in
 * the matching static field, replacing what was there.
 */
package app.emv.net;

import com.melvelia.ky.org.connect.ConnectManager;
import com.melvelia.ky.org.connect.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InterfaceFactory {
    private static SdkInterface sdkInterface;
    private static CardReaderDevice cardInterface;
    private static PinInterface pinInterface;
    private static PciInterface pciInterface;
    private static ResultListener deviceInterface;

    /**
     * Uses this class's loader. If the name can't be loaded, the stack trace is printed and null
     * is returned.
     */
    private static Class<?> findClassOrNull(String className, String defaultClass) {
        ClassLoader loader = InterfaceFactory.class.getClassLoader();
        Class<?> clazz = null;

        try {
            clazz = loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            return clazz;
        } else {
            return null;
        }
    }

    public static CardReaderDevice getCardInterface() {
        return createCardInterface((CardReaderCallback) null);
    }

    public static PciInterface getPciInterface() {
        return createPciInterface((PciCallback) null);
    }

    /**
     * After loading the class, the current connection type decides the result. BLE, SPP and USB
     * return the class, SPI returns null so callers throw, and any other type falls through and
     * still returns the loaded class. A failed load gives null whatever the type.
     */
    private static Class<?> findConnectableClass(String className) {
        ClassLoader loader = InterfaceFactory.class.getClassLoader();
        Class<?> clazz = null;

        Event.ConnectType type;
        try {
            clazz = loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            LogUtil.debugWithTag("ConnectType", String.valueOf(ConnectManager.getInstance().getConnectType()), new Object[0]);
            type = ConnectManager.getInstance().getConnectType();
            switch(type) {
            case BLE:
            case SPP:
            case USB:
                return clazz;
            case SPI:
                return null;
            default:
            }
        }

        if (clazz != null) {
            return clazz;
        } else {
            return null;
        }
    }

    /**
     * getMethod matches only a public setCallback whose parameter type is exactly callbackClass.
     * Lookup and invocation failures are printed and swallowed, so the interface is returned even
     * when no callback was set.
     */
    private static void invokeSetCallback(Class<?> clazz, Object cardInterface, Class<?> callbackClass,
                                          Object callback) {
        try {
            Method method = clazz.getMethod("setCallback", callbackClass);
            method.invoke(cardInterface, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static CardReaderDevice createCardInterface(CardReaderCallback callback) {
        cardInterface = new CardInterfaceImpl();
        LogUtil.debugFormat("cardInterface={}", callback);
        invokeSetCallback(CardInterfaceImpl.class, cardInterface, CardReaderCallback.class, callback);
        return cardInterface;
    }

    public static ResultListener createDeviceInterface(DeviceCallback callback) {
        deviceInterface = new FirmwareUpdater();
        LogUtil.debugFormat("deviceInterface={}", callback);
        invokeSetCallback(FirmwareUpdater.class, deviceInterface, DeviceCallback.class, callback);
        return deviceInterface;
    }

    public static PciInterface createPciInterface(PciCallback callback) {
        Class<?> clazz = findConnectableClass("com.melvelia.ky.oaf.mpos.PCIKEYAPI");
        if (clazz == null) {
            // Both a failed class load and an SPI connection end here.
            throw new RuntimeException("DeviceAPI not implemented.");
        } else {
            // Later calls reuse the cached instance but still call setCallback with the new
            // callback, including null from getPciInterface.
            if (pciInterface == null) {
                try {
                    // newInstance requires an accessible no-argument constructor.
                    pciInterface = (PciInterface) clazz.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.debugFormat("pciInterface={}", callback);
            invokeSetCallback(clazz, pciInterface, PciCallback.class, callback);
            return pciInterface;
        }
    }
    
    public static PinInterface createPinInterface(PinCallback callback) {
        Class<?> clazz = findConnectableClass("com.melvelia.ky.oaf.mpos.PinAPI");
        if (clazz == null) {
            throw new RuntimeException("DeviceAPI not implemented.");
        } else {
            // Cached like the PCI interface: the instance is built once, and its callback is
            // replaced on every call.
            if (pinInterface == null) {
                try {
                    pinInterface = (PinInterface) clazz.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.debugFormat("pciInterface={}", callback);
            invokeSetCallback(clazz, pinInterface, PinCallback.class, callback);
            return pinInterface;
        }
    }

    public static SdkInterface getSdkInterface() {
        return createSdkInterface((SdkCallback) null);
    }

    public static SdkInterface createSdkInterface(SdkCallback callback) {
        // The local variable shadows the static field, so the qualified name is needed to store
        // it.
        SdkInterfaceImpl sdkInterface = new SdkInterfaceImpl();
        InterfaceFactory.sdkInterface = sdkInterface;
        invokeSetCallback(SdkInterfaceImpl.class, sdkInterface, SdkCallback.class, callback);
        return InterfaceFactory.sdkInterface;
    }
}
