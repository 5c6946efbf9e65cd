/*
 * Attendance export reply giving the exported file's location, size and name.
 */
package cn.com.peltevel.fiberhome.http.response;

//导出考勤数据
public class SignExportResponse extends BaseResponse {

    public SignExport resultMap;

    public class SignExport{
        public String fileUrl; //文件路径
        public String fileSize;
        public String fileName;
    }
}
