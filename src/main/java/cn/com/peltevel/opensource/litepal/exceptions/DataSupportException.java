/*
 * Unchecked exception of the database layer, built from a message or a cause.
 */
package cn.com.peltevel.opensource.litepal.exceptions;

public class DataSupportException extends RuntimeException {

    public DataSupportException(String message) {
        super(message);
    }

    public DataSupportException(Throwable cause) {
        super(cause);
    }
}
