/*
 * Lists the document kinds a scan sorts files into; LocalFileScannerTask drops UNKNOWN.
 */
package cn.com.peltevel.fiberhome.util.document;

public class FilePickerConst {

    public enum FILE_TYPE {
        PDF, WORD, EXCEL, PPT, TXT, UNKNOWN
    }
}
