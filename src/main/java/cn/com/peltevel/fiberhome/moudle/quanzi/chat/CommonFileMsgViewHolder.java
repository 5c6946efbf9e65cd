/*
 * Renders a chat message whose content is a JSON file descriptor as a file bubble. The wrapper
 * inflates a left or right layout, and initView finds the name, size, type icon and cover views.
 * updateDisplay parses the content, swaps full-width parentheses in the name for ASCII ones, picks
 * an icon by extension and attaches handlers to the cover. A tap opens the file preview for the
 * holder's current message, and a long press hands that message to the listener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

/**
 * @Description: 文件消息
 */
public class CommonFileMsgViewHolder extends MsgViewHolderWrapper {

    private View viewCover;
    private TextView txFileName;
    private TextView txFileSize;
    private ImageView imgFileType;
    private String mFileSize;

    public CommonFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public CommonFileMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel,
                                   MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    /**
     * Picks a type icon by case-sensitive suffix match, checked in this order. For example,
     * "Report.docx" gets the word icon, while "REPORT.PDF" or a null name falls back to the
     * "other" icon.
     */
    public static int getThumbResourceIdForDifferentFileType(String fileName) {
        int resouId = R.drawable.file_type_other;
        if (fileName != null) {
            if (fileName.endsWith(".pdf")) {
                resouId = R.drawable.file_type_pdf;
            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                resouId = R.drawable.file_type_word;
            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                resouId = R.drawable.file_type_excel;
            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                resouId = R.drawable.file_type_ppt;
            } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
                resouId = R.drawable.file_type_zip;
            } else if (fileName.endsWith(".3dm")) {
                resouId = R.drawable.file_type_3dm;
            } else if (fileName.endsWith(".txt")) {
                resouId = R.drawable.file_type_txt;
            } else if (fileName.endsWith(".mp4")) {
                resouId = R.drawable.file_type_video;
            }
        }

        return resouId;
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only the left and right flags have a layout; any other flag yields null.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_common_file_l, contentView, false) : flag == FLAG_RIGHT ? inflater
                .inflate(R.layout.recylcer_quanzi_chat_common_file_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        viewCover = view.findViewById(R.id.lay_cover);
        txFileName = (TextView) view.findViewById(R.id.tx_file_name);
        txFileSize = (TextView) view.findViewById(R.id.tx_file_size);
        imgFileType = (ImageView) view.findViewById(R.id.img_file_type);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        // update data
        Chat msg = getMsgObj();
        Chat.CommonFileInfo fileInfo = GsonUtils.fromJson(msg.content, Chat.CommonFileInfo.class);
        // If the content does not parse, the name and size are cleared, the "other" icon is shown
        // and nothing below runs.
        if (fileInfo == null) {
            txFileName.setText("");
            txFileSize.setText("");
            imgFileType.setImageResource(getThumbResourceIdForDifferentFileType(null));
            mFileSize = null;
            return;
        }
        // Full-width parentheses are replaced before display and before the icon lookup, so
        // "计划（终）.pdf" is shown and matched as "计划(终).pdf".
        if (fileInfo.name.contains("（")) {//部分文件名会有中文括号
            fileInfo.name = fileInfo.name.replace("（", "(");
        }
        if (fileInfo.name.contains("）")) {
            fileInfo.name = fileInfo.name.replace("）", ")");

        }
        txFileName.setText(fileInfo.name);
        // length is a String shown unchanged and also kept in mFileSize.
        txFileSize.setText(fileInfo.length);

        imgFileType.setImageResource(getThumbResourceIdForDifferentFileType(fileInfo.name));
        mFileSize = fileInfo.length;
        // event bind
        viewCover.setOnClickListener(onFileClickListener);
        viewCover.setOnLongClickListener(onFileLongClickListener);
    }

    /**
     * Opens FilePreviewActivity with the message bound at click time, not at bind time.
     */
    View.OnClickListener onFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Chat msg = getMsgObj();
            FilePreviewActivity.startActivity(getContext(), msg);
        }
    };

    /**
     * Returns true to consume the long press, so no plain click follows it.
     */
    View.OnLongClickListener onFileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };
}
