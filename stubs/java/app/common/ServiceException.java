// Stand-in for Google Play Services (not served): its GooglePlayServicesNotAvailableException, which carries the
// connection result code (errorCode) that app.maps.wrap.MapsInitializer returns.
package app.common;

public final class ServiceException extends Exception {

    public final int errorCode;

    public ServiceException(int errorCode) {
        this.errorCode = errorCode;
    }
}
