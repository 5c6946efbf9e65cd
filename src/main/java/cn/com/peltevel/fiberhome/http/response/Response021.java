package cn.com.peltevel.fiberhome.http.response;

/**
 * Minimal reply with only a status code and a message, printable for logs.
 */
public class Response021  {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "Response021 [code=" + code + ", message=" + message + "]";
    }
}
