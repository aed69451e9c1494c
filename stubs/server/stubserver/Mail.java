/*
 * Stand-in for the app's web service (the real SOAP host cannot be had): one mail of the outbox.
 * Email_Manager keeps every mail here instead of sending it.
 */
package stubserver;

public final class Mail {

    public final String recipient;
    public final String subject;
    public final String body;
    /** When it was queued, "yyyy-MM-dd HH:mm:ss". */
    public final String time;

    Mail(String recipient, String subject, String body, String time) {
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        this.time = time;
    }

    @Override
    public String toString() {
        return time + " to " + recipient + ": " + subject;
    }
}
