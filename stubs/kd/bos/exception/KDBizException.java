// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
