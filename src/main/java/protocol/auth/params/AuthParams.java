package protocol.auth.params;

/**
 * The TEE message carried in a server payload: a header echoed in the answer and the TLV request
 * as URL-safe Base64 in envelope.content.
 */
public class AuthParams {
    public String header;
    public Envelope envelope;

    public String getHeader() { return header; }
    public Envelope getEnvelope() { return envelope; }

    public static class Envelope {
        public String content;

        public String getContent() { return content; }
    }
}
