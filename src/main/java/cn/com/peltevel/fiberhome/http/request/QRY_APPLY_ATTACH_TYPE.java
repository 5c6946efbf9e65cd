package cn.com.peltevel.fiberhome.http.request;

public class QRY_APPLY_ATTACH_TYPE extends Request
{
    /**
     * Carries nothing besides its fixed msgId.
     */
    public String msgId   = "QRY_APPLY_ATTACH_TYPE";
}
