/*
 * Red-packet chat attachment that keeps the packet id, count, title, type, password and department
 * name. packData maps them one-to-one onto a JSON object and parseData maps them back. The
 * constructor fixes the attachment kind to CustomAttachmentType.RedPacket. Callers fill the fields
 * through the setters before packing, or read them through the getters after parsing.
 */
package cn.com.peltevel.fiberhome.moudle.chat.extension;

import com.alibaba.fastjson.JSONObject;

public class RedPacketAttachment extends CustomAttachment {

    private String redId; // 红包id
    private int count;     // 剩余金额
    private String redWord; // 标题
    private String redType; // 红包类型
    private String redPassWord; // 口令红包的口令
    private String departmentName;//所属部门


    private static final String KEY_ID = "redId";
    /**
     * The count field travels under the JSON key remainMoney, not count, so any code reading the
     * raw JSON must use that name.
     */
    private static final String KEY_COUNT = "remainMoney";
    private static final String KEY_RED_WORD = "redWord";
    private static final String KEY_RED_TYPE = "redType";
    private static final String KEY_RED_PASSWORD = "redPassWord";
    /**
     * departmentName is stored under the shorter key department.
     */
    private static final String KEY_DEPARTMENT_NAME = "department";

    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each field is read by the same key constant that packData writes; string keys absent
        // from the JSON leave their fields null.
        redId = data.getString(KEY_ID);
        count = data.getInteger(KEY_COUNT);
        redWord = data.getString(KEY_RED_WORD);
        redType = data.getString(KEY_RED_TYPE);
        redPassWord = data.getString(KEY_RED_PASSWORD);
        departmentName = data.getString(KEY_DEPARTMENT_NAME);



    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, redId);
        data.put(KEY_COUNT, count);
        data.put(KEY_RED_WORD, redWord);
        data.put(KEY_RED_TYPE, redType);
        data.put(KEY_RED_PASSWORD, redPassWord);
        data.put(KEY_DEPARTMENT_NAME, departmentName);
        return data;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRedWord() {
        return redWord;
    }

    public void setRedWord(String redWord) {
        this.redWord = redWord;
    }

    public String getRedType() {
        return redType;
    }

    public void setRedType(String redType) {
        this.redType = redType;
    }

    public String getRedPassWord() {
        return redPassWord;
    }

    public void setRedPassWord(String redPassWord) {
        this.redPassWord = redPassWord;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
