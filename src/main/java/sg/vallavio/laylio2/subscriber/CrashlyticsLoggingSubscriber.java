package sg.vallavio.laylio2.subscriber;

/**
 * The app's name for the common CrashlyticsLoggingSubscriber: the same behaviour.
 */
public abstract class CrashlyticsLoggingSubscriber<T>
        extends sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber<T> {
}
