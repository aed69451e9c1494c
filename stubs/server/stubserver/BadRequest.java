/*
 * Stand-in for the app's web service: a request the service refuses. It is answered with a
 * SOAP 1.1 Fault (faultcode soap:Client) and HTTP status 500.
 */
package stubserver;

final class BadRequest extends RuntimeException {

    private static final long serialVersionUID = 1L;

    BadRequest(String message) {
        super(message);
    }
}
