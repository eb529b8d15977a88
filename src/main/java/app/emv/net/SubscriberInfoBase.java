/*
 * Builds EventBus SubscriberMethod entries by reflection for one subscriber class and links to a
 * parent entry through infoClass. Subclasses call the find methods with a method name and event
 * type. Each of them resolves through createSubscriberMethod, which looks the method up and wraps
 * it with a thread mode, priority and sticky flag.
 */
package app.emv.net;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfo;

/**
 * Base class for subscriber index entries; looks up subscriber methods of the subscriber class
 * by name and event type.
 */
public abstract class SubscriberInfoBase implements SubscriberInfo {
    private final Class subscriberClass;
    private final Class<? extends SubscriberInfo> infoClass;
    private final boolean checkSuperclass;

    protected SubscriberInfoBase(Class subscriberClass,
                                 Class<? extends SubscriberInfo> infoClass, boolean checkSuperclass) {
        this.subscriberClass = subscriberClass;
        this.infoClass = infoClass;
        this.checkSuperclass = checkSuperclass;
    }

    protected SubscriberMethod findSubscriberMethod(String methodName, Class<?> eventType) {
        // Defaults to POSTING mode, priority 0 and not sticky; the WithMode variant changes only
        // the thread mode.
        return createSubscriberMethod(methodName, eventType, ThreadMode.POSTING, 0, false);
    }

    protected SubscriberMethod findSubscriberMethodWithMode(String methodName, Class<?> eventType, ThreadMode mode) {
        return createSubscriberMethod(methodName, eventType, mode, 0, false);
    }

    protected SubscriberMethod createSubscriberMethod(String methodName, Class<?> eventType,
                                                      ThreadMode threadMode, int priority, boolean sticky) {
        try {
            // getDeclaredMethod finds only methods declared on subscriberClass itself, of any
            // visibility, that take exactly one eventType parameter. Inherited methods are not
            // found and fail here.
            Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
            return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            // A missing method becomes an unchecked EventBusException that carries the original
            // exception as its cause.
            throw new EventBusException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    @Override
    public boolean shouldCheckSuperclass() {
        return checkSuperclass;
    }

    @Override
    public SubscriberInfo getSuperSubscriberInfo() {
        // Each call creates a new instance of infoClass, or returns null when there is no parent
        // entry. infoClass needs an accessible no-argument constructor; otherwise the reflective
        // failure is rethrown unchecked.
        if (infoClass == null) {
            return null;
        }
        try {
            return infoClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
